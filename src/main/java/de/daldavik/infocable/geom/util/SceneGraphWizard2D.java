/*
 * Turns infocable net objects into J2D scene nodes and, when asked, places them in a user model's
 * scene graph. A single wizard per database is kept in that database's method registry. Create and
 * add requests dispatch on the net object's runtime type and, for adding, on the root's scene
 * type. Tkn, path-way, instance and rack work goes to other database-method singletons, while
 * openings, zones, DXF references and bounds suppliers are wrapped locally. The root's scene
 * mediator, obtained from the scene user-model factory, attaches locally built nodes as children.
 */
package de.daldavik.infocable.geom.util;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.mediator.SceneMediator;
import de.daldavik.cafm.physics.units.Metric;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.geom.app.db.SceneUserModelDataFactory;
import de.daldavik.infocable.geom.app.db.net.SelectNetInstanceMethods2D;
import de.daldavik.infocable.geom.app.db.net.SelectPathWayMethods;
import de.daldavik.infocable.geom.app.model.symbol.BoundsSupplier;
import de.daldavik.infocable.geom.j2d.db.net.NetViewInstanceMethods2D;
import de.daldavik.infocable.geom.j2d.db.net.SelectPathWayMethods2D;
import de.daldavik.infocable.geom.j2d.db.rack.J2DRackInstallationMethods;
import de.daldavik.infocable.geom.j2d.model.node.J2DOpening;
import de.daldavik.infocable.geom.j2d.model.node.bounds.J2DBoundsSupplierNode;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.j2d.model.node.pathway.J2DAbstractPathWay;
import de.daldavik.infocable.geom.j2d.model.node.reference.J2DDXFReferenceNode;
import de.daldavik.infocable.geom.j2d.model.node.tkn.J2DTkn;
import de.daldavik.infocable.geom.j2d.model.node.zone.J2DZone;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.DrawingReference;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.j2d.J2DDXFDocument;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;

public class SceneGraphWizard2D extends IfcaDatabaseMethods {

    /**
     * Construction goes only through getInstance, so each database keeps one registered wizard.
     */
    private SceneGraphWizard2D(IfcaDatabase database) {
        super(database);
    }

    public static SceneGraphWizard2D getInstance(IfcaDatabase database) {
        // The database acts as a registry: an existing wizard is reused, otherwise a new one is
        // created and registered, so later calls with the same database return the same object.
        SceneGraphWizard2D sceneGraphWizard2D = database.getDatabaseMethods(SceneGraphWizard2D.class);
        if (Objects.isNull(sceneGraphWizard2D)) {
            sceneGraphWizard2D = new SceneGraphWizard2D(database);
            database.addDatabaseMethods(sceneGraphWizard2D);
        }
        return sceneGraphWizard2D;
    }

    public J2DNode createJ2DNode(J2DNode userModelRoot, NetObject netObject) throws SQLException, IOException, InterruptedException {
        // Type checks run in the order Tkn, PathWay, Instance, Zone, so an object matching several
        // types is built by the first match. Zones need no database lookup and are constructed
        // directly.
        if (netObject instanceof Tkn) {
            return createJ2DTkn(userModelRoot, (Tkn) netObject);
        }
        if (netObject instanceof PathWay) {
            return createJ2DAbstractPathWay(userModelRoot, (PathWay) netObject);
        }
        if (netObject instanceof Instance) {
            return createJ2DInstance(userModelRoot, (Instance) netObject);
        }
        if (netObject instanceof Zone) {
            return new J2DZone((Zone) netObject);
        }
        // Unsupported types fail with the class name as the message. A null netObject passes no
        // instanceof test and throws NullPointerException here.
        throw new IllegalArgumentException(netObject.getClass().getName());
    }

    private J2DTkn createJ2DTkn(J2DNode userModelRoot, Tkn tkn) {
        // Tkn construction is handed entirely to the 2D path-way methods of the same database.
        SelectPathWayMethods2D trassenMethods2D = SelectPathWayMethods2D.getInstance(getDatabase());
        return trassenMethods2D.createJ2DTkn(userModelRoot, tkn);
    }

