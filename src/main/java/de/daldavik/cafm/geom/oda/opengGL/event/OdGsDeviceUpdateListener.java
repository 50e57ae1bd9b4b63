package de.daldavik.cafm.geom.oda.opengGL.event;

import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;

import java.util.EventListener;

/**
 * Is told before and after the graphics device of a view is updated (drawn).
 */
public interface OdGsDeviceUpdateListener extends EventListener {

    /**
     * Both callbacks are empty by default, so a listener implements only the one it needs.
     * OpenGLEventHandler calls them while it holds the database lock.
     */
    default void beforeUpdateOdGsDevice(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel,
            OpenGLEventHandler openGLEventHandler) {
    }

    default void afterUpdateOdGsDevice(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel,
            OpenGLEventHandler openGLEventHandler) {
    }
}
