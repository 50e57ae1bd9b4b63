/*
 * Keeps the stroke (linetype) switch of StrokeRenderingOption in step with open drawings and with
 * the database profile. A holder class builds the single instance lazily, and that instance
 * registers a listener when it is constructed. Each change then runs on the Swing event thread. It
 * enables or disables linetypes on the graphics model of every ODA scene root in Net and Schacht
 * scenes, invalidates that model and repaints every ODA view panel. loadOptions and saveOptions
 * move the same switch to and from a boolean profile entry named by PF_VARIABLE_NAME.
 */
package de.daldavik.infocable.geom.app.options.database.app;

import com.opendesign.core.OdGsModel;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.j2d.view.rendering.StrokeRendering;
import de.daldavik.cafm.geom.j2d.view.rendering.StrokeRenderingOption;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.app.Version;
import de.daldavik.core.database.Database;
import de.daldavik.core.options.database.AbstractDatabaseOptions;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.util.SceneViewUtil;

import java.sql.SQLException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class StrokeRenderingDatabaseOption extends AbstractDatabaseOptions {

    private static final String PF_VARIABLE_NAME = "StrokeRendering";

    private StrokeRenderingDatabaseOption() {
        super(Version.getCurrentVersion().getAppName(), StrokeRenderingDatabaseOption.class.getSimpleName());
        init();
    }

    public static StrokeRenderingDatabaseOption getInstance() {
        return StrokeRenderingDatabaseOptionHolder.INSTANCE;
    }

    private static class StrokeRenderingDatabaseOptionHolder {

        /**
         * Created on the first call to getInstance; JVM class initialisation guarantees this
         * happens once.
         */
        private static final StrokeRenderingDatabaseOption INSTANCE = new StrokeRenderingDatabaseOption();
    }

    private void init() {
        StrokeRenderingOption.getInstance().addItemListener((evt) -> {
            updateStrokeRendering();
        });
    }

    private void updateStrokeRendering() {
        // Deferred to the Swing event thread so that the model updates and canvas repaints run
        // there.
        SwingUtilities.invokeLater(() -> SceneViewUtil.consumeSceneRootObjects(sceneRoot -> {
            if (sceneRoot instanceof OdaIfcaSceneRootObject) {
                setStrokeRendering((OdaIfcaSceneRootObject) sceneRoot);
            }
        }, SceneType.Net, SceneType.Schacht));
    }

    private void setStrokeRendering(OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject) {
        // Roots without a database, and databases without a graphics node, are skipped. Otherwise
        // the whole model is invalidated after the linetype change, and every ODA panel is
        // redisplayed whether or not it shows this database.
        Optional.ofNullable(odaIfcaSceneRootObject.getOdDbDatabase()).ifPresent(odDbDatabase -> {
            setStrokeRendering(odDbDatabase);
            Optional.ofNullable(odDbDatabase.gsNode()).ifPresent(odGsCache -> {
                odGsCache.model().invalidate(OdGsModel.InvalidationHint.kInvalidateAll);
            });
            SceneViewObserver.getInstance().stream(JOdaSceneViewPanel.class).forEach(jOdaSceneViewPanel -> {
                jOdaSceneViewPanel.getCanvas().display();
            });
        });

    }

    public void setStrokeRendering(OdDbDatabase odDbDatabase) {
        setStrokeRendering(odDbDatabase, StrokeRenderingOption.getInstance().getStrokeRendering() == StrokeRendering.RENDER_STROKE_ON);
    }

    public void setStrokeRendering(OdDbDatabase odDbDatabase, boolean strokeRenderingOn) {
        // Does nothing if the database has no graphics node.
        Optional.ofNullable(odDbDatabase.gsNode()).ifPresent(odGsCache -> {
            odGsCache.model().setEnableLinetypes(strokeRenderingOn);
        });
    }

    @Override
    public void saveOptions(Database database, String application, String key) {
        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            boolean isStrokeRendering = StrokeRenderingOption.getInstance().getStrokeRendering() == StrokeRendering.RENDER_STROKE_ON;
            profileMethods.saveBooleanOption(PF_VARIABLE_NAME, application, isStrokeRendering);
        } catch (SQLException ex) {
            Logger.getLogger(StrokeRenderingDatabaseOption.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    @Override
    public void loadOptions(Database database, String application, String optionKey) {
        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            // Defaults to true when no entry is stored; SQL failures here and in saveOptions are
            // only logged and leave the current setting unchanged.
            boolean isStrokeRendering = profileMethods.loadBooleanOption(PF_VARIABLE_NAME, application, true);
            StrokeRenderingOption.getInstance().setStrokeRendering(isStrokeRendering);
        } catch (SQLException ex) {
            Logger.getLogger(StrokeRenderingDatabaseOption.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

}
