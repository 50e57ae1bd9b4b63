/*
 * A Swing panel that owns a scene model, a world-to-view transform built from zoom, rotation and
 * translation, and the paint listeners drawn around the model. Zoom, fit and centring all end in
 * moveWorldToView, which solves for the translation that puts a given world point under a given
 * pixel. A fit asked for while the panel has no size is kept and run on the next resize or paint.
 * Each paint copies the graphics, adds the view's rendering hints, applies the transform for the
 * model layers, and gives every listener its own copy. Picking turns a view point into a world
 * point, and the result drives tooltips and label highlighting.
 */
package de.daldavik.cafm.geom.j2d.view;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.event.awt.AwtEventListener;
import de.daldavik.cafm.geom.app.view.event.awt.AwtEventListenerSupport;
import de.daldavik.cafm.geom.app.view.event.handler.KeyViewControlRefresh;
import de.daldavik.cafm.geom.app.view.selection.config.GraphicOptions;
import de.daldavik.cafm.geom.j2d.export.Export;
import de.daldavik.cafm.geom.j2d.model.J2DModel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.J2DUserModelLoader;
import de.daldavik.cafm.geom.j2d.model.schema.J2DNodeLabel;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.j2d.view.event.MouseViewControlFit;
import de.daldavik.cafm.geom.j2d.view.event.MouseViewControlScale;
import de.daldavik.cafm.geom.j2d.view.event.MouseViewControlScaleRect;
import de.daldavik.cafm.geom.j2d.view.event.MouseViewControlTranslate;
import de.daldavik.cafm.geom.j2d.view.event.ViewControlMousePosition;
import de.daldavik.cafm.geom.j2d.view.event.ViewControlOrigin;
import de.daldavik.cafm.geom.j2d.view.event.ViewControlRuler;
import de.daldavik.cafm.geom.j2d.view.event.info.J2DSceneGraphInformation;
import de.daldavik.cafm.geom.j2d.view.painter.J2DCanvasType;
import de.daldavik.cafm.geom.j2d.view.picking.J2DPicking;
import de.daldavik.cafm.geom.j2d.view.rendering.StrokeRendering;
import de.daldavik.cafm.geom.j2d.view.rendering.StrokeRenderingOption;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.cafm.geom.scene.view.painter.CanvasPaintListener;
import de.daldavik.core.tooltip.Tooltip;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.vecmath.Point3d;

/**
 * A Swing view of a Java2D scene. World coordinates have their y axis up; the view shows them
 * with a zoom ({@link #getScale()}, pixels per world unit), a rotation and a translation (the
 * pixel at which the world origin lies).
 * <p>
 * Painting: paint listeners of {@link J2DCanvasType#VIEW_BACKGROUND}, then in world coordinates
 * {@link J2DCanvasType#MODEL_BACKGROUND}, the model, the highlighted and selected nodes and
 * {@link J2DCanvasType#MODEL_FOREGROUND}, and last {@link J2DCanvasType#VIEW_FOREGROUND}. The
 * graphics carry the view, its zoom and the stroke rendering as rendering hints.
 */
public class J2DView extends JSceneViewPanel<J2DNode, J2DModel> {

    private static final long serialVersionUID = 1L;

    /** The view painting; value: the {@link J2DView}. */
    public static final RenderingHints.Key KEY_J2DVIEW = new HintKey(101, "J2DView", J2DView.class);
    /** The zoom of the view painting; value: a {@link Double}, pixels per world unit. */
    public static final RenderingHints.Key KEY_J2DVIEW_ZOOM = new HintKey(102, "J2DView.zoom", Double.class);
    /** The scale of component symbols in a locality; value: a {@link Double}. */
    public static final RenderingHints.Key KEY_J2DVIEW_LOCALITY_COMPONENT_SCALE =
            new HintKey(103, "J2DView.localityComponentScale", Double.class);
    /** Whether line types are drawn; value: a {@link StrokeRendering}. */
    public static final RenderingHints.Key KEY_J2DVIEW_RENDER_STROKE =
            new HintKey(104, "J2DView.renderStroke", StrokeRendering.class);
    /** Whether areas are filled; value: a {@link Boolean}. */
    public static final RenderingHints.Key KEY_J2DVIEW_FILLING = new HintKey(105, "J2DView.filling", Boolean.class);
    /** The export painting; value: an {@link Export}. */
    public static final RenderingHints.Key KEY_GRAPHICS_EXPORTTYPE = new HintKey(106, "J2DView.export", Export.class);

