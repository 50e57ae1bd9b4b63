/*
 * Snaps the cursor to a square grid whose spacing comes from GridSnapOptions, and draws part of
 * that grid around the last unlocked snap position. snapKeyPoint binds the panel, which moves the
 * single click listener between canvases and resets lock and centre. It then rounds x and y to the
 * nearest grid step and, if enabled, shifts the grid so that it passes through the panel's
 * tentative point. A non-right click locks the point, so getSnappedWorldCoordinate returns it and
 * the drawn grid stops following the cursor; a right click unlocks it. paint draws crosses in
 * model units for 2D views, or converts them world-to-view for ODA views.
 */
package de.daldavik.infocable.geom.app.view.controller.snappoints;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.tentativ.Tentativ;
import de.daldavik.cafm.geom.app.view.monitor.tentativ.TentativSupport;
import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPoint;
import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPointType;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.geom.app.view.controller.snappoints.options.GridSnapOptions;

import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

/**
 * KeyPoint Grid Punkt Allplan.
 */
public class GridSnapPoint implements SnapPoint {

    /** true wenn der Punkt gesnappt ist. */
    private boolean locked;

    /** Für Mouse Event */
    private MouseListener mouseListener;

    /**
     * Panel the listener is attached to; it is replaced only through setJSceneViewPanel so that
     * the listener moves with it.
     */
    private JSceneViewPanel<?,?> jSceneViewPanel;

    /**
     * Last result of snapKeyPoint, updated on every call whether locked or not.
     */
    private Point3d snappedModelCoordinate;
    /**
     * Centre of the drawn grid; it follows the snapped point only while unlocked and is null
     * before the first snap or after a panel change.
     */
    private Point3d modelGridCenter;

    /** Kontrollpanel für Einstellungen */
    private  JComponent optionPanel;

    /**
     * @return optionPäne mit SnapOptions
     *
     */
    @Override
    public JComponent getOptionPanel() {

        // The pane comes from the shared GridSnapOptions singleton and is cached here on first
        // request.
        if(Objects.isNull(this.optionPanel)) {
            this.optionPanel = GridSnapOptions.getInstance().getPane();
        }
        return this.optionPanel;
    }

    /**
     * @return snapPointType grid
     *
     */
    @Override
    public SnapPointType getSnapPointType() {
        return SnapPointType.Grid;
    }

    /**
     *
     * @return Name aus den GridSnapOptions
     *
     */
    @Override
    public String getName() {
        return GridSnapOptions.getInstance().getName();
    }

    @Override
    public Icon getIcon() {
        return GridSnapOptions.getInstance().getIcon();
    }

    /**
     *
     * @param jSceneViewPanel see {@link JSceneViewPanel}
     * @param modelPoint3d Cursorposition in model Koordinaten
     * @return auf das Gitter gesnappte model Koordinate
     */
    @Override
    public Point3d snapKeyPoint(JSceneViewPanel<?,?> jSceneViewPanel, Point3d modelPoint3d) {

        // Must run first, because a panel change resets locked, which the centre update below
        // depends on.
        this.setJSceneViewPanel(jSceneViewPanel);

        // Each axis is rounded independently to the nearest multiple of the tolerance; z passes
        // through unchanged.
        this.snappedModelCoordinate = new Point3d(this.snapModelGridCoordinate(modelPoint3d.getX()),
                                                this.snapModelGridCoordinate(modelPoint3d.getY()),
                                                modelPoint3d.getZ());

        if(GridSnapOptions.getInstance().isUseTentativ() && this.jSceneViewPanel instanceof TentativSupport) {
            Tentativ tentativ = ((TentativSupport)this.jSceneViewPanel).getTentativ();
            Point3d tentativCoordinate = tentativ.getCoordinate();
            // dx and dy count the whole grid steps nearest the tentative point, so tentativ minus
            // step times tolerance is its remainder from the grid. With tolerance 0.5 and
            // tentative x 1.2, dx is 2 and the offset is 0.2.
            double dx = Math.round(tentativCoordinate.getX() / this.getModelTolerance());
            double dy = Math.round(tentativCoordinate.getY() / this.getModelTolerance());

            // The remainder is added to the already rounded value, so with the numbers above a
            // rounded x of 3.0 becomes 3.2.
            this.snappedModelCoordinate.setX(this.snappedModelCoordinate.getX() + tentativCoordinate.getX() - (dx * this.getModelTolerance()));
            this.snappedModelCoordinate.setY(this.snappedModelCoordinate.getY() + tentativCoordinate.getY() - (dy * this.getModelTolerance()));
        }

        // While locked, the grid drawing stays centred where the lock happened.
        if(!this.isLocked()) {
            this.modelGridCenter = new Point3d(this.snappedModelCoordinate);
        }

        return this.snappedModelCoordinate;
    }

