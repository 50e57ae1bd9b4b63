package de.daldavik.infocable.geom.app.db.net.vis;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.J2DUserModelLoader;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListener;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.cafm.geom.scene.view.SceneViewDimension;
import de.daldavik.core.util.debug.DebugUtil;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.net.loader.OdaNetModelLoader;
import de.daldavik.infocable.geom.oda.model.net.loader.OdaNetModelLoaderListener;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;

import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Diese Klasse stellt Methoden zur Verfügung, um die sichtbaren Objekte der Trassenansicht
 * (KTIs und Netzknoten/Kabeltrassenabschnitte) vor dem Erstellen des Geometriegraphen in die Datenbank
 * speichern und nach dem Erstellen des Geometriegraphen aus der Datenbank löschen zu können.
 */
public class PrepareNetViewTmpTableModelLoaderWrapper {

    /**
     * The logger gets the shared handler once, when the class initializes.
     */
    private static final Logger LOG = Logger.getLogger(PrepareNetViewTmpTableModelLoaderWrapper.class.getName());
    static {
        LOG.addHandler(LoggingHandler.getInstance());
    }

    private final IfcaDatabase ifcaDatabase;

    private PrepareNetViewTmpTableModelLoaderWrapper(IfcaDatabase db) {
        this.ifcaDatabase = Objects.requireNonNull(db);
    }

    /**
     * Diese Methode registriert abhängig von der Klasse des übergebenen
     * {@link UserModelLoader Modell-Ladeobjekts} einen Listener, der die sichtbaren Objekte der Trassenansicht
     * (KTIs und Netzknoten/Kabeltrassenabschnitte) vor dem Erstellen des Geometriegraphen in die Datenbank speichert.
     * @param userModelLoader das Modell-Ladeobjekt
     * @param db die Datenbank
     */
    public static void addBeforeModelLoadListener(UserModelLoader<?> userModelLoader, IfcaDatabase db) {
        if(userModelLoader instanceof J2DUserModelLoader) {
            J2DUserModelLoader j2DUserModelLoader = (J2DUserModelLoader) userModelLoader;
            // The cast relies on the 2D listener also being a UserModelLoaderListener. Loaders of
            // any other type get no listener.
            j2DUserModelLoader.addUserModelLoaderListener((UserModelLoaderListener) createUserModelLoaderListener2D(db));
        }
        else if(userModelLoader instanceof OdaNetModelLoader) {
            OdaNetModelLoader netModelLoader = (OdaNetModelLoader) userModelLoader;
            netModelLoader.addUserModelLoaderListener(createOdaNetModelLoaderListener(db));
        }
    }

    private static UserModelLoaderListener2D createUserModelLoaderListener2D(IfcaDatabase db) {
        return new UserModelLoaderListener2D() {
            @Override
            public void beforeModelLoad(J2DNode userModelData, UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
                PrepareNetViewTmpTableModelLoaderWrapper.beforeModelLoad(userModelData, db);
                // User Model Loader Listener einmalig:
                listenerSupport.removeUserModelLoaderListener(this);
            }
        };
    }

    private static OdaNetModelLoaderListener createOdaNetModelLoaderListener(IfcaDatabase db) {
        return new OdaNetModelLoaderListener() {
            @Override
            public void beforeModelLoad(OdaNetViewRoot userModelData, UserModelLoaderListenerSupport<OdaNetViewRoot> listenerSupport) {
                PrepareNetViewTmpTableModelLoaderWrapper.beforeModelLoad(userModelData, db);
            }

            @Override
            public void interrupted(OdaNetViewRoot userModelData, UserModelLoaderListenerSupport<OdaNetViewRoot> listenerSupport) {
                // An interrupted load cleans up the same way a finished one does, so the temporary
                // tables are not left filled.
                afterModelLoad(userModelData, listenerSupport);
            }

            @Override
            public void afterModelLoad(OdaNetViewRoot userModelData, UserModelLoaderListenerSupport<OdaNetViewRoot> listenerSupport) {
                // The listener is removed before the cleanup is queued, so it runs at most once
                // for each load.
                listenerSupport.removeUserModelLoaderListener(this);
                // The delete runs later on the Swing event thread, and SQL errors there are only
                // logged.
                SwingUtilities.invokeLater(() -> {
                    try {
                        deleteTmpTables(userModelData, db);
                    } catch (SQLException ex) {
                        LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                    }
                });
            }
        };
    }

