package de.daldavik.cafm.geom.j2d.view.picking;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DModel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.core.util.function.ProxyFunction;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import javax.vecmath.Point3d;

/**
 * Picks the nodes of a Java2D scene at a world point. A square of the pick tolerance around the
 * point is tested against the visible nodes that are pickable (or that {@link #filterExceptions()}
 * lets through); the most specific come first: nodes deeper in the scene graph before those less
 * deep (nested nodes before their parents, a frame round a drawing after what it frames), and
 * of nodes as deep, those painted later before those painted earlier. Each hit is replaced by its
 * proxy ({@link #getProxyFunction()}).
 */
public class J2DPicking {

    /** The pick tolerance in pixels when none is set. */
    public static final double DEFAULT_PIXEL_TOLERANCE = 6.0;

    private J2DNode pickRootNode;
    /**
     * Default mode when none is set.
     */
    private J2DPickMode pickMode = J2DPickMode.GEOMETRY;
    /**
     * null means the pick mode's test is used.
     */
    private PickTest2D pickTest;
    /**
     * 0 or less means DEFAULT_PIXEL_TOLERANCE pixels converted by the view scale.
     */
    private double pickModelTolerance;
    private ProxyFunction<J2DNode> proxyFunction = node -> node;

    /**
     * @param pickRootNode the root of the nodes to pick; null for the scene root of the view
     */
    public J2DPicking(J2DNode pickRootNode) {
        this.pickRootNode = pickRootNode;
    }

    public void setPickRootNode(J2DNode pickRootNode) {
        this.pickRootNode = pickRootNode;
    }

    public J2DNode getPickRootNode() {
        return pickRootNode;
    }

    public void setPickMode(J2DPickMode pickMode) {
        this.pickMode = Objects.requireNonNull(pickMode);
    }

    public J2DPickMode getPickMode() {
        return pickMode;
    }

    /**
     * @param pickTest the test replacing the one of the pick mode; null for the pick mode's test
     */
    public void setPickTest(PickTest2D pickTest) {
        this.pickTest = pickTest;
    }

    public PickTest2D getPickTest() {
        return pickTest != null ? pickTest : pickMode.getPickTest();
    }

    /**
     * @param tolerance the side of the pick square in world units; 0 for a few pixels of the view
     */
    public void setPickModelTolerance(double tolerance) {
        this.pickModelTolerance = tolerance;
    }

    public double getPickModelTolerance() {
        return pickModelTolerance;
    }

    public ProxyFunction<J2DNode> getProxyFunction() {
        return proxyFunction;
    }

    public void setProxyFunction(ProxyFunction<J2DNode> proxyFunction) {
        // null restores the identity, so the picking never meets a null function.
        this.proxyFunction = proxyFunction == null ? node -> node : proxyFunction;
    }

    /**
     * @return the nodes that are tested even when they are not pickable
     */
    protected Predicate<J2DNode> filterExceptions() {
        return node -> false;
    }

    /**
     * @return the nodes hit at the world point, most specific first
     */
    public List<J2DNode> pickAtPoint(J2DView j2DView, Point3d worldPoint) {
        // A model tolerance above 0 wins; otherwise 6 pixels over the scale, e.g. scale 2 gives 3
        // world units. Without a view, or with a scale of 0 or less, scale 1 is taken, giving 6
        // world units.
        double tolerance = pickModelTolerance > 0 ? pickModelTolerance
                : DEFAULT_PIXEL_TOLERANCE / (j2DView == null || j2DView.getScale() <= 0 ? 1.0 : j2DView.getScale());
        // Square centred on the point: tolerance 3 at (10,10) spans 8.5 to 11.5 on both axes.
        Rectangle2D rectangle = new Rectangle2D.Double(worldPoint.x - tolerance / 2, worldPoint.y - tolerance / 2,
                tolerance, tolerance);
        // Insertion order keeps the order of the walk, which the depth sort leaves alone for nodes
        // as deep.
        Map<J2DNode, Integer> picked = new LinkedHashMap<>();
        J2DNode root = getRoot(j2DView);
        // Without a root the result is an empty list, not null.
        if (root != null) {
            pick(root, 0, rectangle, getPickTest(), picked);
        }
        return sortByDepth(picked);
    }

    /**
     * @return the nodes whose pick shapes (else bounds) lie inside the fence (world coordinates),
     *         most specific first; what a node holds besides its shapes, such as its texts, may
     *         leave the fence
     */
    public List<J2DNode> pickInFence(J2DView j2DView, Rectangle2D fence) {
        Map<J2DNode, Integer> picked = new LinkedHashMap<>();
        J2DNode root = getRoot(j2DView);
        if (root != null) {
            pick(root, 0, fence, (node, rectangle) -> {
                // The union of the shapes' bounds must lie inside; a node without shapes falls
                // back to its own bounds.
                Rectangle2D bounds = PickTest2D.getWorldShapes(node).stream().map(Shape::getBounds2D)
                        .reduce(Rectangle2D::createUnion).orElseGet(() -> node.getBounds2D(false));
                // Two opposite corners inside the fence put the whole rectangle inside it.
                return bounds != null && rectangle.contains(bounds.getMinX(), bounds.getMinY())
                        && rectangle.contains(bounds.getMaxX(), bounds.getMaxY());
            }, picked);
        }
        return sortByDepth(picked);
    }

    /**
     * @return the nodes, deepest first; nodes as deep keep their order
     */
    private static List<J2DNode> sortByDepth(Map<J2DNode, Integer> picked) {
        List<J2DNode> nodes = new ArrayList<>(picked.keySet());
        // List.sort is stable, so nodes of equal depth keep the walk order, later painted first.
        nodes.sort(Comparator.comparing((J2DNode node) -> picked.get(node)).reversed());
        return nodes;
    }

    private J2DNode getRoot(J2DView j2DView) {
        // An explicit root wins over the view's scene root.
        if (pickRootNode != null) {
            return pickRootNode;
        }
        J2DModel model = j2DView == null ? null : j2DView.getSceneModel();
        return model == null ? null : model.getSceneRoot();
    }

    private void pick(J2DNode node, int depth, Rectangle2D rectangle, PickTest2D test, Map<J2DNode, Integer> picked) {
        // An invisible node hides its whole subtree; nothing below it is tested.
        if (!node.isVisible()) {
            return;
        }
        if (node instanceof J2DGroup) {
            J2DNode[] children = node.getSceneGraphChildren();
            // Children are walked last to first, so later children are recorded before earlier
            // ones.
            for (int i = children.length - 1; i >= 0; i--) {
                pick(children[i], depth + 1, rectangle, test, picked);
            }
        }
        // A node that is not a candidate is still descended into; only the node itself is skipped.
        boolean candidate = (node instanceof Pickable2D && ((Pickable2D) node).isPickable())
                || filterExceptions().test(node);
        if (candidate && test.pickTest(node, rectangle)) {
            // The proxy replaces the hit; a null proxy drops it.
            J2DNode proxy = getProxyFunction().apply(node);
            if (proxy != null) {
                // The first depth recorded stays; children are walked before their parent, so a
                // child at depth 3 proxied to its parent keeps depth 3.
                picked.putIfAbsent(proxy, depth);
            }
        }
    }
}
