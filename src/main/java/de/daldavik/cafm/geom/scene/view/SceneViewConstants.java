package de.daldavik.cafm.geom.scene.view;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.tentativ.TentativSupport;
import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPoint;
import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.ui.SnapPointTitledPane;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * Scales, cursor looks and pick tolerances of the scene views.
 */
public final class SceneViewConstants {

    /**
     * Multiply meters by this to get millimeters: 2.5 m gives 2500 mm.
     */
    public static final double SCALE_METER_TO_MILLI = 1000.0;
    public static final double SCALE_MILLI_TO_METER = 0.001;
    /**
     * Multiply millimeters by this to get kilometers: 2,500,000 mm gives 2.5 km.
     */
    public static final double SCALE_MILLI_TO_KILOMETER = 0.000001;

    /** The smallest diagonal (m) a fitted CAD model view shows. */
    public static final double MIN_ODA_MODEL_DIAGONAL_LENGTH = 2.0;

    public static final Stroke CURSOR_BASIC_STROKE = new BasicStroke(1f);
    public static final Color CURSOR_SNAPPED_COLOR = new Color(255, 140, 0);
    public static final Color CURSOR_TOLERANCE_COLOR = new Color(0, 160, 255);
    public static final Color PPV_COLOR = new Color(0, 150, 0);

    /** Pick tolerance in pixels when no snap point gives one. */
    public static final int DEFAULT_PIXEL_PICK_TOLERANCE = 8;

    private SceneViewConstants() {
    }

    /**
     * @return the snap point chosen by the user, if any
     */
    public static Optional<SnapPoint> getSnapPoint() {
        // The choice comes from the one shared snap point pane, so every view sees the same snap
        // point.
        return SnapPointTitledPane.getInstance().getSelectedSnapPoint();
    }

    /**
     * @return the pick tolerance in pixels: the one of the chosen snap point, else the default
     */
    public static int getPixelPickTolerance(JSceneViewPanel<?, ?> jSceneViewPanel) {
        // A snap point tolerance of zero or less falls back to the default of 8 pixels.
        return getSnapPoint()
                .map(snapPoint -> snapPoint.getPickTolerancePx(jSceneViewPanel))
                .filter(px -> px > 0)
                .orElse(DEFAULT_PIXEL_PICK_TOLERANCE);
    }

    /**
     * @return the pixel pick tolerance as a length in world units of the view
     */
    public static double getWorldPickTolerance(JSceneViewPanel<?, ?> jSceneViewPanel) {
        // One world unit along x is measured on screen from the origin. If (0,0,0) and (1,0,0)
        // land 20 px apart, a tolerance of 8 px gives 0.4 world units.
        Point2D p0 = jSceneViewPanel.cnvWorldToView(new Point3d(0, 0, 0));
        Point2D p1 = jSceneViewPanel.cnvWorldToView(new Point3d(1, 0, 0));
        double pixelsPerUnit = p0.distance(p1);
        // A zero, NaN or infinite scale gives no usable length. The negated test also catches NaN.
        // In that case the pixel count is returned unchanged.
        if (!(pixelsPerUnit > 0) || Double.isInfinite(pixelsPerUnit)) {
            return getPixelPickTolerance(jSceneViewPanel);
        }
        return getPixelPickTolerance(jSceneViewPanel) / pixelsPerUnit;
    }

    /**
     * @return true if the view has a tentative point set with precision
     */
    public static boolean isPrecision(JSceneViewPanel<?, ?> jSceneViewPanel) {
        // Each test guards the cast and call after it. A view without a tentative point never
        // counts as precise.
        return jSceneViewPanel instanceof TentativSupport
                && ((TentativSupport) jSceneViewPanel).getTentativ() != null
                && ((TentativSupport) jSceneViewPanel).getTentativ().isPrecision();
    }
}