    /**
     * Diese Methode speichert vor dem Laden des Modells
     * die sichtbaren Objekte der (2D-)Etage, des (2D-)Gebäudes bzw. des CPFs
     * in temporäre Tabellen.
     * Der {@link SceneViewDimension Darstellungsmodus} wird aus der zu ladenden Szenegraph-Wurzel ermittelt.
     */
    private static void beforeModelLoad(SceneObject userModelData, IfcaDatabase db) {
        // Stays null outside debug mode, and that skips the timing log.
        Instant instant = null;
        if(DebugUtil.isDebug()) {
            instant = Instant.now();
        }
        try {
            PrepareNetViewTmpTableModelLoaderWrapper netViewLoaderListenerWrapper
                    = new PrepareNetViewTmpTableModelLoaderWrapper(db);
            netViewLoaderListenerWrapper.prepareTmpVisTables(userModelData);
            if(Objects.nonNull(instant)) {
                // The elapsed milliseconds are converted to seconds; for example, 1530 ms is
                // logged as 1.53[s].
                double duration = Duration.between(instant, Instant.now()).toMillis()/1000.0;
                Logger.getLogger(PrepareNetViewTmpTableModelLoaderWrapper.class.getName()).log(Level.INFO,
                        String.format("prepareTmpVisTables %.2f[s]", duration));
            }
        }
        catch(SQLException ex) {
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    private void prepareTmpVisTables(SceneObject userModelData) throws SQLException {
        Locality locality = LocalityUtil.getSceneRootLocality(userModelData);
        // Scene roots without a locality leave the tables unchanged.
        if(Objects.nonNull(locality)) {
            InsertIntoNetViewTmpTablesMethods insertIntoNetViewTmpTablesMethods =
                    InsertIntoNetViewTmpTablesMethods.getInstance(ifcaDatabase);
            insertIntoNetViewTmpTablesMethods.insertIntoNetViewTmpTables(getSceneGraphViewDimension(userModelData),
                    locality);
        }
    }

    /**
     * Diese Methode löscht nach dem Laden des Modells
     * die sichtbaren Objekte der (2D-)Etage, des (2D-)Gebäudes bzw. des CPFs
     * aus den temporären Tabellen.
     * Der {@link SceneViewDimension Darstellungsmodus} wird aus der geladenen Szenegraph-Wurzel ermittelt.
     */
    private static void deleteTmpTables(SceneObject userModelData, IfcaDatabase db) throws SQLException {
        Locality locality = LocalityUtil.getSceneRootLocality(userModelData);
        if(Objects.nonNull(locality)) {
            InsertIntoNetViewTmpTablesMethods insertIntoNetViewTmpTablesMethods =
                    InsertIntoNetViewTmpTablesMethods.getInstance(db);
            // The view dimension has to match the one used when inserting, and both are derived
            // from the same root type.
            insertIntoNetViewTmpTablesMethods.deleteTmpTables(getSceneGraphViewDimension(userModelData),
                    locality);
        }
    }

    private static SceneViewDimension getSceneGraphViewDimension(SceneObject userModelData) {
        // Only OdaSceneRoot roots count as 3D; every other root is treated as 2D.
        if(userModelData instanceof OdaSceneRoot) {
            return SceneViewDimension.ThreeDimensional;
        }
        else {
            return SceneViewDimension.TwoDimensional;
        }
    }

}