    /**
     * Pixels left free on each side in getFittingRectangle; a 400x300 view gives the target
     * 10,10,380,280.
     */
    private static final double FIT_MARGIN = 10.0;
    /**
     * Share of the larger side added on each side by inflateBounds; 100x40 bounds get d = 5 and
     * become 110x50 around the same centre.
     */
    private static final double INFLATE = 0.05;

    /**
     * May be null; every reader in this class checks for null before using it.
     */
    private transient J2DModel sceneModel;
    /**
     * Created on first use by getUserModelLoader and then kept, so it stays bound to the root of
     * the model shown at that time.
     */
    private transient UserModelLoader<J2DNode> userModelLoader;
    private transient Tooltip<J2DNode> tooltip;
    /**
     * Created lazily by getAwtEventListenerSupport; the supplier it is given always yields true.
     */
    private transient AwtEventListenerSupport awtEventListenerSupport;
    /**
     * A copy-on-write list, so firePaint2D walks a snapshot and a listener may add or remove
     * listeners while painting without breaking the loop.
     */
    private final transient List<CanvasPaintListener<J2DCanvasType>> paintListeners = new CopyOnWriteArrayList<>();
    /**
     * Pixels per world unit; setScale and fitBounds only store positive finite values, and zoom
     * multiplies it by a positive finite factor.
     */
    private double scale = 1.0;
    private double rotation;
    /**
     * Replaced, never changed in place, by setTranslation; getTranslation hands out a new point.
     */
    private Point2D.Double translation = new Point2D.Double();
    /**
     * World bounds of a fit asked for while width or height was zero; applyPendingFit runs it once
     * the panel has a size, and fitBounds clears it.
     */
    private transient Rectangle2D pendingFit;

