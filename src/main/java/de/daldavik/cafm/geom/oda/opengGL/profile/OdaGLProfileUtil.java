package de.daldavik.cafm.geom.oda.opengGL.profile;

import com.jogamp.opengl.GLException;
import com.jogamp.opengl.GLProfile;

import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;

import java.awt.GraphicsEnvironment;
import java.util.logging.Level;

/**
 * Checks that OpenGL can be used for the views.
 */
public final class OdaGLProfileUtil {

    private OdaGLProfileUtil() {
    }

    /**
     * @throws GLException without a display or without an OpenGL profile
     */
    public static void checkOpenGlProfile() {
        // Checked first, so a run without a display fails with this message.
        if (GraphicsEnvironment.isHeadless()) {
            throw new GLException("no display for OpenGL");
        }
        // Throws GLException itself if no OpenGL profile is available.
        GLProfile glProfile = GLProfile.getDefault();
        // Software rendering is only logged, not refused.
        if (!glProfile.isHardwareRasterizer()) {
            OpenGLPainted.LOG.log(Level.INFO, "OpenGL without hardware rasterizer: {0}", glProfile);
        }
    }
}
