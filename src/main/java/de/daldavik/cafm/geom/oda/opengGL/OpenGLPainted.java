package de.daldavik.cafm.geom.oda.opengGL;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.opengGL.event.OpenGLEventHandler;
import de.daldavik.cafm.geom.oda.opengGL.ui.OpenGLJPanel;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * A view that paints a database of the ODA kernel on an OpenGL canvas. Views register while they
 * are shown, so a change of a database can be displayed in all views that show it.
 */
public interface OpenGLPainted {

    Logger LOG = Logger.getLogger(OpenGLPainted.class.getName());

    OpenGLJPanel getCanvas();

    OpenGLEventHandler getOpenGLEventHandler();

    OdDbDatabase getOdDbDatabase();

    /**
     * @return the shown views that paint the database
     */
    static List<OpenGLPainted> getOpenGLPainted(OdDbDatabase odDbDatabase) {
        // Views are matched by identity, not equals; a null database matches no view, not even
        // views without a database.
        return Registry.PAINTED.stream()
                .filter(painted -> Objects.nonNull(odDbDatabase) && painted.getOdDbDatabase() == odDbDatabase)
                .collect(Collectors.toList());
    }

    /**
     * Repaints all shown views of the database.
     */
    static void display(OdDbDatabase odDbDatabase) {
        // Each canvas is displayed on the caller's thread.
        getOpenGLPainted(odDbDatabase).forEach(painted -> painted.getCanvas().display());
    }

    /**
     * Registers a view that is shown now.
     */
    static void register(OpenGLPainted openGLPainted) {
        // A view is kept once, so the single remove in unregister forgets it fully.
        if (!Registry.PAINTED.contains(openGLPainted)) {
            Registry.PAINTED.add(openGLPainted);
        }
    }

    /**
     * Forgets a view that is no longer shown.
     */
    static void unregister(OpenGLPainted openGLPainted) {
        Registry.PAINTED.remove(openGLPainted);
    }

    /**
     * The registered views.
     */
    final class Registry {

        /**
         * Copy-on-write, so the streams above iterate a snapshot and views may register or
         * unregister meanwhile.
         */
        private static final List<OpenGLPainted> PAINTED = new CopyOnWriteArrayList<>();

        private Registry() {
        }
    }
}
