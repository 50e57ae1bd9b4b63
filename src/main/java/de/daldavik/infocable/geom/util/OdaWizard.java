/*
 * Finds, creates and removes the ODA scene symbols that show database net objects, and refreshes
 * their text symbols. Lookups go from the views that SceneViewObserver streams, to the category
 * OdaSceneCategoryFactory picks for an object, to the symbols whose instance equals that object.
 * Creation first looks for existing symbols, and only when there are none does it pick a
 * type-specific factory from the net object's runtime type, inside one memory transaction. Path
 * ways and zones then get a line style read from the database, in a mode chosen by whether STY_ID
 * lines are configured. Instances are obtained through getInstance, which keeps one per database.
 */
package de.daldavik.infocable.geom.util;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.document.OdaAttachmentsMethods;
import de.daldavik.infocable.database.methods.geom.GeometryAttributeMethods;
import de.daldavik.infocable.database.methods.geom.LineStyleMethods;
import de.daldavik.infocable.geom.app.db.net.SelectPathWayMethods;
import de.daldavik.infocable.geom.app.model.loader.text.TextSymbolLoader;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.factories.front.instance.OdaFrontInstanceFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.instance.OdaNetInstanceSymbolFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.opening.OdaOpeningSymbolFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.pathway.OdaPathWayFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.schott.OdaSchottInstanceSymbolFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.tkn.OdaTknSymbolFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.virtualpathway.OdaVirtualPathWaySymbolFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.wlan.antenna.OdaWlanAntennaFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.wlan.wtest.OdaWTestFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.zone.OdaZoneSymbolFactory;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.attachments.OdaAttachments;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject;
import de.daldavik.infocable.geom.oda.model.object.core.front.OdaFrontSymbol;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaFrontInstance;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaNetInstance;
import de.daldavik.infocable.geom.oda.model.object.opening.OdaOpening;
import de.daldavik.infocable.geom.oda.model.object.pathway.OdaPathWay;
import de.daldavik.infocable.geom.oda.model.object.schott.OdaSchottInstance;
import de.daldavik.infocable.geom.oda.model.object.tkn.OdaTkn;
import de.daldavik.infocable.geom.oda.model.object.virtualpathway.OdaVirtualPathWay;
import de.daldavik.infocable.geom.oda.model.object.wlan.OdaWTest;
import de.daldavik.infocable.geom.oda.model.object.wlan.OdaWlanAntenna;
import de.daldavik.infocable.geom.oda.model.object.zone.OdaZone;
import de.daldavik.infocable.geom.oda.view.OdaIfcaView;
import de.daldavik.infocable.geom.util.text.OdaTextSymbolCollector;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.document.Attachments;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.wlan.WTest;
import de.daldavik.infocable.model.wlan.WlanAntenna;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Database-bound helper with no fields of its own; every database access goes through
 * getDatabase() of the instance that getInstance registered.
 */
public class OdaWizard extends IfcaDatabaseMethods {

    /**
     * Private, so the only way to get an instance is getInstance, which registers it with the
     * database.
     */
    private OdaWizard(IfcaDatabase database) {
        super(database);
    }

    public static OdaWizard getInstance(IfcaDatabase database) {
        // Reuses the instance the database already holds for this class; null means none has been
        // registered yet.
        OdaWizard odaWizard = database.getDatabaseMethods(OdaWizard.class);
        if (Objects.isNull(odaWizard)) {
            odaWizard = new OdaWizard(database);
            // Registering it makes later getInstance calls with the same database return this same
            // object.
            database.addDatabaseMethods(odaWizard);
        }
        return odaWizard;
    }