    /**
     * Get snapped model coordinate.
     * @return snapped model coordinate of mouse click when locked. Otherwise null.
     */
    @Override
    public Point3d getSnappedWorldCoordinate() {

        return this.isLocked()
            ? this.snappedModelCoordinate
            : null;
    }

    /**
     * Get lock state of snap point.
     * @return true when snapped. Otherwise false.
     */
    @Override
    public boolean isLocked() {
        return this.locked;
    }


    private void setJSceneViewPanel(JSceneViewPanel<?,?> newJSceneViewPanel) {

        // Only a real panel change moves the listener and discards the old lock and grid centre;
        // repeated calls with the same panel keep the state.
        if(!Objects.equals(this.jSceneViewPanel, newJSceneViewPanel)) {

            // The lazily created listener is a single instance, so the one added earlier is the
            // one removed here.
            Optional.ofNullable(this.jSceneViewPanel).ifPresent(view -> view.getCanvas().removeMouseListener(this.getMouseListener()));

            this.jSceneViewPanel = newJSceneViewPanel;

            this.modelGridCenter = null;
            this.locked = false;

            Optional.ofNullable(this.jSceneViewPanel).ifPresent(view -> view.getCanvas().addMouseListener(this.getMouseListener()));
        }
    }

    /**
     * Getter MouseListener
     * @return mouseListener
     */
    @Override
    public MouseListener getMouseListener() {

        if(Objects.isNull(this.mouseListener)) {
            this.mouseListener = new MouseAdapter() {

                /** {@inheritDoc} */
                @Override
                public void mouseClicked(MouseEvent evt) {
                    // Any left or middle click locks; a right click releases the lock.
                    GridSnapPoint.this.locked = !SwingUtilities.isRightMouseButton(evt);
                }
            };
        }

        return this.mouseListener;
    }

    @Override
    public void paint(Graphics2D graphics2D) {

        // Nothing is drawn until snapKeyPoint has set a grid centre.
        if(Objects.nonNull(this.getGridCenter()) && Objects.nonNull(this.getModelTolerance())) {

            if(this.jSceneViewPanel instanceof J2DView) {

                // Draws on a copy so the colour and stroke set in paint2D do not stay on the
                // caller's graphics; panels of any other type draw nothing.
                this.paint2D((Graphics2D)graphics2D.create());

            } else if(this.jSceneViewPanel instanceof JOdaSceneViewPanel) {
                this.odaPaint((JOdaSceneViewPanel<?,?>) this.jSceneViewPanel, graphics2D);
            }
        }
    }

    /**
     * Paint SnapAreaPaintable.
     * @param graphics2D graphics to paint on
     */
    private void paint2D(Graphics2D graphics2D) {

        double scale = 1;
        Object keyJ2dViewZoom = graphics2D.getRenderingHint(J2DView.KEY_J2DVIEW_ZOOM);

        // Without the zoom hint the scale stays 1.
        if(keyJ2dViewZoom != null) {
            scale = (double)keyJ2dViewZoom;
        }

        // Half length of each cross in model units, divided by the zoom; at zoom 2 it is 2.
        double l = 4 / scale; //todo Size pixel

        graphics2D.setColor(SceneViewConstants.CURSOR_TOLERANCE_COLOR);
        graphics2D.setStroke(SceneViewConstants.CURSOR_BASIC_STROKE);

        // Loops run from -5 to 4, giving 10 by 10 crosses with five steps on the negative side and
        // four on the positive side.
        for (int dy = -5; dy < 5; dy++) {
            for (int dx = -5; dx < 5; dx++) {

                double x = this.getGridCenter().getX() + dx * this.getModelTolerance();
                double y = this.getGridCenter().getY() + dy * this.getModelTolerance();
                graphics2D.draw(new Line2D.Double(x - l, y, x + l, y));
                graphics2D.draw(new Line2D.Double(x, y - l, x, y + l));
            }
        }
    }

