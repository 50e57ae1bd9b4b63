/*
 * Builds 2D nodes for tokens and path ways and attaches them to a model through the SceneMediator
 * that SceneUserModelDataFactory supplies for the model root. Symbol scale depends on the Locality
 * stored as user data on that root: areas and floors get their configured scales. The create
 * methods build and configure a node; the matching add methods also attach it. One object exists
 * per database, obtained through getInstance.
 */
package de.daldavik.infocable.geom.j2d.db.net;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.model.mediator.SceneMediator;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.geom.GeometryAttributeMethods;
import de.daldavik.infocable.geom.app.db.SceneUserModelDataFactory;
import de.daldavik.infocable.geom.app.db.net.SelectPathWayMethods;
import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;
import de.daldavik.infocable.geom.app.options.model.AreaComponentSymbolScale;
import de.daldavik.infocable.geom.app.options.model.AreaTknSymbolScale;
import de.daldavik.infocable.geom.app.options.model.FloorTknSymbolScale;
import de.daldavik.infocable.geom.j2d.db.J2DSymbolFactory;
import de.daldavik.infocable.geom.j2d.model.node.pathway.J2DAbstractPathWay;
import de.daldavik.infocable.geom.j2d.model.node.pathway.J2DPathWay;
import de.daldavik.infocable.geom.j2d.model.node.pathway.J2DVirtualPathWay;
import de.daldavik.infocable.geom.j2d.model.node.tkn.J2DTkn;
import de.daldavik.infocable.model.constants.PredefinedPathWayTypes;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SelectPathWayMethods2D extends SelectPathWayMethods {

    private static final Logger LOG = Logger.getLogger(SelectPathWayMethods2D.class.getName());

    static {
        // Runs once when the class loads, so the extra handler is attached a single time.
        LOG.addHandler(LoggingHandler.getInstance());
    }

    private SelectPathWayMethods2D(IfcaDatabase database) {
        super(database);
    }

    /**
     * Same per-database registry lookup as the other method classes: created and registered on the
     * first call, reused afterwards.
     */
    public static SelectPathWayMethods2D getInstance(IfcaDatabase database) {
        SelectPathWayMethods2D selectPathWayMethods2D = database.getDatabaseMethods(SelectPathWayMethods2D.class);

        if (Objects.isNull(selectPathWayMethods2D)) {
            selectPathWayMethods2D = new SelectPathWayMethods2D(database);
            database.addDatabaseMethods(selectPathWayMethods2D);
        }

        return selectPathWayMethods2D;
    }

    public J2DTkn addTkn(J2DNode userModelRoot, Tkn tkn) {
        J2DTkn j2dTkn = createJ2DTkn(userModelRoot, tkn);
        // The mediator is looked up again from the root on every call; with J2DStructureMediator
        // the token is filed by its token art.
        getSceneGraphMediator(userModelRoot).addChild(j2dTkn);
        return j2dTkn;
    }

    public J2DTkn createJ2DTkn(J2DNode userModelRoot, Tkn tkn) {
        J2DTkn j2dTkn = new J2DTkn(tkn);
        // The cast expects the root's user data to be a Locality or null; any other type throws
        // ClassCastException.
        Locality locality = (Locality) userModelRoot.getUserData();
        j2dTkn.setProperty("ZWISCHENKNOTEN", tkn.isEndNode());
        j2dTkn.setUserData(tkn);
        j2dTkn.setScale(getTknScale(locality));
        return j2dTkn;
    }

    /**
     * Area gives the area token scale, Floor the floor token scale, and null or any other Locality
     * falls back to 1.0.
     */
    private double getTknScale(Locality locality) {
        if (Objects.nonNull(locality)) {
            if (locality instanceof Area) {
                return AreaTknSymbolScale.getInstance().getScale();
            } else if (locality instanceof Floor) {
                return FloorTknSymbolScale.getInstance().getScale();
            }
        }
        return 1.0;
    }

    public J2DAbstractPathWay addPathWayToModel(J2DNode userModelRoot, PathWay pathWay) {
        J2DAbstractPathWay j2DAbstractPathWay = createJ2DAbstractPathWay(userModelRoot, pathWay);

        // A null node means building the virtual path way's symbol failed; nothing is attached and
        // null is passed back to the caller.
        if (Objects.nonNull(j2DAbstractPathWay)) {
            getSceneGraphMediator(userModelRoot).addChild(j2DAbstractPathWay);
        }
        return j2DAbstractPathWay;
    }

    public J2DAbstractPathWay createJ2DAbstractPathWay(J2DNode userModelRoot, PathWay pathWay) {
        J2DAbstractPathWay j2DAbstractPathWay;

        // Virtual path ways need a catalog symbol and can fail; all others become a J2DPathWay,
        // which never yields null here.
        if (PredefinedPathWayTypes.VIRTUAL_PATH_WAY.test(pathWay)) {
            j2DAbstractPathWay = createJ2DVirtualPathWay(pathWay);
        } else {
            j2DAbstractPathWay = new J2DPathWay(pathWay);
        }

        if (Objects.nonNull(j2DAbstractPathWay)) {
            Locality locality = (Locality) userModelRoot.getUserData();
            j2DAbstractPathWay.setUserData(pathWay);

            // Only path ways in an Area are rescaled, with the component scale; on a floor or with
            // no locality the node keeps its default scale.
            if (Objects.nonNull(locality) && locality instanceof Area) {
                j2DAbstractPathWay.setScale(AreaComponentSymbolScale.getInstance().getScale());
            }

            // Real path ways take their line style from the style id, while virtual ones get their
            // visibility from the VirtualPathWay display option.
            if (j2DAbstractPathWay instanceof J2DPathWay) {
                setJ2DPathWayLineStyle((J2DPathWay) j2DAbstractPathWay, pathWay.getStyId());
            } else {
                j2DAbstractPathWay.setVisible(VisualizeNetOptions.VirtualPathWay.isSelected());
            }
        }
        return j2DAbstractPathWay;
    }

    private J2DVirtualPathWay createJ2DVirtualPathWay(PathWay pathWay) {
        // SQL or I/O failures while loading the symbol are logged and turn into a null result,
        // which the callers above treat as no node.
        try {
            J2DSymbolFactory j2DSymbolFactory = J2DSymbolFactory.getFactory(getDatabase(), J2DSymbolFactory.class);
            return new J2DVirtualPathWay(pathWay, j2DSymbolFactory.getNetViewSymbol(pathWay.getCatalogObject()));
        } catch (SQLException | IOException ex) {
            Logger.getLogger(SelectPathWayMethods2D.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return null;
    }

    private SceneMediator getSceneGraphMediator(J2DNode userModelRoot) {
        // The mediator is resolved fresh for this root on every call, so each model root gets its
        // own mediator from the factory.
        SceneUserModelDataFactory modelFactory = SceneUserModelDataFactory.getFactory(getDatabase(), SceneUserModelDataFactory.class);
        return modelFactory.getSceneGraphMediator(userModelRoot);
    }

    private void setJ2DPathWayLineStyle(J2DPathWay j2DPathWay, long styId) {
        try {
            GeometryAttributeMethods attributeMethods = GeometryAttributeMethods.getInstance(getDatabase());
            // The line style is applied only when one is found for the id; with a null result or
            // an SQL error (logged) the node keeps its default style.
            Optional.ofNullable(attributeMethods.getLineStyle(styId)).ifPresent(j2DPathWay::setLineStyle);
        } catch (SQLException ex) {
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

}
