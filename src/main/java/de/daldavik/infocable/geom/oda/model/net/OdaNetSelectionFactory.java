/*
 * Selection factory for net views. Adding objects keeps the base behaviour. Removing objects runs
 * the base removal and then erases the same objects through the reference-erasing interface, and
 * any exception from either step is only logged.
 */
package de.daldavik.infocable.geom.oda.model.net;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.selection.OdaSelectionFactory;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.infocable.geom.app.options.database.net.wlan.DiagramHatchOption;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbReferenceEreaser;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.Collection;

/**
 * @see OpenGLPainted
 */ 
public class OdaNetSelectionFactory extends OdaSelectionFactory implements OdDbReferenceEreaser{

    @Override
    public void add(final OdDbDatabase odDbDatabase,
                    final OdaLayer odaLayer,
                    final Collection<SceneObject> sceneObjects) {
        super.add(odDbDatabase,
                odaLayer,
                sceneObjects);
    }

    @Override
    public void remove(final OdDbDatabase odDbDatabase,
                       final OdaLayer odaLayer,
                       final Collection<SceneObject> sceneObjects) {
        // Exceptions are logged and swallowed, so callers never see a failed removal. If the base
        // removal throws, the erase step is skipped.
        try {
            super.remove(odDbDatabase,
                    odaLayer,
                    sceneObjects);

            // Runs after the base removal, using the same database, layer and objects.
            erease(odDbDatabase, odaLayer, sceneObjects);
        } catch (Exception ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    /**
     * Only when the diagram hatch option is on, this marks the cached main-viewport geometry of
     * every OpenGL painted view on the database for invalidation.
     */
    private void setInvalidateMainViewCachedViewportGeometry(OdDbDatabase odDbDatabase) {
        if (DiagramHatchOption.getInstance().getValue()) {
            OpenGLPainted.getOpenGLPainted(odDbDatabase)
                    .forEach(openGLPainted -> openGLPainted.getOpenGLEventHandler().setInvalidateMainViewCachedViewportGeometry(true));
        }
    }



}
