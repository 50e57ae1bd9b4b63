package de.daldavik.cafm.geom.scene.view.painter;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * A canvas paint listener for a fixed set of stages. While it paints, it knows the view and
 * graphics it paints on, so that subclasses can convert coordinates and read the canvas size.
 *
 * @param <T> type of the canvas stages of the view
 */
public abstract class AbstractCanvasPaintListener<T> implements CanvasPaintListener<T> {

    private final Collection<T> canvasTypes;
    /**
     * The field stays set after painting ends, so the helpers answer for the last view painted.
     */
    private JSceneViewPanel<?, ?> currentView;

    @SafeVarargs
    protected AbstractCanvasPaintListener(T... canvasTypes) {
        // Fixed at construction; getCanvasTypes returns this same unmodifiable list every time.
        this.canvasTypes = Collections.unmodifiableList(Arrays.asList(canvasTypes));
    }

    @Override
    public Collection<T> getCanvasTypes() {
        return canvasTypes;
    }

    /**
     * Remembers the view being painted; subclasses paint after calling this.
     */
    @Override
    public void paint2D(JSceneViewPanel<?, ?> jSceneViewPanel, T canvasType, Graphics2D graphics2D) {
        // Subclasses overriding this must call super first, or the helpers below use the previous
        // view or none.
        this.currentView = jSceneViewPanel;
    }

    protected Optional<JSceneViewPanel<?, ?>> getCurrentView() {
        return Optional.ofNullable(currentView);
    }

    /**
     * @return the point of the view showing the world point; (0,0) before the first paint
     */
    public Point2D cnvWorldToView(Point3d worldPoint) {
        // Before any paint there is no view, so the helpers give the point (0,0) and a width and
        // height of 0.
        return getCurrentView().map(view -> view.cnvWorldToView(worldPoint)).orElseGet(Point2D.Double::new);
    }

    public double getWidth() {
        return getCurrentView().map(view -> (double) view.getWidth()).orElse(0d);
    }

    public double getHeight() {
        return getCurrentView().map(view -> (double) view.getHeight()).orElse(0d);
    }

    /**
     * @return the footer text of printed views: the date of today
     */
    public String getFooter() {
        // The date comes from the system clock and default time zone, written as year-month-day
        // with dashes.
        return java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE);
    }
}