    /**
     * Yields one symbol at most per distinct view of the given scene types. Views whose root is
     * not an OdaIfcaSceneRootObject, roots with no category for the object, and categories without
     * a symbol for it are all dropped, so the result can be an empty list.
     */
    public static List<OdaSceneSymbol<?>> getOdaSceneSymbols(IfcaDatabaseObject ifcaDatabaseObject, SceneType... sceneTypes) {
        return SceneViewObserver.getInstance().stream(OdaIfcaView.class, sceneTypes)
                .distinct().map(OdaIfcaView::getOdaSceneRoot).filter(odaSceneRoot -> odaSceneRoot instanceof OdaIfcaSceneRootObject)
                .map(odaSceneRoot -> getOdaSceneCategory((OdaIfcaSceneRootObject<?>) odaSceneRoot, ifcaDatabaseObject)).filter(Objects::nonNull)
                .map(category -> category.getOdaSceneSymbol(ifcaDatabaseObject)).filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Fixed to the Net, Rack and Schacht scene types and has no distinct step. It stops at the
     * first view, in the observer's stream order, that yields a symbol, and returns null if none
     * does.
     */
    public static OdaSceneSymbol<?> getOdaSceneSymbol(IfcaDatabaseObject ifcaDatabaseObject) {

        return SceneViewObserver.getInstance().stream(OdaIfcaView.class, SceneType.Net, SceneType.Rack, SceneType.Schacht)
                .map(OdaIfcaView::getOdaSceneRoot).filter(odaSceneRoot -> odaSceneRoot instanceof OdaIfcaSceneRootObject)
                .map(odaSceneRoot -> getOdaSceneCategory((OdaIfcaSceneRootObject) odaSceneRoot, ifcaDatabaseObject)).filter(Objects::nonNull)
                .map(category -> category.getOdaSceneSymbol(ifcaDatabaseObject)).filter(Objects::nonNull)
                .findFirst().orElse(null);
    }

    public static OdaSceneCategory getOdaSceneCategory(OdaIfcaSceneRootObject<?> odaSceneRootObject, IfcaDatabaseObject ifcaDatabaseObject) {
        // Passes false as the third argument; every category lookup in this class passes the same
        // value.
        return OdaSceneCategoryFactory.getIfcaDatabaseObjectCategory(odaSceneRootObject, ifcaDatabaseObject, false);
    }

    public static OdaSceneSymbol<?> getOdaSceneSymbol(SceneType sceneType, NetObject netObject) {
        // Delegates to OdaCollectorUtil; unlike the overload above, the caller names the scene
        // type.
        return OdaCollectorUtil.getOdaSceneSymbol(sceneType, netObject);
    }

    public static <T extends OdaIfcaView<?, ?>> Iterable<OdaSceneRoot> odaSceneRoots(final Class<T> useCase) {
        // The Iterable is lazy: each iterator() call streams the observer again, so each loop sees
        // the views open at that moment. Each view's root is cast to OdaSceneRoot while iterating.
        return () -> SceneViewObserver.getInstance().stream(useCase)
                .distinct()
                .map(view -> (OdaSceneRoot) view.getSceneRoot())
                .iterator();
    }

    public AbstractOdaNetObject<?>[] addNetObject(OdaIfcaView<?, ?> odaIfcaView, NetObject parentNetObject, NetObject netObject) {
        // The view's root must be an OdaIfcaSceneRootObject, otherwise this cast throws
        // ClassCastException.
        OdaIfcaSceneRootObject<?> odaIfcaRoot = (OdaIfcaSceneRootObject<?>) odaIfcaView.getSceneRoot();
        return addOdaNetObject(odaIfcaRoot, parentNetObject, netObject);
    }

    public OdaSceneSymbol<?> addOdaSceneSymbol(OdaIfcaSceneRootObject<?> odaIfcaRootObject, NetObject parentNetObject, NetObject netObject)
            throws SQLException, IOException, InterruptedException {
        // Keeps only the first element. A virtual path way can yield several symbols, and only the
        // first is returned; an empty result gives null.
        return Optional.ofNullable(addOdaNetObject(odaIfcaRootObject, parentNetObject, netObject))
                .filter(odaObjects -> odaObjects.length > 0)
                .map(odaObjects -> odaObjects[0]).orElse(null);
    }

    public AbstractOdaNetObject<?>[] addOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRoot, NetObject parentNetObject, NetObject netObject) {
        // Existing symbols win. A second call for the same object finds the symbols the first call
        // made, so no duplicates are created.
        AbstractOdaNetObject<?>[] odaNetObjects = getAbstractOdaNetObject(odaIfcaRoot, netObject);
        if (odaNetObjects.length == 0) {
            odaNetObjects = createOdaNetObject(odaIfcaRoot, parentNetObject, netObject);
        }
        return odaNetObjects;
    }

