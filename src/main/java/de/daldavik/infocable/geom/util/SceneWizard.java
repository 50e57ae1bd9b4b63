/*
 * Keeps the scenes shown in views in step with net objects by adding, removing and invalidating a
 * net object's nodes in both scene-graph (J2DNode) roots and Oda scene roots, choosing the path by
 * the root's runtime type. One instance is cached per database through getInstance, and it holds
 * an OdaWizard for the same database, which does the Oda-side work. Target roots are found by
 * their user data, a Locality or Floor, through SceneObjectCollector or SceneViewObserver.
 * Removing a Tkn also removes each instance that TknMethods.getNETZKN returns for it. As a
 * TextSymbolControl it also loads text symbols, sets their visibility and supplies their scene
 * categories.
 */
package de.daldavik.infocable.geom.util;

import de.daldavik.cafm.geom.app.util.SceneGraphNodeCollector;
import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.cafm.geom.scene.view.SceneView;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.model.loader.text.TextSymbolLoader;
import de.daldavik.infocable.geom.app.model.symbol.BoundsSupplier;
import de.daldavik.infocable.geom.app.model.symbol.BoundsSupplierNode;
import de.daldavik.infocable.geom.app.model.symbol.DXFReferenceNode;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.options.util.TextSymbolControl;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DTextSceneParent;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaImageView;
import de.daldavik.infocable.geom.oda.model.factories.text.OdaTextSymbolFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbolParent;
import de.daldavik.infocable.geom.util.text.TextSymbolWizard2D;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.DrawingReference;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class SceneWizard extends IfcaDatabaseMethods implements TextSymbolControl {
    /**
     * Field initializers run after super(database) returns, so this lookup uses the database
     * passed to the constructor.
     */
    private final OdaWizard odaWizard = OdaWizard.getInstance(getDatabase());

    /**
     * Private, so instances come only from getInstance and stay one per database.
     */
    private SceneWizard(IfcaDatabase database) {
        super(database);
    }

    /**
     * Returns the instance registered with the database; the first call creates and registers it,
     * so later calls with the same database get the same object.
     */
    public static SceneWizard getInstance(IfcaDatabase database) {
        SceneWizard sceneWizard = database.getDatabaseMethods(SceneWizard.class);
        if (Objects.isNull(sceneWizard)) {
            sceneWizard = new SceneWizard(database);
            database.addDatabaseMethods(sceneWizard);
        }
        return sceneWizard;
    }

    /**
     * Does nothing for a null net object or for a root that is neither a SceneGraphNode nor an
     * OdaIfcaSceneRootObject.
     */
    public static void invalidate(SceneObject sceneRoot, NetObject netObject) {
        if (Objects.nonNull(netObject)) {
            if (sceneRoot instanceof SceneGraphNode) invalidateSceneGraph((SceneGraphNode) sceneRoot, netObject);
            else if (sceneRoot instanceof OdaIfcaSceneRootObject)
                invalidatOdaScene((OdaIfcaSceneRootObject) sceneRoot, netObject);
        }
    }

    /**
     * Only matching nodes that implement Invalidatable are invalidated; other matches are left as
     * they are.
     */
    public static void invalidateSceneGraph(SceneGraphNode rootNode, NetObject netObject) {
        walkSceneGraph(rootNode, netObject, sceneGraphNode -> {
            if (sceneGraphNode instanceof Invalidatable) {
                ((Invalidatable) sceneGraphNode).invalidate();
            }
        });
    }

    /**
     * Oda counterpart of invalidateSceneGraph: OdaCollectorUtil gathers the symbols tied to the
     * net object, and each Invalidatable one is invalidated.
     */
    public static void invalidatOdaScene(OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject, NetObject netObject) {
        OdaCollectorUtil.collectOdaSceneSymbols(odaIfcaSceneRootObject, netObject)
                .forEach(odaSceneSymbol -> {
                    if (odaSceneSymbol instanceof Invalidatable) {
                        ((Invalidatable) odaSceneSymbol).invalidate();
                    }
                });
    }
    /**
     * Finds every scene root whose locality matches, together with the panels that show it. It
     * removes the net object from each root and repaints those panels, then lets odaWizard remove
     * it from the Oda roots that match the same predicate.
     */
    public void removeNetObjectFromLocality(Locality locality, NetObject netObject, boolean onFloor) throws SQLException {
        Predicate<SceneObject> predicateSceneRoot = predicateSceneRoot(locality, onFloor);
        SceneObjectCollector sceneUtil = new SceneObjectCollector(() -> getDatabase());
        Map<SceneObject, List<JSceneViewPanel<?, ?>>> userFactoryModelDataMap =
                sceneUtil.getSceneRootMap(predicateSceneRoot);
        // Each root's panels are revalidated only after its nodes are removed, so they redraw
        // without the net object.
        for (SceneObject userFactorySceneRoot : userFactoryModelDataMap.keySet()) {
            removeNetObjectFromScene(userFactorySceneRoot, netObject);
            userFactoryModelDataMap.get(userFactorySceneRoot).forEach(JSceneViewPanel::revalidateRepaint);
        }
        odaWizard.removeNetObjectFomOdaSceneRoot(predicateSceneRoot, netObject);
    }

    /**
     * A root with no locality from LocalityUtil never matches. With onFloor the root's locality
     * must equal the given one. Without it, only the cpfId has to agree, so a root for another
     * floor with the same cpfId also matches.
     */
    public Predicate<SceneObject> predicateSceneRoot(Locality locality, boolean onFloor) {
        return userModelData -> Optional.ofNullable(LocalityUtil.getSceneRootLocality(userModelData))
                .filter(userModelRootLocality -> {
                    if (onFloor) return Objects.equals(userModelRootLocality, locality);
                    return userModelRootLocality.getCpfId() == locality.getCpfId();
                }).isPresent();
    }

    /**
     * Runs after the Tkn's own nodes are gone and removes each component instance in turn. An
     * instance that is itself a Tkn leads to its own components being removed as well.
     */
    public void removeTknComponentsFromSceneGraph(SceneGraphNode userModelRoot, Tkn instanceTkn) throws SQLException {
        TknMethods tknMethods = TknMethods.getInstance(getDatabase());
        for (Instance instance : tknMethods.getNETZKN(instanceTkn)) {
            removeNetObjectFromScene(userModelRoot, instance);
        }
    }

    /**
     * Oda counterpart of removeTknComponentsFromSceneGraph, used after odaWizard has removed the
     * Tkn itself.
     */
    public void removeTknComponentsFromOdScene(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Tkn instanceTkn) throws SQLException {
        TknMethods tknMethods = TknMethods.getInstance(getDatabase());
        for (Instance instance : tknMethods.getNETZKN(instanceTkn)) {
            removeNetObjectFromScene(odaIfcaRootObject, instance);
        }
    }

    /**
     * Removes the net object from every net-view root that SceneObjectCollector reports for it.
     * Only the panels that are J2DIfcaImageView instances are then revalidated and repainted.
     */
    public void removeNetObject(NetObject netObject) throws SQLException {
        SceneObjectCollector sceneUtil = new SceneObjectCollector(() -> getDatabase());
        Map<SceneObject, List<JSceneViewPanel<?, ?>>> sceneRootMap = sceneUtil.getNetViewSceneRootMap(netObject);
        for (SceneObject sceneRoot : sceneRootMap.keySet()) {
            removeNetObjectFromScene(sceneRoot, netObject);
        }
        sceneRootMap.values().stream()
                .flatMap(Collection::stream)
                .filter(J2DIfcaImageView.class::isInstance)
                .forEach(imageView -> imageView.revalidateRepaint());
    }

    /**
     * Roots of any other type are skipped without notice.
     */
    public void removeNetObjectFromScene(SceneObject sceneRoot, NetObject netObject) throws SQLException {
        if (sceneRoot instanceof SceneGraphNode) removeNetObjectFromSceneGraph((SceneGraphNode) sceneRoot, netObject);
        else if (sceneRoot instanceof OdaIfcaSceneRootObject)
            removeNetObjectFromOdaIfcaRoot((OdaIfcaSceneRootObject) sceneRoot, netObject);
    }

    /**
     * Each node whose net object equals netObject is detached from its parent; for a Tkn its
     * component instances follow.
     */
    public void removeNetObjectFromSceneGraph(SceneGraphNode userModelRoot, NetObject netObject) throws SQLException {
        walkSceneGraph(userModelRoot, netObject, sceneGraphNode -> sceneGraphNode.removeFromSceneGraphParent());
        if (netObject instanceof Tkn)
            removeTknComponentsFromSceneGraph(userModelRoot, (Tkn) netObject);
    }

    public void removeNetObjectFromOdaIfcaRoot(OdaIfcaSceneRootObject<?> odaIfcaRootObject, NetObject netObject)
            throws SQLException {
        odaWizard.removeNetObject(odaIfcaRootObject, netObject);
        if (netObject instanceof Tkn)
            removeTknComponentsFromOdScene(odaIfcaRootObject, (Tkn) netObject);
    }

    /**
     * A null locality adds nothing; otherwise the locality's cpfId and etgId choose the roots.
     */
    public void addNetObjectToLocality(Locality locality, NetObject netObject)
            throws SQLException, IOException, InterruptedException {
        if (Objects.nonNull(locality))
            addNetObject(netObject, locality.getCpfId(), locality.getEtgId());
    }

    public void addNetObject(NetObject netObject, long cpfId, long etgId)
            throws SQLException, IOException, InterruptedException {
        Predicate<SceneObject> predicateRoot = predicateNetSceneRoot(cpfId, etgId);
        // The stream is wrapped as an Iterable so that a plain for loop can call
        // addNetObjectToScene, whose checked exceptions could not leave a forEach lambda. The
        // panel half of each entry is not used.
        Iterable<Map.Entry<SceneObject, Optional<JSceneViewPanel<?, ?>>>>
                sceneRoots = () -> SceneObjectCollector.streamVisibleRoots(predicateRoot).iterator();
        for (Map.Entry<SceneObject, Optional<JSceneViewPanel<?, ?>>> entry : sceneRoots) {
            addNetObjectToScene(entry.getKey(), netObject);
        }
    }

    /**
     * Only roots whose user data is a Locality can match. A Floor matches on etgId alone, for
     * example a Floor with etgId 7 when etgId is 7, whatever the cpfId. Any other Locality matches
     * on cpfId.
     */
    public Predicate<SceneObject> predicateNetSceneRoot(long cpfId, long etgId) {
        return sceneRoot -> {
            Object userData = sceneRoot.getUserData();
            if (Objects.nonNull(userData) && userData instanceof Locality) {
                if (userData instanceof Floor) return ((Floor) userData).getEtgId() == etgId;
                return ((Locality) userData).getCpfId() == cpfId;
            }
            return false;
        };
    }

    /**
     * Adds the net object to sceneRoot and returns that result. Only when something was created
     * does it also add it to every other visible root with equal user data, with sceneRoot left
     * out by identity so it is not added there twice. If the root type is unsupported, null is
     * returned and no other root is touched.
     */
    public SceneObject addNetObjectToSceneRoot(SceneObject sceneRoot, NetObject netObject)
            throws SQLException, IOException, InterruptedException {
        SceneObject sceneObject = addNetObjectToScene(sceneRoot, netObject);
        if (Objects.nonNull(sceneObject)) {
            Predicate<SceneObject> predicateRoot = otherRootObject -> otherRootObject != sceneRoot &&
                    Objects.equals(otherRootObject.getUserData(), sceneRoot.getUserData());
            Iterable<Map.Entry<SceneObject, Optional<JSceneViewPanel<?, ?>>>>
                    userModelRoots = () -> SceneObjectCollector.streamVisibleRoots(predicateRoot).iterator();
            for (Map.Entry<SceneObject, Optional<JSceneViewPanel<?, ?>>> entry : userModelRoots) {
                addNetObjectToScene(entry.getKey(), netObject);
            }
        }
        return sceneObject;
    }

    /**
     * J2DNode is tested first and goes to SceneGraphWizard2D, Oda roots go to odaWizard with a
     * null second argument, and any other root yields null.
     */
    public SceneObject addNetObjectToScene(SceneObject sceneRoot, NetObject netObject)
            throws SQLException, IOException, InterruptedException {
        if (sceneRoot instanceof J2DNode) {
            return SceneGraphWizard2D.getInstance(getDatabase())
                    .addNetObjectToSceneGraph((J2DNode) sceneRoot, netObject);
        }
        if (sceneRoot instanceof OdaIfcaSceneRootObject) {
            return odaWizard.addOdaSceneSymbol((OdaIfcaSceneRootObject<?>) sceneRoot, null, netObject);
        }
        return null;
    }

    /**
     * A null scene object is ignored. Text symbols load inside an OdaMemoryTransaction that closes
     * when the try block ends. SQL and interrupt errors are logged and not rethrown.
     */
    public void loadTextSceneSymbols(SceneObject sceneObject) {
        if (Objects.nonNull(sceneObject)) {
            try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                IfcaDatabase db = getDatabase();
                TextSymbolLoader textSceneSymbolLoader = new TextSymbolLoader(db);
                textSceneSymbolLoader.loadTextSymbols(sceneObject);
            } catch (SQLException | InterruptedException ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
    }

    /**
     * A TextSymbolParent supplies its own symbols; for any other object they are gathered with
     * collectTextSymbols. Each symbol then goes through showTextSceneSymbol.
     */
    public void showTextSceneSymbols(SceneObject sceneObject) {
        if (sceneObject instanceof TextSymbolParent) {
            ((TextSymbolParent<?>) sceneObject).getTextSymbols().forEach(this::showTextSceneSymbol);
        }
        else collectTextSymbols(sceneObject).forEach(this::showTextSceneSymbol);
    }

    /**
     * Oda symbols in Net scenes get the four Oda net text categories, and those in Schacht scenes
     * get the three front text categories. Everything else, including other scene types, falls
     * back to the interface default.
     */
    @Override
    public SceneCategory[] getSceneCategories(SceneObject sceneObject) {
        if (sceneObject instanceof OdaSceneSymbol) {
            if (sceneObject.getSceneType() == SceneType.Net) return getNetViewCategories();
            if (sceneObject.getSceneType() == SceneType.Schacht) return getFrontViewCategories();
        }
        return TextSymbolControl.super.getSceneCategories(sceneObject);
    }

    private NetCategory[] getNetViewCategories() {
        return new NetCategory[]{NetCategory.ODA_INSTANCE_TEXT, NetCategory.ODA_FREE_TEXT,
                NetCategory.ODA_RULE_TEXT, NetCategory.ODA_ZONE_TEXT};
    }

    private FrontCategory[] getFrontViewCategories() {
        return new FrontCategory[]{FrontCategory.InstanceTextCategory,
                FrontCategory.FreeTextCategory, FrontCategory.RuleTextCategory};
    }

    /**
     * Visibility is decided by the symbol's database object, and the symbol changes only when it
     * differs. Only a symbol that turns visible is invalidated; hiding one does not invalidate it.
     */
    public void showTextSceneSymbol(TextSymbol textSymbol) {
        TextDbObject textDbObject = textSymbol.getInstance();
        boolean isVisible = textDbObject.isVisible(textSymbol);
        if (isVisible != textSymbol.isVisible()) {
            textSymbol.setVisible(isVisible);
            if (isVisible) textSymbol.invalidate();
        }
    }

    /**
     * A null net object visits nothing. Nodes match when SceneObjectWizard.getNetObject returns an
     * equal net object, and SceneGraphNodeCollector.collect supplies the matches beneath
     * userModelRoot to the consumer.
     */
    public static void walkSceneGraph(
            SceneGraphNode userModelRoot,
            NetObject netObject,
            Consumer<SceneGraphNode> consume
    ) {
        if (netObject==null) return;
        Predicate<SceneGraphNode> predicate = sceneGraphNode ->
                Objects.equals(SceneObjectWizard.getNetObject(sceneGraphNode), netObject);

        SceneGraphNodeCollector.collect(predicate, userModelRoot).forEach(consume);
    }
    /**
     * Creates the symbol with the 2D or Oda factory that fits the parent's type; any other parent
     * yields null.
     */
    public TextSymbol addTextSymbol(TextSymbolParent<?> textSymbolParent, TextDbObject textDbObject) {
        if (textSymbolParent instanceof J2DTextSceneParent)
            return TextSymbolWizard2D.addTextSymbol((J2DTextSceneParent) textSymbolParent,
                    textDbObject);
        if (textSymbolParent instanceof OdaTextSymbolParent)
            return OdaTextSymbolFactory.addTextSymbol((OdaTextSymbolParent) textSymbolParent,
                    textDbObject);
        return null;
    }

    /**
     * Only J2DNode roots get a DXF reference node; any other root returns null.
     */
    public DXFReferenceNode addDXFReferenceNode(SceneObject userModelData,
                                                DrawingReference dxfReference,
                                                DXFDocument dxfDocument) {
        if (userModelData instanceof J2DNode) return SceneGraphWizard2D.getInstance(getDatabase())
                .addJ2DDXFReferenceNode((J2DNode) userModelData, dxfReference, dxfDocument);
        return null;
    }

    /**
     * Only J2DNode roots get a bounds supplier node; any other root returns null.
     */
    public BoundsSupplierNode addBoundsSupplierNode(SceneGraphNode userModelRoot,
                                                    BoundsSupplier boundsSupplier) {
        if (userModelRoot instanceof J2DNode) return SceneGraphWizard2D.getInstance(getDatabase())
                .addJ2DBoundsSupplierNode((J2DNode) userModelRoot, boundsSupplier);
        return null;
    }

    /**
     * Adds the netObject to the net scene root having the given locality as user data,
     * whereas a writeLock is generated
     *
     * @param locality  Used to find the respective sceneRoot
     * @param netObject Netobject to be added to the scene
     */
    public void addNetObjectToLocalityWriteLocked(Locality locality, NetObject netObject)
            throws Exception {
        // Only the first Net panel whose root has this locality as user data is used, unlike
        // addNetObject, which visits every visible matching root. If no panel matches, nothing is
        // added.
        SceneObject sceneRoot = SceneViewObserver.getInstance()
                .stream(JSceneViewPanel.class, SceneType.Net)
                .map(jSceneViewPanel -> jSceneViewPanel.getSceneRoot())
                .filter(root -> Objects.equals(root.getUserData(), locality))
                .findFirst().orElse(null);
        if (Objects.nonNull(sceneRoot))
            addNetObjectToSceneRootWriteLocked(sceneRoot, netObject);
    }

    /**
     * Adds a netObject to the sceneRootObject (a J2DNode or an OdaIfcaSceneRootObject),
     * whereas a writeLock is generated
     *
     * @param sceneRoot The root of the scene
     * @param netObject The netObject to be added
     */
    public SceneObject addNetObjectToSceneRootWriteLocked(SceneObject sceneRoot, NetObject netObject)
            throws Exception {
        // Any root that is not a J2DNode takes the Oda path; the J2D path takes no lock.
        if (sceneRoot instanceof J2DNode) return addJ2D(sceneRoot, netObject);
        return addOdaWriteLocked(sceneRoot, netObject);
    }

    /**
     * The node used is the root of the first J2DView of the same scene type with equal user data,
     * which need not be sceneRoot itself. Without such a view the result is null.
     */
    public SceneObject addJ2D(SceneObject sceneRoot, NetObject netObject)
            throws SQLException, IOException, InterruptedException {
        J2DNode j2DRootNode = SceneViewObserver.getInstance()
                .stream(J2DView.class, sceneRoot.getSceneType())
                .filter(j2DView -> Objects.equals(j2DView.getSceneRoot().getUserData(),
                        sceneRoot.getUserData()))
                .findFirst()
                .map(SceneView::getSceneRoot)
                .orElse(null);
        if (Objects.nonNull(j2DRootNode))
            return SceneGraphWizard2D.getInstance(getDatabase())
                    .addNetObjectToSceneGraph(j2DRootNode, netObject);
        return null;
    }

    /**
     * Looks up the first Oda panel of the same scene type with equal user data. The result is null
     * if there is none or if adding fails; the failure is logged.
     */
    public SceneObject addOdaWriteLocked(SceneObject sceneRoot, NetObject netObject) throws Exception {
        OdaIfcaSceneRootObject<?> odaSceneRoot = (OdaIfcaSceneRootObject<?>) SceneViewObserver.getInstance()
                .stream(JOdaSceneViewPanel.class, sceneRoot.getSceneType())
                .filter(jOdaSceneViewPanel ->
                        Objects.equals(jOdaSceneViewPanel.getSceneRoot().getUserData(), sceneRoot.getUserData()))
                .findFirst()
                .map(jOdaSceneViewPanel -> (OdaIfcaSceneRootObject) jOdaSceneViewPanel.getSceneRoot())
                .orElse(null);

        SceneObject sceneObject = null;
        if (Objects.nonNull(odaSceneRoot)) {
            // The write lock on the Oda database is held while the symbol is added and is released
            // by try-with-resources, even on the direct return.
            try (AutoCloseable autoCloseable = OdaLock.writeLock(odaSceneRoot.getOdDbDatabase())) {
                return odaWizard.addOdaSceneSymbol(odaSceneRoot, null, netObject);
            } catch (Exception ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
        return sceneObject;
    }

}