    /**
     *
     * @param jOdaSceneViewPanel
     * @param graphics2D
     */
    private void odaPaint(JOdaSceneViewPanel<?,?> jOdaSceneViewPanel, Graphics2D graphics2D) {

        // Unlike paint2D, the cross size scales with the grid spacing: a fifth of a step on each
        // side.
        double toleranceM = this.getModelTolerance();
        double l = toleranceM / 5; //todo Size pixel

        graphics2D.setColor(SceneViewConstants.CURSOR_TOLERANCE_COLOR);
        graphics2D.setStroke(SceneViewConstants.CURSOR_BASIC_STROKE);

        // From -4 to 4, giving 9 by 9 crosses placed symmetrically around the centre, all at the
        // centre's height.
        for (int dy = -4; dy < 5; dy++) {
            for (int dx = -4; dx < 5; dx++) {

                double x = this.getGridCenter().getX() + dx * toleranceM;
                double y = this.getGridCenter().getY() + dy * toleranceM;
                double z = this.getGridCenter().getZ();

                this.odaDrawLineOnScreen(jOdaSceneViewPanel, new Point3d(x - l, y, z), new Point3d(x + l, y, z), graphics2D);
                this.odaDrawLineOnScreen(jOdaSceneViewPanel, new Point3d(x, y - l, z), new Point3d(x, y + l, z), graphics2D);
            }
        }
    }

    /**
     * Wird für die Darstellung von Snapkommando benötigt.
     * @param jOdaSceneViewPanel
     * @param p0
     * @param p1
     * @param graphics2D zu zeichnender Graph
     */
    private void odaDrawLineOnScreen(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, Point3d p0, Point3d p1, Graphics2D graphics2D) {

        // Both ends are projected separately, so the lines follow the view's projection and the
        // graphics stays in view coordinates.
        Point2D pp0 = jOdaSceneViewPanel.cnvWorldToView(p0);
        Point2D pp1 = jOdaSceneViewPanel.cnvWorldToView(p1);

        graphics2D.draw(new Line2D.Double(pp0, pp1));
    }


    /**
     * Rounds the magnitude and restores the sign, so negative values round the same way as
     * positive ones.
     */
    private double snapModelGridCoordinate(double modelCoordinate) {

        if(Objects.nonNull(this.getModelTolerance())) {

            double neg = modelCoordinate < 0
                    ? -1
                    : 1;

            double rest = Math.abs(modelCoordinate) % this.getModelTolerance();
            double add = 0;
            // Only a remainder strictly above half rounds away from zero: with tolerance 0.5, 1.3
            // gives 1.5 and -1.3 gives -1.5, but 1.25 gives 1.0.
            if (rest > this.getModelTolerance() / 2) {
                add = this.getModelTolerance();
            }
            return (Math.abs(modelCoordinate) - rest + add) * neg;

        } else {
            return modelCoordinate;
        }
    }



    public Point3d getGridCenter() {
        return this.modelGridCenter;
    }

    /**
     * The spacing option is in millimetres; 2D views multiply it by 100, so 5 becomes 500 model
     * units, while other views use the metre conversion constant.
     */
    public double getModelTolerance() {

        if (this.jSceneViewPanel instanceof J2DView) {
            return GridSnapOptions.getInstance().getToleranceMM() * 100;
        } else {
            return GridSnapOptions.getInstance().getToleranceMM() * SceneViewConstants.SCALE_MILLI_TO_METER;
        }
    }

    /**
     * Get pick tolerance in Pixel.
     * @param jSceneViewPanel see {@link JSceneViewPanel}
     * @return pick tolerance in pixel.
     */
    @Override
    public int getPickTolerancePx(JSceneViewPanel<?, ?> jSceneViewPanel) {
        // Converted by the given panel, which may differ from the bound one.
        double toleranceMM = GridSnapOptions.getInstance().getToleranceMM();
        return jSceneViewPanel.cnvMillimeterToPixel(toleranceMM);
    }
}