    private J2DAbstractPathWay createJ2DAbstractPathWay(J2DNode userModelRoot, PathWay pathWay) throws SQLException {
        SelectPathWayMethods pathWayMethods = SelectPathWayMethods.getInstance(getDatabase());
        // The path-way symbol is requested through SelectPathWayMethods first, and then the 2D
        // node is built from the same PathWay.
        pathWayMethods.getPathWaySymbol(pathWay);
        SelectPathWayMethods2D pathWayMethods2D = SelectPathWayMethods2D.getInstance(getDatabase());
        return pathWayMethods2D.createJ2DAbstractPathWay(userModelRoot, pathWay);
    }

    private J2DInstance createJ2DInstance(J2DNode userModelRoot, Instance instance) throws SQLException, IOException, InterruptedException {
        SelectNetInstanceMethods2D selectNetInstanceMethods2D = SelectNetInstanceMethods2D.getInstance(getDatabase());
        NetViewInstanceMethods2D instanceMethods2D = NetViewInstanceMethods2D.getInstance(getDatabase());
        // --> Projektdefinition laden
        Locality locality = (Locality) userModelRoot.getUserData();
        selectNetInstanceMethods2D.setInstanceData2D(instance, locality.getCpfId(), LocalityUtil.getEtgId(locality));
        return instanceMethods2D.createJ2DInstanceNode(instance, LocalityUtil.getEtgId(locality));
    }

    public J2DNode addNetObjectToSceneGraph(J2DNode userModelRoot, NetObject netObject) throws SQLException, IOException, InterruptedException {
        // Tkn, Opening, PathWay and Zone are placed only in Net scenes; in any other scene they
        // reach the final null. Instances are passed on for every scene type.
        if (userModelRoot.getSceneType() == SceneType.Net) {
            if (netObject instanceof Tkn) {
                return addTknToSceneGraph(userModelRoot, (Tkn) netObject);
            }
            if (netObject instanceof Opening) {
                return addOpeningToSceneGraphNode(userModelRoot, (Opening) netObject);
            }
            if (netObject instanceof PathWay) {
                return addPathWayToSceneGraph(userModelRoot, (PathWay) netObject);
            }
            if (netObject instanceof Zone) {
                return addZoneToSceneGraph(userModelRoot, (Zone) netObject);
            }
        }
        if (netObject instanceof Instance) {
            return addInstanceToSceneGraph(userModelRoot, (Instance) netObject);
        }
        return null;
    }

    private J2DTkn addTknToSceneGraph(J2DNode userModelRoot, Tkn tkn) {
        SelectPathWayMethods2D trassenMethods2D = SelectPathWayMethods2D.getInstance(getDatabase());
        return trassenMethods2D.addTkn(userModelRoot, tkn);
    }

    private J2DOpening addOpeningToSceneGraphNode(J2DNode userModelRoot, Opening opening) {
        // Openings and zones are wrapped directly and attached through the root's scene mediator
        // without any database query.
        J2DOpening j2DOpening = new J2DOpening(opening);
        getSceneGraphMediator(userModelRoot).addChild(j2DOpening);
        return j2DOpening;
    }

    private J2DAbstractPathWay addPathWayToSceneGraph(J2DNode userModelRoot, PathWay pathWay) throws SQLException {
        SelectPathWayMethods pathWayMethods = SelectPathWayMethods.getInstance(getDatabase());
        // Same symbol lookup as in createJ2DAbstractPathWay, but the path way is added to the user
        // model instead of only being built.
        pathWayMethods.getPathWaySymbol(pathWay);
        SelectPathWayMethods2D pathWayMethods2D = SelectPathWayMethods2D.getInstance(getDatabase());
        return pathWayMethods2D.addPathWayToModel(userModelRoot, pathWay);
    }

