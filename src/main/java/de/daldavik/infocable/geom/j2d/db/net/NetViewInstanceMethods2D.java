/*
 * Builds 2D scene nodes for network instances and openings and attaches them through a
 * SceneMediator. createJ2DInstance picks the node class and its symbol, createJ2DInstanceNode adds
 * scale, user data and visibility, and addJ2DInstance also hands the node to the mediator. Each
 * database holds one object of this class, obtained through getInstance.
 */
package de.daldavik.infocable.geom.j2d.db.net;

import de.daldavik.cafm.geom.scene.model.mediator.SceneMediator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.SelectNetInstanceMethods;
import de.daldavik.infocable.geom.app.db.net.SelectOpeningMethods;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknKtiTable;
import de.daldavik.infocable.geom.app.model.symbol.GeopinType;
import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;
import de.daldavik.infocable.geom.app.options.model.AreaComponentSymbolScale;
import de.daldavik.infocable.geom.app.options.model.FloorComponentSymbolScale;
import de.daldavik.infocable.geom.j2d.db.J2DSymbolFactory;
import de.daldavik.infocable.geom.j2d.model.node.J2DControl;
import de.daldavik.infocable.geom.j2d.model.node.J2DOpening;
import de.daldavik.infocable.geom.j2d.model.node.J2DSchott;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.security.Control;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;

public class NetViewInstanceMethods2D extends SelectNetInstanceMethods {

    /**
     * Private, so objects come only from getInstance and stay one per database.
     */
    private NetViewInstanceMethods2D(IfcaDatabase database) {
        super(database);
    }

    public static NetViewInstanceMethods2D getInstance(IfcaDatabase db) {
        // The database keeps a registry of method objects; the first call creates and registers
        // one, and later calls return that same object.
        NetViewInstanceMethods2D instanceMethods2D = db.getDatabaseMethods(NetViewInstanceMethods2D.class);

        if (Objects.isNull(instanceMethods2D)) {
            instanceMethods2D = new NetViewInstanceMethods2D(db);
            db.addDatabaseMethods(instanceMethods2D);
        }

        return instanceMethods2D;
    }

    public J2DInstance addJ2DInstance(SceneMediator sceneGraphMediator, Instance instance, long etgId) throws SQLException, IOException {
        J2DInstance j2dInstance = createJ2DInstanceNode(instance, etgId);
        sceneGraphMediator.addChild(j2dInstance);

        return j2dInstance;
    }

    public J2DInstance createJ2DInstanceNode(Instance instance, long etgId) throws SQLException, IOException {
        J2DInstance j2dInstance = createJ2DInstance(instance);

        // An etgId of 0 selects the area scale; any other value, including a negative one, selects
        // the floor scale.
        if (etgId == 0L) {
            j2dInstance.setScale(AreaComponentSymbolScale.getInstance().getScale());
        } else {
            j2dInstance.setScale(FloorComponentSymbolScale.getInstance().getScale());
        }

        j2dInstance.setUserData(instance);

        // Visibility is set only when the instance has a geopin type; otherwise the node keeps the
        // visibility it was constructed with.
        GeopinType.getGeopinType(instance)
                .map(VisualizeNetOptions::isVisibleGeopinType)
                .ifPresent(j2dInstance::setVisible);

        return j2dInstance;
    }

    public void addOpenings(SceneMediator sceneMediator, TmpTknKtiTable tmpTknKtiTable, Locality locality) throws SQLException, InterruptedException {
        IfcaDatabase db = getDatabase();
        SelectOpeningMethods selectOpeningMethods = SelectOpeningMethods.getInstance(db);
        // The callback ignores its visible flag and adds every opening it receives; with
        // J2DStructureMediator, openings land in the INSTANCES branch.
        selectOpeningMethods.selectOpenings((opening, visible) -> sceneMediator.addChild(new J2DOpening(opening)), tmpTknKtiTable, locality, true);
    }

    public J2DInstance createJ2DInstance(Instance instance) throws SQLException, IOException {
        J2DSymbolFactory j2DSymbolFactory = J2DSymbolFactory.getFactory(getDatabase(), J2DSymbolFactory.class);

        // Control is tested first, so a Control never becomes a J2DSchott; a DoWi passing the
        // SCHOTT test becomes a J2DSchott, everything else a plain J2DInstance, all with the
        // net-view symbol of the catalog object.
        if (instance instanceof Control) {
            return new J2DControl((Control) instance, j2DSymbolFactory.getNetViewSymbol(instance.getCatalogObject()));
        } else {
            if (instance instanceof DoWi && StructureConstants.testInstance(instance, "SCHOTT")) {
                return new J2DSchott((DoWi) instance, j2DSymbolFactory.getNetViewSymbol(instance.getCatalogObject()));
            } else {
                return new J2DInstance(instance, j2DSymbolFactory.getNetViewSymbol(instance.getCatalogObject()));
            }

        }
    }

}