    /**
     * createDefaultModel and addAddDefaultAwtEventListeners run from this constructor, so an
     * override in a subclass runs before that subclass's own fields are initialised.
     */
    public J2DView() {
        setBackground(Color.WHITE);
        setFocusable(true);
        setOpaque(true);
        setSceneModel(createDefaultModel());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Takes the keyboard focus on any press so the key controls, such as refresh, get
                // their events.
                requestFocusInWindow();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a single left click toggles a label; the second click of a double click has
                // a count of 2 and is ignored.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1 && getSceneModel() != null) {
                    toggleLabelAt(e.getPoint());
                }
            }
        });
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // A fit asked for before the first layout is carried out here once the panel has a
                // size.
                applyPendingFit();
            }
        });
        addAddDefaultAwtEventListeners();
    }

    // ---------------- model ----------------

    /**
     * @return the model a new view shows
     */
    protected J2DModel createDefaultModel() {
        return new J2DModel(SceneType.Default);
    }

    @Override
    public J2DModel getSceneModel() {
        return sceneModel;
    }

    public void setSceneModel(J2DModel sceneModel) {
        // Old model and loader are left as they are; only layout and painting are refreshed.
        this.sceneModel = sceneModel;
        revalidateRepaint();
    }

    @Override
    public UserModelLoader<J2DNode> getUserModelLoader() {
        // The load listener is added once, when the loader is created, so loads do not stack
        // duplicate listeners.
        if (userModelLoader == null) {
            userModelLoader = getDefaultUserModelLoader();
            userModelLoader.addUserModelLoaderListener(new UserModelLoaderListener2D() {
                @Override
                public void afterModelLoad(J2DNode userModelData, UserModelLoaderListenerSupport<J2DNode> support) {
                    // Layout and repaint are queued on the Swing event thread, whatever thread
                    // reports that the load ended.
                    SwingUtilities.invokeLater(J2DView.this::revalidateRepaint);
                }
            });
        }
        return userModelLoader;
    }

    /**
     * @return the loader of a new view: it loads into the scene root
     */
    protected UserModelLoader<J2DNode> getDefaultUserModelLoader() {
        return new J2DUserModelLoader(getSceneModel().getSceneRoot());
    }

    @Override
    public Component getCanvas() {
        return this;
    }

    // ---------------- controls ----------------

    private AwtEventListenerSupport getAwtEventListenerSupport() {
        if (awtEventListenerSupport == null) {
            awtEventListenerSupport = new AwtEventListenerSupport(() -> true);
        }
        return awtEventListenerSupport;
    }

    /**
     * Adds the controls every view has: translate, zoom, zoom to a rectangle, fit, refresh, node
     * information, mouse position, origin and ruler.
     */
    protected void addAddDefaultAwtEventListeners() {
        addAwtEventListener(new MouseViewControlTranslate(this));
        addAwtEventListener(new MouseViewControlScale(this));
        addAwtEventListener(new MouseViewControlScaleRect(this));
        addAwtEventListener(new MouseViewControlFit(this));
        addAwtEventListener(createKeyViewControlRefresh());
        addAwtEventListener(new J2DSceneGraphInformation(this));
        addAwtEventListener(new ViewControlMousePosition(this));
        addAwtEventListener(new ViewControlOrigin(this));
        addAwtEventListener(new ViewControlRuler(this));
    }

    protected KeyViewControlRefresh createKeyViewControlRefresh() {
        return new KeyViewControlRefresh(this);
    }

    public void addAwtEventListener(AwtEventListener listener) {
        getAwtEventListenerSupport().addAwtEventListener(listener);
    }

    public void removeAwtEventListener(AwtEventListener listener) {
        getAwtEventListenerSupport().removeAwtEventListener(listener);
    }

    public AwtEventListener[] getAwtEventListeners() {
        return getAwtEventListenerSupport().getAwtEventListeners();
    }

    public void addPaintListener(CanvasPaintListener<J2DCanvasType> listener) {
        // Null and listeners already present are ignored, so each listener paints at most once per
        // canvas type; a repaint is done only when the list changed.
        if (listener != null && !paintListeners.contains(listener)) {
            paintListeners.add(listener);
            repaint();
        }
    }

    public void removePaintListener(CanvasPaintListener<J2DCanvasType> listener) {
        // remove returns false for a listener not in the list, which skips the needless repaint.
        if (paintListeners.remove(listener)) {
            repaint();
        }
    }

    public void setTooltip(Tooltip<J2DNode> tooltip) {
        this.tooltip = tooltip;
        if (tooltip != null) {
            // Swing asks getToolTipText only for components registered with the shared manager;
            // unregistering on null stops the requests.
            ToolTipManager.sharedInstance().registerComponent(this);
        } else {
            ToolTipManager.sharedInstance().unregisterComponent(this);
        }
    }

    public Tooltip<J2DNode> getTooltip() {
        return tooltip;
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        if (tooltip == null || getSceneModel() == null) {
            return super.getToolTipText(event);
        }
        // No pick tolerance is set here, unlike pickSceneObjectsAtPoint; the first picked node
        // with non-empty text decides, in the order the picking returns.
        List<J2DNode> picked = new J2DPicking(null).pickAtPoint(this, cnvViewToWorld(event.getPoint()));
        for (J2DNode node : picked) {
            String text = tooltip.getTooltipText(node);
            if (text != null && !text.isEmpty()) {
                // Wrapping in html lets Swing render markup and line breaks; text that already
                // starts with the tag is passed through unchanged.
                return text.startsWith("<html>") ? text : "<html>" + text + "</html>";
            }
        }
        // No text for any picked node means no tooltip at this point.
        return null;
    }

    // ---------------- transform ----------------

    /**
     * @return the zoom, pixels per world unit
     */
    public double getScale() {
        return scale;
    }

    /**
     * Sets the zoom, keeping the world point in the middle of the view where it is.
     */
    public void setScale(double newScale) {
        // Zero, negative, infinite, NaN and unchanged values are ignored. For a 400x300 view the
        // world point at pixel (200,150) is read under the old zoom and put back at that pixel
        // under the new one.
        if (newScale > 0 && Double.isFinite(newScale) && newScale != scale) {
            Point2D center = new Point2D.Double(getWidth() / 2.0, getHeight() / 2.0);
            Point3d world = cnvViewToWorld(center);
            this.scale = newScale;
            moveWorldToView(world, center);
            repaint();
        }
    }

    /**
     * Multiplies the zoom by a factor, keeping the world point under the view point where it is.
     */
    public void zoom(Point2D viewPoint, double factor) {
        // Doubling at pixel (50,50) keeps the world point under (50,50) while everything else
        // spreads away from it.
        if (factor > 0 && Double.isFinite(factor)) {
            Point3d world = cnvViewToWorld(viewPoint);
            this.scale *= factor;
            moveWorldToView(world, viewPoint);
            repaint();
        }
    }

    /**
     * @return the rotation of the world in radians
     */
    public double getRotation() {
        return rotation;
    }

    public void setRotation(double newRotation) {
        // No point is kept in place: the rotation turns the world about its origin, which stays at
        // the translation pixel.
        this.rotation = newRotation;
        repaint();
    }

    /**
     * @return the pixel at which the world origin lies
     */
    public Point3d getTranslation() {
        return new Point3d(translation.x, translation.y, 0);
    }

    /**
     * @param newTranslation the pixel at which the world origin lies
     * @return true if the translation changed
     */
    public boolean setTranslation(Point3d newTranslation) {
        // Only x and y are compared and stored; z is dropped, so a call changing only z returns
        // false and does not repaint.
        if (newTranslation.x != translation.x || newTranslation.y != translation.y) {
            translation = new Point2D.Double(newTranslation.x, newTranslation.y);
            repaint();
            return true;
        }
        return false;
    }

    /**
     * @return the transform from world coordinates to view coordinates
     */
    public AffineTransform getTransform() {
        // Translate, then scale with y negated, then rotate, so a world point is rotated first,
        // then scaled and flipped, then shifted. With scale 2, rotation 0 and translation
        // (100,200), world (10,5) maps to (120,190), so world y up becomes screen y down.
        AffineTransform tx = AffineTransform.getTranslateInstance(translation.x, translation.y);
        tx.scale(scale, -scale);
        tx.rotate(rotation);
        return tx;
    }

    private void moveWorldToView(Point3d world, Point2D viewPoint) {
        // The same transform without the translation gives the offset p of the world point from
        // the origin pixel; a translation of viewPoint - p therefore puts the world point exactly
        // on viewPoint.
        AffineTransform tx = AffineTransform.getScaleInstance(scale, -scale);
        tx.rotate(rotation);
        Point2D p = tx.transform(new Point2D.Double(world.x, world.y), null);
        setTranslation(new Point3d(viewPoint.getX() - p.getX(), viewPoint.getY() - p.getY(), 0));
    }

    /**
     * @return the depth (z) of the plane the view shows
     */
    public double getActiveDepth() {
        // The z of every point cnvViewToWorld returns, always 0 here.
        return 0.0;
    }

    public Point3d cnvViewToWorld(Point2D viewPoint) {
        try {
            // The inverse only fails when the transform collapses, and then the world origin at
            // the active depth is returned instead of throwing.
            Point2D world = getTransform().inverseTransform(viewPoint, null);
            return new Point3d(world.getX(), world.getY(), getActiveDepth());
        } catch (NoninvertibleTransformException ex) {
            return new Point3d(0, 0, getActiveDepth());
        }
    }

    @Override
    public Point2D cnvWorldToView(Point3d worldPoint3d) {
        // The z of the world point is ignored; the view shows a flat projection.
        return getTransform().transform(new Point2D.Double(worldPoint3d.x, worldPoint3d.y), null);
    }

    // ---------------- fit ----------------

    /**
     * Moves the view so that the world point lies in its middle.
     */
    public void center(Point3d worldPoint) {
        // Uses the current size, so with no size yet the world point lands at pixel (0,0).
        moveWorldToView(worldPoint, new Point2D.Double(getWidth() / 2.0, getHeight() / 2.0));
        repaint();
    }

    /**
     * Moves the view so that the middle of the world rectangle lies in its middle.
     */
    public void center(Rectangle2D worldRectangle) {
        // A null rectangle, for example from goTo with no node bounds, leaves the view as it is.
        if (worldRectangle != null) {
            center(new Point3d(worldRectangle.getCenterX(), worldRectangle.getCenterY(), 0));
        }
    }

    /**
     * Moves the view so that the middle of the nodes lies in its middle.
     */
    public void goTo(J2DNode... j2DNodes) {
        // The union begins with a copy of the first bounds found; null nodes and nodes without
        // bounds are skipped, and the zoom is not changed.
        Rectangle2D bounds = null;
        for (J2DNode node : j2DNodes) {
            Rectangle2D nodeBounds = node == null ? null : getNodeBoundsToFit(node);
            if (nodeBounds != null) {
                bounds = bounds == null ? (Rectangle2D) nodeBounds.clone() : bounds.createUnion(nodeBounds);
            }
        }
        center(bounds);
    }

    /**
     * @return the part of the view (pixels) a fitted model fills
     */
    protected Rectangle2D getFittingRectangle() {
        // Each side is at least 1 pixel, so a tiny or empty panel never gives a zero or negative
        // target.
        return new Rectangle2D.Double(FIT_MARGIN, FIT_MARGIN, Math.max(1.0, getWidth() - 2 * FIT_MARGIN),
                Math.max(1.0, getHeight() - 2 * FIT_MARGIN));
    }

    /**
     * @return the bounds widened by a margin; bounds without extent get the extent the view shows
     */
    protected Rectangle2D inflateBounds(Rectangle2D bounds) {
        double w = bounds.getWidth();
        double h = bounds.getHeight();
        // Both sides zero, a single point: the current view extent is used, so a fit keeps the
        // zoom about the same. A 400x300 view at zoom 2 gives 200x150 world units, and fitBounds
        // then picks min(380/200, 280/150), about 1.87.
        if (w <= 0 && h <= 0) {
            w = Math.max(1.0, getWidth()) / scale;
            h = Math.max(1.0, getHeight()) / scale;
        } else {
            // A line with one zero side is still widened on both sides: 100x0 gives d = 5 and
            // becomes 110x10.
            double d = Math.max(w, h) * INFLATE;
            w += 2 * d;
            h += 2 * d;
        }
        return new Rectangle2D.Double(bounds.getCenterX() - w / 2, bounds.getCenterY() - h / 2, w, h);
    }

    /**
     * @return the world bounds of a node used when fitting nodes
     */
    protected Rectangle2D getNodeBoundsToFit(J2DNode j2DNode) {
        // Subclasses may override this to fit with other bounds; goTo, fitJ2DNodes and
        // fitSceneObjects all go through it.
        return j2DNode.getBounds2D(false);
    }

    /**
     * Zooms and moves the view so that the world rectangle fills the fitting rectangle.
     */
    public void fitBounds(Rectangle2D worldBounds) {
        if (worldBounds == null) {
            return;
        }
        // Without a size no zoom can be derived, so a copy of the bounds is kept for
        // applyPendingFit to run later.
        if (getWidth() <= 0 || getHeight() <= 0) {
            pendingFit = (Rectangle2D) worldBounds.clone();
            return;
        }
        pendingFit = null;
        Rectangle2D target = getFittingRectangle();
        AffineTransform rotate = AffineTransform.getRotateInstance(rotation);
        // The world box is rotated first because the view is rotated; the axis-aligned box around
        // it is what must fit the target, and its position does not matter here.
        Rectangle2D rotated = rotate.createTransformedShape(worldBounds).getBounds2D();
        // A zero side gives infinity so the other side decides. With a 380x280 target and 100x50
        // world bounds at rotation 0, sx = 3.8 and sy = 5.6, so the zoom becomes 3.8.
        double sx = rotated.getWidth() > 0 ? target.getWidth() / rotated.getWidth() : Double.POSITIVE_INFINITY;
        double sy = rotated.getHeight() > 0 ? target.getHeight() / rotated.getHeight() : Double.POSITIVE_INFINITY;
        double newScale = Math.min(sx, sy);
        // Bounds with no extent at all leave the zoom unchanged, and the view is only centred.
        if (Double.isFinite(newScale) && newScale > 0) {
            this.scale = newScale;
        }
        // The margins are equal on each side, so the middle of the target is the middle of the
        // view.
        moveWorldToView(new Point3d(worldBounds.getCenterX(), worldBounds.getCenterY(), 0),
                new Point2D.Double(target.getCenterX(), target.getCenterY()));
        repaint();
    }

    private void applyPendingFit() {
        // fitBounds clears pendingFit before it works, so the stored fit runs only once.
        if (pendingFit != null && getWidth() > 0 && getHeight() > 0) {
            fitBounds(pendingFit);
        }
    }

    /**
     * Fits the view to the visible model.
     */
    public void fitView() {
        // A missing model, root or root bounds leaves the view unchanged; otherwise the bounds are
        // inflated first, leaving a margin.
        J2DNode root = getSceneModel() == null ? null : getSceneModel().getSceneRoot();
        Rectangle2D bounds = root == null ? null : root.getBounds2D(false);
        if (bounds != null) {
            fitBounds(inflateBounds(bounds));
        }
    }

    public void fitJ2DNodes(J2DNode[] j2DNodes) {
        Rectangle2D bounds = null;
        // Node bounds are copied into a new rectangle before add grows it, so the nodes' own
        // bounds are not changed.
        for (J2DNode node : j2DNodes) {
            Rectangle2D nodeBounds = node == null ? null : getNodeBoundsToFit(node);
            if (nodeBounds != null) {
                if (bounds == null) {
                    bounds = new Rectangle2D.Double();
                    bounds.setRect(nodeBounds);
                } else {
                    bounds.add(nodeBounds);
                }
            }
        }
        if (bounds != null) {
            fitBounds(inflateBounds(bounds));
        }
    }

    @Override
    public void fitSceneObjects(SceneObject[] sceneObjects, boolean inflateBounds) {
        Rectangle2D bounds = null;
        for (SceneObject sceneObject : sceneObjects) {
            // Scene objects that are not Java2D nodes have no bounds here and are skipped.
            if (sceneObject instanceof J2DNode) {
                Rectangle2D nodeBounds = getNodeBoundsToFit((J2DNode) sceneObject);
                if (nodeBounds != null) {
                    if (bounds == null) {
                        bounds = new Rectangle2D.Double();
                        bounds.setRect(nodeBounds);
                    } else {
                        bounds.add(nodeBounds);
                    }
                }
            }
        }
        if (bounds != null) {
            fitBounds(inflateBounds ? inflateBounds(bounds) : bounds);
        }
    }

    private void toggleLabelAt(Point2D viewPoint) {
        // The first picked label whose toggle reports a change ends the search; a repaint is only
        // done then.
        for (J2DNode node : new J2DPicking(null).pickAtPoint(this, cnvViewToWorld(viewPoint))) {
            if (node instanceof J2DNodeLabel && ((J2DNodeLabel) node).toggleHighLight()) {
                repaint();
                return;
            }
        }
    }

    @Override
    public List<SceneObject> pickSceneObjectsAtPoint(Point3d worldPoint3d) {
        J2DPicking picking = new J2DPicking(null);
        // The world pick tolerance is derived from this view, so picking follows the current zoom.
        picking.setPickModelTolerance(SceneViewConstants.getWorldPickTolerance(this));
        return new ArrayList<>(picking.pickAtPoint(this, worldPoint3d));
    }

    @Override
    public List<SceneObject> pickSceneObjectsInFence(Rectangle2D worldFence) {
        return new ArrayList<>(new J2DPicking(null).pickInFence(this, worldFence));
    }

    // ---------------- painting ----------------

    /**
     * @return the rendering hints the model is painted with
     */
    public Map<RenderingHints.Key, Object> getJ2DViewRenderingHints() {
        // Insertion order fixes the order in which paintComponent sets the hints. The zoom hint
        // holds the current scale, which J2DUtil.getZoom reads during painting.
        Map<RenderingHints.Key, Object> hints = new LinkedHashMap<>();
        hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        hints.put(KEY_J2DVIEW, this);
        hints.put(KEY_J2DVIEW_ZOOM, scale);
        hints.put(KEY_J2DVIEW_RENDER_STROKE, StrokeRenderingOption.getInstance().getStrokeRendering());
        return hints;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // A fit still waiting is done before painting, so the first paint after layout already
        // shows it.
        applyPendingFit();
        // Hints and transforms are set on a copy, so Swing's own graphics is unchanged when
        // painting ends.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            getJ2DViewRenderingHints().forEach(g2::setRenderingHint);
            firePaint2D(J2DCanvasType.VIEW_BACKGROUND, g2);
            paintModel(g2);
            firePaint2D(J2DCanvasType.VIEW_FOREGROUND, g2);
        } finally {
            g2.dispose();
        }
    }

    /**
     * Paints the model with its background and foreground.
     *
     * @param graphics2D a graphics in view coordinates
     */
    protected void paintModel(Graphics2D graphics2D) {
        Graphics2D world = (Graphics2D) graphics2D.create();
        try {
            // Everything in paintModel, including both model listener layers, is drawn in world
            // units.
            world.transform(getTransform());
            paintModelBackground(world);
            if (getSceneModel() != null) {
                getSceneModel().paint(world);
            }
            paintModelForeground(world);
        } finally {
            world.dispose();
        }
    }

    /**
     * @param graphics2D a graphics in world coordinates
     */
    protected void paintModelBackground(Graphics2D graphics2D) {
        firePaint2D(J2DCanvasType.MODEL_BACKGROUND, graphics2D);
    }

    /**
     * Paints the highlighted and the selected nodes and the model foreground listeners.
     *
     * @param graphics2D a graphics in world coordinates
     */
    protected void paintModelForeground(Graphics2D graphics2D) {
        // Highlights are painted before the selection, so a node that is both shows the selection
        // on top; the foreground listeners draw above both.
        getSceneSelectionModel().getHighlightedObjects().stream()
                .filter(J2DNode.class::isInstance).map(J2DNode.class::cast).toList()
                .forEach(node -> J2DUtil.paintWithAttributes(graphics2D, node, GraphicOptions.getHighlightAttributes2D()));
        getSceneSelectionModel().getSelectedObjects().stream()
                .filter(J2DNode.class::isInstance).map(J2DNode.class::cast).toList()
                .forEach(node -> J2DUtil.paintWithAttributes(graphics2D, node, GraphicOptions.getSelectionAttributes2D()));
        firePaint2D(J2DCanvasType.MODEL_FOREGROUND, graphics2D);
    }

    private void firePaint2D(J2DCanvasType canvasType, Graphics2D graphics2D) {
        for (CanvasPaintListener<J2DCanvasType> listener : paintListeners) {
            if (listener.getCanvasTypes().contains(canvasType)) {
                // Each listener gets its own copy of the graphics, so a changed color, stroke or
                // transform does not reach the next listener.
                Graphics2D g = (Graphics2D) graphics2D.create();
                try {
                    listener.paint2D(this, canvasType, g);
                } finally {
                    g.dispose();
                }
            }
        }
    }

    @Override
    public void dispose() {
        // A loader only gets interrupted while it is loading; a loader never created is left
        // alone.
        if (userModelLoader != null && userModelLoader.isLoading()) {
            userModelLoader.interrupt();
        }
        // Loops over the array the support returns, so removal inside the loop does not change
        // what is walked.
        for (AwtEventListener listener : getAwtEventListeners()) {
            removeAwtEventListener(listener);
        }
        // Clearing the listeners and tooltip before the parent dispose means no listener can be
        // called for this view again.
        paintListeners.clear();
        setTooltip(null);
        super.dispose();
    }

    private static final class HintKey extends RenderingHints.Key {
        private final String name;
        private final Class<?> valueClass;

        /**
         * The int tells these keys apart within this key class; each key defined in J2DView uses
         * its own value from 101 to 106.
         */
        private HintKey(int key, String name, Class<?> valueClass) {
            super(key);
            this.name = name;
            this.valueClass = valueClass;
        }

        @Override
        public boolean isCompatibleValue(Object value) {
            // A null value is accepted as well as any instance of the declared value class;
            // anything else fails the check.
            return value == null || valueClass.isInstance(value);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
