/*
 * Stores the stroke-rendering choice in the database profile and applies it to the open net and
 * manhole drawings. When the singleton is created, it registers a listener on
 * StrokeRenderingOption. Each change then schedules, on the Swing event thread, a pass over the
 * scene roots of both scene types. For each one it switches linetype display on its graphics
 * model, invalidates the cached graphics and repaints the OpenGL canvas. loadOptions and
 * saveOptions convert between the enum setting and one stored boolean.
 */
package de.daldavik.infocable.geom.app.options.database.net;

import com.opendesign.core.OdGsModel;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.j2d.view.rendering.StrokeRendering;
import de.daldavik.cafm.geom.j2d.view.rendering.StrokeRenderingOption;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.app.Version;
import de.daldavik.core.database.Database;
import de.daldavik.core.options.database.AbstractDatabaseOptions;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.util.SceneViewUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.SQLException;
import java.util.Optional;

import javax.swing.SwingUtilities;

public class StrokeRenderingDatabaseOption extends AbstractDatabaseOptions {

    /**
     * The value is always stored under this fixed name, whatever option key is passed, so there is
     * one value per application name.
     */
    private static final String PF_VARIABLE_NAME = "StrokeRendering";

    /**
     * Because init() runs in the constructor, the item listener is registered once, when the
     * singleton is first created.
     */
    private StrokeRenderingDatabaseOption() {
        super(Version.getCurrentVersion().getAppName(),
              StrokeRenderingDatabaseOption.class.getSimpleName());
        init();
    }

    public static StrokeRenderingDatabaseOption getInstance() {
        return StrokeRenderingDatabaseOptionHolder.INSTANCE;
    }

    private static class StrokeRenderingDatabaseOptionHolder {

        private static final StrokeRenderingDatabaseOption INSTANCE
                = new StrokeRenderingDatabaseOption();
    }

    private void init() {

        StrokeRenderingOption.getInstance()
                .addItemListener(itemEvent -> {
                    updateStrokeRendering();
                });
    }

    /**
     * The update is queued on the Swing event thread. Only roots of the Net and Schacht scene
     * types that are OdaIfcaSceneRootObject instances are updated.
     */
    private void updateStrokeRendering() {
        SwingUtilities.invokeLater(() -> {

            SceneViewUtil.consumeSceneRootObjects(sceneRoot -> {
                if (sceneRoot instanceof OdaIfcaSceneRootObject) {
                    setStrokeRendering((OdaIfcaSceneRootObject<?>) sceneRoot);
                }
            }, SceneType.Net, SceneType.Schacht);
        });
    }

    private void setStrokeRendering(OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject) {
        OdDbDatabase odDbDatabase = odaIfcaSceneRootObject.getOdDbDatabase();

        // A root without a drawing database is skipped. Otherwise the linetype flag is set, the
        // whole graphics model is invalidated so cached geometry is regenerated, and the first
        // JOdaSceneViewPanel found has its canvas redisplayed.
        Optional.ofNullable(odDbDatabase)
                .ifPresent(odDb -> {
                    setStrokeRendering(odDb);
                    odDb.gsNode().model().invalidate(OdGsModel.InvalidationHint.kInvalidateAll);

                    StrokeRenderingDatabaseOption.getOpenGLPainted()
                            .ifPresent(openGLPainted -> openGLPainted.getCanvas().display());
                });
    }

    /**
     * Stroke rendering counts as on only when the option equals RENDER_STROKE_ON; any other value
     * turns linetypes off.
     */
    public void setStrokeRendering(OdDbDatabase odDbDatabase) {
        setStrokeRendering(odDbDatabase,
                           StrokeRenderingOption.getInstance().getStrokeRendering()
                           == StrokeRendering.RENDER_STROKE_ON);
    }

    /**
     * A database without a graphics node is left unchanged.
     */
    public void setStrokeRendering(OdDbDatabase odDbDatabase, boolean strokeRenderingOn) {
        Optional.ofNullable(odDbDatabase.gsNode())
                .ifPresent(odGsCache -> odGsCache.model().setEnableLinetypes(strokeRenderingOn));
    }

    private static Optional<OpenGLPainted> getOpenGLPainted() {
        return SceneViewObserver.getInstance().stream(JOdaSceneViewPanel.class)
                .map(OpenGLPainted.class::cast).findFirst();
    }

    @Override
    public void saveOptions(Database database, String application, String key) {

        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            boolean isStrokeRendering
                    = StrokeRenderingOption.getInstance().getStrokeRendering()
                      == StrokeRendering.RENDER_STROKE_ON;

            profileMethods.saveBooleanOption(PF_VARIABLE_NAME, application, isStrokeRendering);
        } catch (SQLException | RuntimeException ex) {

            OdErrorLogger.logThrowable(ex);
        }
    }

    @Override
    public void loadOptions(Database database, String application, String optionKey) {

        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            // If no value is stored, stroke rendering defaults to on, and the loaded boolean is
            // written back into the shared StrokeRenderingOption.
            boolean isStrokeRendering = profileMethods.loadBooleanOption(PF_VARIABLE_NAME,
                                                                         application, true);

            StrokeRenderingOption.getInstance().setStrokeRendering(isStrokeRendering);
        } catch (SQLException | RuntimeException ex) {

            OdErrorLogger.logThrowable(ex);
        }
    }

}
