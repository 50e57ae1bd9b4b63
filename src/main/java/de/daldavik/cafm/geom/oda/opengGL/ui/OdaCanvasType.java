package de.daldavik.cafm.geom.oda.opengGL.ui;

/**
 * The stages of an ODA view a canvas paint listener can paint at: on the OpenGL panel, after the
 * drawing.
 */
public enum OdaCanvasType {
    /**
     * The only stage; OpenGLJPanel.paintComponent calls the listeners that list it.
     */
    GLJPanel
}
