package de.daldavik.cafm.geom.app.view;

import de.daldavik.cafm.geom.app.view.observer.JSceneViewPanelObserver;
import de.daldavik.cafm.geom.app.view.observer.ViewPanelEvent;
import de.daldavik.cafm.geom.app.view.observer.ViewPanelEventType;
import de.daldavik.cafm.geom.scene.entity.SceneEntity;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoader;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModel;
import de.daldavik.cafm.geom.scene.view.SceneView;
import de.daldavik.cafm.geom.scene.view.SceneViewDimension;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.ui.popup.support.PopupSupport;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.vecmath.Point3d;

/**
 * A Swing panel showing a scene. It registers with the {@link SceneViewObserver} when it is first
 * shown and leaves it on {@link #dispose()}; the {@link JSceneViewPanelObserver} hears when it is
 * hidden and disposed.
 *
 * @param <R> type of the scene root
 * @param <M> type of the scene model
 */
public abstract class JSceneViewPanel<R extends SceneObject, M extends SceneModel<?>> extends JPanel
        implements SceneView<R, M>, SceneEntity {

    private static final long serialVersionUID = 1L;

    private transient SceneSelectionModel sceneSelectionModel;
    private transient PopupSupport popupSupport;
    private boolean disposed;

    protected JSceneViewPanel() {
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                // Shown and Hidden follow Swing visibility only; Disposed is fired by dispose().
                JSceneViewPanelObserver.getInstance()
                        .fireViewPanelEvent(new ViewPanelEvent(JSceneViewPanel.this, ViewPanelEventType.Hidden));
            }

            @Override
            public void componentShown(ComponentEvent e) {
                JSceneViewPanelObserver.getInstance()
                        .fireViewPanelEvent(new ViewPanelEvent(JSceneViewPanel.this, ViewPanelEventType.Shown));
            }
        });
    }

    @Override
    public abstract Component getCanvas();

    /**
     * @return the user data of the scene root, or null
     */
    public Object getSceneRootData() {
        R root = getSceneRoot();
        return root == null ? null : root.getUserData();
    }

    /**
     * @return the loader filling the scene root
     */
    public abstract UserModelLoader<?> getUserModelLoader();

    /**
     * @return the point of the canvas showing the world point
     */
    public abstract Point2D cnvWorldToView(Point3d worldPoint3d);

    /**
     * @return the world point (on the plane z = 0) shown at the point of the canvas; views whose
     *         projection is not affine override this
     */
    public Point3d cnvViewToWorld(Point2D viewPoint) {
        // The projection is sampled at three points to build the affine map. For example, o =
        // (100, 200), x = (102, 200) and y = (100, 198) give scale 2 with y flipped, so view (104,
        // 196) maps back to world (2, 2).
        Point2D o = cnvWorldToView(new Point3d(0, 0, 0));
        Point2D x = cnvWorldToView(new Point3d(1, 0, 0));
        Point2D y = cnvWorldToView(new Point3d(0, 1, 0));
        AffineTransform worldToView = new AffineTransform(x.getX() - o.getX(), x.getY() - o.getY(),
                y.getX() - o.getX(), y.getY() - o.getY(), o.getX(), o.getY());
        try {
            Point2D world = worldToView.inverseTransform(viewPoint, null);
            return new Point3d(world.getX(), world.getY(), 0);
        } catch (NoninvertibleTransformException ex) {
            return new Point3d();
        }
    }

    /**
     * Shows the objects as large as the canvas allows.
     *
     * @param inflateBounds true to leave a margin around the objects
     */
    public abstract void fitSceneObjects(SceneObject[] sceneObjects, boolean inflateBounds);

    /**
     * @return the objects at the world point, most specific first; a view that cannot pick has none
     */
    public List<SceneObject> pickSceneObjectsAtPoint(Point3d worldPoint3d) {
        return Collections.emptyList();
    }

    /**
     * @return the objects inside the world rectangle; a view that cannot pick has none
     */
    public List<SceneObject> pickSceneObjectsInFence(Rectangle2D worldFence) {
        return Collections.emptyList();
    }

    @Override
    @SuppressWarnings("unchecked")
    public R getSceneRoot() {
        M sceneModel = getSceneModel();
        // The unchecked cast relies on the model's root being an R.
        return sceneModel == null ? null : (R) sceneModel.getSceneRoot();
    }

    @Override
    public SceneType getSceneType() {
        M sceneModel = getSceneModel();
        // Without a model the type is Default rather than null.
        return sceneModel == null ? SceneType.Default : sceneModel.getSceneType();
    }

    public SceneViewDimension getSceneViewDimension() {
        return SceneViewDimension.TwoDimensional;
    }

    @Override
    public SceneSelectionModel getSceneSelectionModel() {
        if (sceneSelectionModel == null) {
            // This is created once. The override must not return null, or the next line throws.
            sceneSelectionModel = createSceneSelectionModel();
            // Registered only here, once per model, so every selection change repaints the view.
            sceneSelectionModel.addChangeListener(e -> revalidateRepaint());
        }
        return sceneSelectionModel;
    }

    protected SceneSelectionModel createSceneSelectionModel() {
        return new SceneSelectionModel();
    }

    public PopupSupport getPopupSupport() {
        if (popupSupport == null) {
            // ScenePopupSupport reads the canvas at construction, so the canvas must exist before
            // the first call.
            popupSupport = createDefaultPopoupSupport();
        }
        return popupSupport;
    }

    /**
     * @return the popup support of the canvas; by default it offers the selected objects
     */
    protected PopupSupport createDefaultPopoupSupport() {
        return new ScenePopupSupport(this);
    }

    /**
     * @return the point on the screen showing the world point
     */
    public Point2D cnvWorldToScreen(Point3d worldPoint3d) {
        Point2D viewPoint = cnvWorldToView(worldPoint3d);
        Component canvas = getCanvas();
        // getLocationOnScreen throws while the canvas is not showing; the offset is then zero.
        Point origin = canvas.isShowing() ? canvas.getLocationOnScreen() : new Point();
        return new Point2D.Double(viewPoint.getX() + origin.getX(), viewPoint.getY() + origin.getY());
    }

    /**
     * @return the world point in millimeters; by default world units are millimeters
     */
    public Point3d cnvWorldToMillimeter(Point3d worldPoint3d) {
        return new Point3d(worldPoint3d);
    }

    /**
     * @return the number of screen pixels of a length in millimeters
     */
    public int cnvMillimeterToPixel(double millimeter) {
        // Headless toolkits throw on getScreenResolution, so 96 dpi is assumed. At 96 dpi, 10 mm
        // gives 10 * 96 / 25.4 = 37.8, rounded to 38 pixels.
        int dpi = java.awt.GraphicsEnvironment.isHeadless() ? 96 : Toolkit.getDefaultToolkit().getScreenResolution();
        return (int) Math.rint(millimeter * dpi / 25.4);
    }

    /**
     * Lays the view out again and repaints it.
     */
    public void revalidateRepaint() {
        revalidate();
        repaint();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // A disposed panel added to a hierarchy again does not register again.
        if (!disposed) {
            SceneViewObserver.getInstance().instantiated(this);
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Releases the view: it leaves the observers, and its selection is cleared.
     */
    public void dispose() {
        if (!disposed) {
            // The flag is set first, so a repeated call does nothing and addNotify during the
            // callbacks skips registration.
            disposed = true;
            // The selection is cleared before the observers hear of the disposal; this may create
            // the selection model just to clear it.
            getSceneSelectionModel().clearAll();
            SceneViewObserver.getInstance().disposed(this);
            JSceneViewPanelObserver.getInstance()
                    .fireViewPanelEvent(new ViewPanelEvent(this, ViewPanelEventType.Disposed));
        }
    }
}