    public AbstractOdaNetObject<?>[] createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject, NetObject parentNetObject, NetObject netObject) {
        // Any Throwable from the branches, factories or database calls is logged and turns into an
        // empty array, the same result an unsupported type gives.
        try {
            // try-with-resources closes the transaction on every return and on any exception,
            // before the array reaches the caller.
            try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                // The order of these checks decides which factory handles an object that matches
                // more than one type, for example WlanAntenna before Instance.
                if (netObject instanceof Tkn) {
                    return new AbstractOdaNetObject<?>[]{createOdaTkn(odaMemoryTransaction, odaIfcaRootObject, (Tkn) netObject)};
                } else if ((netObject instanceof PathWay) && !(((PathWay) netObject).isTrassenEndsymbol())) {
                    // Objects passing the "VTRASSE" structure test get the factory's whole array
                    // of virtual path ways; other path ways get a single symbol.
                    if (StructureConstants.testNetObject(netObject, "VTRASSE")) {
                        return createOdaVirtualPathWays(odaMemoryTransaction, odaIfcaRootObject, (PathWay) netObject);
                    } else {
                        return new AbstractOdaNetObject<?>[]{createOdaPathWay(odaMemoryTransaction, odaIfcaRootObject, (PathWay) netObject)};
                    }
                } else if (netObject instanceof Opening) {
                    return new AbstractOdaNetObject<?>[]{createOdaOpening(odaMemoryTransaction, odaIfcaRootObject, (Opening) netObject)};
                } else if (netObject instanceof WlanAntenna) {
                    return new AbstractOdaNetObject<?>[]{createOdaWlanAntenna(odaMemoryTransaction, odaIfcaRootObject, (WlanAntenna) netObject)};
                } else if (netObject instanceof Instance) {
                    // Only a DoWi that also passes the "SCHOTT" structure test goes to the schott
                    // factory. Every other instance goes to createOdaInstance, which uses
                    // parentNetObject only for front roots.
                    if ((netObject instanceof DoWi) && StructureConstants.testNetObject(netObject, "SCHOTT")) {
                        return new AbstractOdaNetObject<?>[]{createOdaSchottInstance(odaMemoryTransaction, odaIfcaRootObject, (DoWi) netObject)};
                    } else {
                        return new AbstractOdaNetObject<?>[]{createOdaInstance(odaMemoryTransaction, odaIfcaRootObject, parentNetObject, (Instance) netObject)};
                    }
                } else if (netObject instanceof Zone) {
                    return new AbstractOdaNetObject<?>[]{createOdaZone(odaMemoryTransaction, odaIfcaRootObject, (Zone) netObject)};
                } else if (netObject instanceof WTest) {
                    return new AbstractOdaNetObject<?>[]{creatOdaWTest(odaMemoryTransaction, odaIfcaRootObject, (WTest) netObject)};
                }
            }
        } catch (Throwable ex) {
            OdErrorLogger.logThrowable(ex);
        }
        // Reached for net object types none of the branches handle, and after a caught failure.
        return new AbstractOdaNetObject<?>[0];
    }

    public OdaTkn createOdaTkn(OdaMemoryTransaction odaMemoryTransaction, OdaIfcaSceneRootObject<?> odaIfcaRootObject, Tkn tkn) {
        // Each call builds a new factory bound to the caller's transaction; createOdaNetObject
        // owns and closes that transaction.
        OdaTknSymbolFactory odaTknFactory = new OdaTknSymbolFactory(odaMemoryTransaction);
        return odaTknFactory.createOdaNetObject(odaIfcaRootObject, tkn);
    }

    public OdaPathWay createOdaPathWay(OdaMemoryTransaction odaMemoryTransaction, OdaIfcaSceneRootObject<?> odaIfcaRootObject, PathWay pathWay) {
        OdaPathWayFactory odaPathWayFactory = new OdaPathWayFactory(odaMemoryTransaction);
        OdaPathWay odaPathWay = odaPathWayFactory.createOdaNetObject(odaIfcaRootObject, pathWay);
        // getPathWayLineStyle does not throw SQLException; on failure it gives the default style,
        // so the symbol always gets a style set.
        LineStyle lineStyle = getPathWayLineStyle(pathWay);
        odaPathWay.setLineStyle(lineStyle);
        return odaPathWay;
    }

    /**
     * With STY_ID lines not configured, the deprecated symbol-based lookup is used. Otherwise the
     * path way's style id is selected and resolved through GeometryAttributeMethods. SQLException
     * and RuntimeException from either path are logged and DEFAULT_LINE_STYLE is returned.
     */
    public LineStyle getPathWayLineStyle(PathWay pathWay) {
        try {
            if (!LineStyleMethods.getInstance(getDatabase()).isStyIdLinesCfg()) {
                return getPathWayLineStyleNoStyId(pathWay);
            }
            SelectPathWayMethods selectPathWayMethods = SelectPathWayMethods.getInstance(getDatabase());
            GeometryAttributeMethods geometryAttributeMethods = GeometryAttributeMethods.getInstance(getDatabase());
            // The style id is read for this path way and passed to getLineStyle.
            long styId = selectPathWayMethods.selectStyIdFromTrassen(pathWay);
            return geometryAttributeMethods.getLineStyle(styId);
        } catch (SQLException | RuntimeException ex) {
            LoggingHandler.logThrowable(ex);
        }
        return GeometryAttributeMethods.DEFAULT_LINE_STYLE;
    }

    /**
     * Fallback when no STY_ID lines are configured: the line style is looked up by the path way symbol.
     */
    @Deprecated
    private LineStyle getPathWayLineStyleNoStyId(PathWay pathWay) throws SQLException {
        SelectPathWayMethods trassenMethods = SelectPathWayMethods.getInstance(getDatabase());
        GeometryAttributeMethods geometryAttributeMethods = GeometryAttributeMethods.getInstance(getDatabase());
        // The path way's symbol string is the lookup key; any SQLException goes up to
        // getPathWayLineStyle, which catches it.
        String pathWaySymbol = trassenMethods.getPathWaySymbol(pathWay);
        return geometryAttributeMethods.getLineStyleNoStyId(pathWaySymbol);
    }

    public OdaVirtualPathWay[] createOdaVirtualPathWays(OdaMemoryTransaction odaMemoryTransaction, OdaIfcaSceneRootObject<?> odaIfcaRootObject, PathWay pathWay) {
        OdaVirtualPathWaySymbolFactory odaVirtualPathWayFactory = new OdaVirtualPathWaySymbolFactory(odaMemoryTransaction);
        // The array is returned as the factory builds it; its length is decided there.
        return odaVirtualPathWayFactory.createOdaVirtualPathWays(odaIfcaRootObject, pathWay);
    }

    public OdaOpening createOdaOpening(OdaMemoryTransaction odaMemoryTransaction, OdaIfcaSceneRootObject<?> odaIfcaRootObject, Opening opening) {
        OdaOpeningSymbolFactory odaOpeningFactory = new OdaOpeningSymbolFactory(odaMemoryTransaction);
        OdaOpening odaOpening = odaOpeningFactory.createOdaNetObject(odaIfcaRootObject, opening);
        // Openings always get the fixed Opening.DEFAULT_LINE_STYLE, with no database lookup.
        odaOpening.setLineStyle(Opening.DEFAULT_LINE_STYLE);
        return odaOpening;
    }

    public OdaSchottInstance createOdaSchottInstance(OdaMemoryTransaction odaMemoryTransaction, OdaIfcaSceneRootObject<?> odaIfcaRootObject, DoWi doWi) {
        OdaSchottInstanceSymbolFactory odaSchottInstanceSymbolFactory = new OdaSchottInstanceSymbolFactory(odaMemoryTransaction);
        return odaSchottInstanceSymbolFactory.createOdaNetObject(odaIfcaRootObject, doWi);
    }

    public AbstractOdaNetObject<Instance> createOdaInstance(OdaMemoryTransaction odaMemoryTransaction, OdaIfcaSceneRootObject<?> odaIfcaRootObject, NetObject parentNetObject, Instance instance) throws SQLException, IOException {
        // The kind of root decides the factory. A net view root ignores parentNetObject, and a
        // front root uses it. Any other root, null included, throws IllegalArgumentException
        // carrying the root's string ("null" for null), which createOdaNetObject catches and logs,
        // returning an empty array.
        if (odaIfcaRootObject instanceof OdaNetViewRoot) {
            return createOdaNetInstance(odaMemoryTransaction, (OdaNetViewRoot) odaIfcaRootObject, instance);
        } else if (odaIfcaRootObject instanceof OdaFrontRoot) {
            return createOdaFrontInstance(odaMemoryTransaction, (OdaFrontRoot) odaIfcaRootObject, parentNetObject, instance);
        } else {
            throw new IllegalArgumentException(Objects.toString(odaIfcaRootObject));
        }
    }

    private OdaNetInstance createOdaNetInstance(OdaMemoryTransaction odaMemoryTransaction, OdaNetViewRoot odaNetViewRoot, Instance instance) {
        OdaNetInstanceSymbolFactory odaInstanceFactory = new OdaNetInstanceSymbolFactory(odaMemoryTransaction);
        return odaInstanceFactory.createOdaNetObject(odaNetViewRoot, instance);
    }

    public OdaFrontInstance createOdaFrontInstance(OdaMemoryTransaction odaMemoryTransaction, OdaFrontRoot odaFrontRoot, NetObject parentNetObject, Instance instance) throws SQLException, IOException {
        // The front factory is bound to this front root and transaction; the false flag is passed
        // as is.
        OdaFrontInstanceFactory frontInstanceFactory = new OdaFrontInstanceFactory(odaMemoryTransaction, odaFrontRoot, false);
        // The parent symbol stays null both when parentNetObject is null and when the parent has
        // no symbol in this front root; the factory gets null in either case.
        OdaFrontSymbol<?> parentOdaFrontSymbol = Optional.ofNullable(parentNetObject)
                .map(netObject -> getOdaFrontSymbol(odaFrontRoot, netObject)).orElse(null);
        return frontInstanceFactory.createOdaFrontSymbol(parentOdaFrontSymbol, instance);
    }

    public OdaFrontSymbol<?> getOdaFrontSymbol(OdaFrontRoot odaFrontRoot, NetObject netObject) {
        // Takes the first match in the order the category returns symbols, or null if there is
        // none.
        OdaFrontSymbol<?>[] odaFrontSymbols = getOdaFrontSymbols(odaFrontRoot, netObject);
        if (odaFrontSymbols.length > 0) {
            return odaFrontSymbols[0];
        }
        return null;
    }

    public OdaFrontSymbol<?>[] getOdaFrontSymbols(OdaFrontRoot odaFrontRoot, NetObject netObject) {
        // No category for the object means an empty array.
        OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory.getIfcaDatabaseObjectCategory(odaFrontRoot, netObject, false);
        if (Objects.isNull(odaSceneCategory)) {
            return new OdaFrontSymbol<?>[0];
        }
        // Each matched symbol is cast to OdaFrontSymbol, so a symbol of any other type in a front
        // root's category would make the cast fail.
        return Arrays.stream(odaSceneCategory.getAllOdaSceneSymbols(predicateOdaSceneSymbol(netObject)))
                .map(OdaFrontSymbol.class::cast).toArray(OdaFrontSymbol<?>[]::new);
    }

    public OdaSceneSymbol<?> getOdaSceneSymbol(OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject, NetObject netObject) {
        OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory.getIfcaDatabaseObjectCategory(odaIfcaSceneRootObject, netObject, false);
        // Compares getInstance() of any symbol in the category, without the AbstractOdaNetObject
        // check that predicateOdaSceneSymbol makes. Gives the category's match or null, and null
        // when there is no category.
        return Optional.ofNullable(odaSceneCategory).map(category -> category.getOdaSceneSymbol(odaSceneSymbol -> Objects.equals(odaSceneSymbol.getInstance(),
                netObject))).orElse(null);
    }

    public AbstractOdaNetObject<?>[] getAbstractOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRoot, NetObject netObject) {
        // An empty result here, from no category or no matching symbol, is the signal
        // addOdaNetObject uses to create new symbols.
        OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory.getIfcaDatabaseObjectCategory(odaIfcaRoot, netObject, false);
        if (Objects.isNull(odaSceneCategory)) {
            return new AbstractOdaNetObject<?>[0];
        }
        // predicateOdaSceneSymbol already admits only AbstractOdaNetObject symbols, so this cast
        // cannot fail.
        return Arrays.stream(odaSceneCategory.getAllOdaSceneSymbols(predicateOdaSceneSymbol(netObject)))
                .map(AbstractOdaNetObject.class::cast).toArray(AbstractOdaNetObject<?>[]::new);
    }

    public OdaZone createOdaZone(OdaMemoryTransaction odaMemoryTransaction, OdaIfcaSceneRootObject<?> odaIfcaRootObject, Zone zone) throws SQLException {
        OdaZoneSymbolFactory odaZoneFactory = new OdaZoneSymbolFactory(odaMemoryTransaction);
        OdaZone odaZone = odaZoneFactory.createOdaNetObject(odaIfcaRootObject, zone);
        // The zone's style comes from getZoneLineStyle, which turns a SQLException into the
        // default style.
        odaZone.setLineStyle(getZoneLineStyle(zone));
        return odaZone;
    }

    public OdaWTest creatOdaWTest(OdaMemoryTransaction odaMemoryTransaction, OdaIfcaSceneRootObject<?> odaIfcaRootObject, WTest wTest) {
        OdaWTestFactory odaWTestFactory = new OdaWTestFactory(odaMemoryTransaction);
        // Same factory-per-call pattern as the other create methods; this one sets no line style.
        return odaWTestFactory.createOdaNetObject(odaIfcaRootObject, wTest);
    }

    public OdaWlanAntenna createOdaWlanAntenna(OdaMemoryTransaction odaMemoryTransaction, OdaIfcaSceneRootObject<?> odaIfcaRootObject, WlanAntenna wlanAntenna) {
        OdaWlanAntennaFactory odaRadiocellFactory = new OdaWlanAntennaFactory(odaMemoryTransaction);
        return odaRadiocellFactory.createOdaNetObject(odaIfcaRootObject, wlanAntenna);
    }

    public OdaAttachments createOdaAttachments(OdaMemoryTransaction odaMemoryTransaction, OdaIfcaSceneRootObject<?> odaIfcaRootObject, AbstractOdaNetObject<?> ownerOdaNetObject, Attachments attachments) throws SQLException, IOException {
        // Delegates to the OdaAttachmentsMethods of the same database; SQLException and
        // IOException go to the caller.
        OdaAttachmentsMethods odaAttachmentsMethods = OdaAttachmentsMethods.getInstance(getDatabase());
        return odaAttachmentsMethods.createOdaAttachments(odaMemoryTransaction, odaIfcaRootObject, ownerOdaNetObject, attachments);
    }

    /**
     * Same STY_ID switch as for path ways, but the key is the zone type's sty_id. Only
     * SQLException is caught here, unlike getPathWayLineStyle, so runtime exceptions reach the
     * caller.
     */
    public LineStyle getZoneLineStyle(Zone zone) {
        try {
            if (!LineStyleMethods.getInstance(getDatabase()).isStyIdLinesCfg()) {
                return getZoneLineStyleNoStyId(zone);
            }
            GeometryAttributeMethods geometryAttributeMethods = GeometryAttributeMethods.getInstance(getDatabase());
            return geometryAttributeMethods.getZoneLineStyle(zone.getZoneType().getSty_id());
        } catch (SQLException ex) {
            LoggingHandler.logThrowable(ex);
            return GeometryAttributeMethods.DEFAULT_LINE_STYLE;
        }
    }

    /**
     * Fallback when no STY_ID lines are configured: the line style is looked up by the zone type symbol.
     */
    @Deprecated
    private LineStyle getZoneLineStyleNoStyId(Zone zone) throws SQLException {
        GeometryAttributeMethods geometryAttributeMethods = GeometryAttributeMethods.getInstance(getDatabase());
        // The zone type's symbol is the lookup key; any SQLException goes up to getZoneLineStyle.
        return geometryAttributeMethods.getZoneLineStyleNoStyId(zone.getZoneType().getSymbol());
    }

    public void removeNetObjectFomLocality(Locality locality, NetObject netObject, boolean onFloor) throws SQLException {
        // Builds the locality predicate and removes the object from the first open panel whose
        // root passes it.
        Predicate<SceneObject> predicateSceneRoot = predicateSceneRoot(locality, onFloor);
        removeNetObjectFomOdaSceneRoot(predicateSceneRoot, netObject);
    }

    public Predicate<SceneObject> predicateSceneRoot(Locality locality, boolean onFloor) {
        // A root whose locality LocalityUtil cannot resolve gives null and never matches.
        return userModelData -> Optional.ofNullable(LocalityUtil.getSceneRootLocality(userModelData)).filter(userModelRootLocality -> {
            // With onFloor, only the exact locality matches. Without it, matching is by cpfId: for
            // a locality with cpfId 7, any root locality with cpfId 7 passes, whichever floor it
            // is.
            if (onFloor) {
                return Objects.equals(userModelRootLocality, locality);
            } else { //select net object from location and all its floors.
                return userModelRootLocality.getCpfId() == locality.getCpfId();
            }
        }).isPresent();
    }

    public void removeNetObjectFomOdaSceneRoot(Predicate<SceneObject> predicateSceneRoot, NetObject netObject) throws SQLException {
        // Each panel's root is cast to OdaIfcaSceneRootObject before filtering. Only the first
        // matching root is used, so other panels of the same locality keep the symbol.
        OdaIfcaSceneRootObject<?> odaIfcaRootObject = (OdaIfcaSceneRootObject<?>) SceneViewObserver.getInstance().stream(JOdaSceneViewPanel.class)
                .map(odaSceneViewPanel -> (OdaIfcaSceneRootObject<?>) odaSceneViewPanel.getSceneRoot())
                .filter(predicateSceneRoot).findFirst().orElse(null);

        // Does nothing when no open panel matches.
        if (Objects.nonNull(odaIfcaRootObject)) {
            removeNetObject(odaIfcaRootObject, netObject);
        }
    }

    public void removeNetObject(OdaIfcaSceneRootObject<?> rootObject, NetObject netObject) {
        // With no category for this object in the root, nothing is removed.
        OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory.getIfcaDatabaseObjectCategory(rootObject, netObject, false);
        if (Objects.nonNull(odaSceneCategory)) {
            removeOdaSceneSymbol(odaSceneCategory, netObject);
        }
    }

    /**
     * Erases every matching symbol in the category, so duplicates for one net object all go; the
     * false and true flags are passed to eraseOdaSceneSymbol as they are.
     */
    public final void removeOdaSceneSymbol(OdaSceneCategory odaSceneCategory, NetObject netObject) {
        for (OdaSceneSymbol<?> odaSceneSymbol : odaSceneCategory.getAllOdaSceneSymbols(predicateOdaSceneSymbol(netObject))) {
            odaSceneCategory.eraseOdaSceneSymbol(odaSceneSymbol, false, true);
        }
    }

    public Predicate<OdaSceneSymbol<?>> predicateOdaSceneSymbol(NetObject netObject) {
        // Matches only AbstractOdaNetObject symbols whose instance equals the net object.
        // Objects.equals is used, so a null netObject matches symbols whose instance is null.
        return odaSceneSymbol -> (odaSceneSymbol instanceof AbstractOdaNetObject) && Objects.equals(((AbstractOdaNetObject<?>) odaSceneSymbol).getInstance(), netObject);
    }

    public <T extends OdaIfcaView<?, ?>> void updateOdaTextSymbols(final Class<T> useCase, TextNetObject... textNetObjects)
            throws SQLException, InterruptedException {
        // A text parent matches when its text net object equals any of the given ones; with no
        // arguments nothing matches.
        Predicate<TextSymbolParent<?>> predicate = (textSymbolParent)
                -> Arrays.stream(textNetObjects)
                        .anyMatch(textNetObject -> Objects.equals(textNetObject, textSymbolParent.getTextNetObject()));
        // Each root of the open views of the use case is collected and updated on its own.
        for (OdaSceneRoot odaSceneRoot : OdaWizard.odaSceneRoots(useCase)) {
            updateTextSymbols(odaSceneRoot, OdaTextSymbolCollector.collectTextSymbolParents(odaSceneRoot, predicate));
        }
    }

    public void updateTextSymbols(OdaSceneRoot odaSceneRoot, Collection<TextSymbolParent<?>> textSymbolParents)
            throws SQLException, InterruptedException {
        // An empty collection skips the loader entirely, so there is no database access.
        if (textSymbolParents.size() > 0) {
            TextSymbolLoader textSymbolLoader = new TextSymbolLoader(getDatabase());
            // Database text objects are loaded before the text symbols, both for the root's scene
            // type and the same parents.
            textSymbolLoader.loadTextDbObjects(odaSceneRoot, odaSceneRoot.getSceneType(), textSymbolParents);
            textSymbolLoader.loadTextSymbols(odaSceneRoot.getSceneType(), textSymbolParents);
        }
    }
}