    private J2DInstance addInstanceToSceneGraph(J2DNode userModelRoot, Instance instance) throws SQLException, IOException, InterruptedException {
        // Net scenes place the instance in the drawing. Rack scenes return the installation from
        // the rack methods without using the mediator, and any other scene type gives null.
        if (userModelRoot.getSceneType() == SceneType.Net) {
            return addNetInstance(userModelRoot, instance);
        }
        if (userModelRoot.getSceneType() == SceneType.Rack) {
            return getInstallation(instance);
        }
        return null;

    }

    /**
     * Instance in die Bearbeitungszeichnung stellen.
     */
    private J2DInstance addNetInstance(J2DNode userModelRoot, Instance instance) throws SQLException, IOException {

        SelectNetInstanceMethods2D selectNetInstanceMethods2D = SelectNetInstanceMethods2D.getInstance(getDatabase());
        NetViewInstanceMethods2D instanceMethods2D = NetViewInstanceMethods2D.getInstance(getDatabase());
        // --> Projektdefinition laden
        Locality locality = LocalityUtil.getSceneRootLocality(userModelRoot);
        if (Objects.nonNull(locality)) {
            // --> Daten für das Instanzobjekt ermitteln
            selectNetInstanceMethods2D.setInstanceData2D(instance, locality.getCpfId(), locality.getEtgId());
        }
        return instanceMethods2D.addJ2DInstance(getSceneGraphMediator(userModelRoot), instance, LocalityUtil.getEtgId(locality));
    }

    private J2DInstance getInstallation(Instance instance) throws SQLException, IOException {
        J2DRackInstallationMethods j2DRackInstallationMethods = J2DRackInstallationMethods.getInstance(getDatabase());
        return j2DRackInstallationMethods.getInstallation(instance);
    }

    private J2DZone addZoneToSceneGraph(J2DNode userModelRoot, Zone zone) {
        J2DZone j2DZone = new J2DZone(zone);
        getSceneGraphMediator(userModelRoot).addChild(j2DZone);
        return j2DZone;
    }

    /**
     * Symbol aufbauen
     */
    public J2DDXFReferenceNode addJ2DDXFReferenceNode(J2DNode userModelRoot, DrawingReference dxfReference, DXFDocument dxfDocument) {
        // --> Faktor bestimmen (Metrik --> mm)
        double scale = 100 * Metric.BASE.convertTo(1.0, Metric.MILLI);
        J2DDXFDocument j2DDXFDocument = new J2DDXFDocument(dxfDocument, scale);
        J2DDXFReferenceNode j2DDXFReferenceNode = new J2DDXFReferenceNode(dxfReference, j2DDXFDocument);
        // Visibility is copied from the drawing reference before the node joins the scene graph.
        j2DDXFReferenceNode.setVisible(dxfReference.isVisible());
        getSceneGraphMediator(userModelRoot).addChild(j2DDXFReferenceNode);
        return j2DDXFReferenceNode;
    }

    public J2DBoundsSupplierNode addJ2DBoundsSupplierNode(J2DNode userModelRoot, BoundsSupplier boundsSupplier) {
        // The bounds supplier is wrapped in a J2D node and attached like openings and zones.
        J2DBoundsSupplierNode j2DBoundsObjectSupplier = new J2DBoundsSupplierNode(boundsSupplier);
        getSceneGraphMediator(userModelRoot).addChild(j2DBoundsObjectSupplier);
        return j2DBoundsObjectSupplier;
    }

    private SceneMediator getSceneGraphMediator(J2DNode userModelRoot) {
        // The mediator is looked up again on each call from this database's
        // SceneUserModelDataFactory, so nodes go to whichever mediator the factory returns for
        // this root.
        SceneUserModelDataFactory factory = SceneUserModelDataFactory.getFactory(getDatabase(), SceneUserModelDataFactory.class);
        return factory.getSceneGraphMediator(userModelRoot);
    }

}
