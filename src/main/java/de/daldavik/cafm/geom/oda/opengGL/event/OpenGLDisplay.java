package de.daldavik.cafm.geom.oda.opengGL.event;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;

import java.util.function.BiConsumer;

/**
 * Displays a database in all views that show it, with work queued to run in each view before.
 */
public class OpenGLDisplay {

    private final OdDbDatabase odDbDatabase;

    public OpenGLDisplay(OdDbDatabase odDbDatabase) {
        this.odDbDatabase = odDbDatabase;
    }

    /**
     * Queues work in every view of the database, to run right before its next display.
     */
    public void beforeUpdateOdGsDevice(BiConsumer<JOdaSceneViewPanel, OpenGLEventHandler> update) {
        // Only views registered now get the work, once each, on their own next display; a view
        // registered later gets none.
        OpenGLPainted.getOpenGLPainted(odDbDatabase)
                .forEach(painted -> painted.getOpenGLEventHandler().updateBeforeDisplay(update));
    }

    public void display() {
        // Runs the queued work by displaying every view of the database.
        OpenGLPainted.display(odDbDatabase);
    }
}
