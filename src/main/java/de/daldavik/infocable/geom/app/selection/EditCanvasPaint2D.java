/*
 * Callback for drawing on a scene view's 2D canvas at the mouse position in model coordinates,
 * with the current modifier flags.
 */
package de.daldavik.infocable.geom.app.selection;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;

import java.awt.Graphics2D;

import javax.vecmath.Point3d;

interface EditCanvasPaint2D {

    void paintOnCanvas(JSceneViewPanel<?, ?> jSceneViewPanel, Graphics2D graphics2D, Point3d modelCoordinates, int modifiersEx);

 }
