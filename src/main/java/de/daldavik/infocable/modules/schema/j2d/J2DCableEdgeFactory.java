/*
 * Builds the drawn labels for cable edges in a grid layout, in two phases. First, initalize
 * measures the label groups for both sides of an edge and reserves an edge label of the same size,
 * so the layout leaves room for them. Later, createEdge builds the drawn edge and, once the layout
 * has filled in the edge's point chain, places new copies of those groups beside its first and/or
 * last segment. Subclasses supply the pre-labels, one transform group per pre-label and the
 * stacker that arranges them. The geometry fields are shared by both phases.
 */
package de.daldavik.infocable.modules.schema.j2d;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.j2d.model.schema.PreLabel;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.cafm.geom.j2d.util.J2DStacking;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;
import de.daldavik.infocable.geom.j2d.view.schema.DefaultSvgIconHandler;
import de.daldavik.infocable.geom.j2d.view.schema.SvgIconHandler;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.DoubleColumnLayoutPreparator;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SideLabel;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;
import de.daldavik.infocable.modules.signalpath.model.NodeInstance;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

public abstract class J2DCableEdgeFactory<T extends NodeInstance, E extends CableEdge<T>> implements
        DoubleColumnLayoutPreparator.EdgeFactory {

    /**
     * Used by createNodeLabel to fetch the icon image.
     */
    protected SvgIconHandler iconHandler = DefaultSvgIconHandler.getInstance();

    /**
     * Chooses which bounds dimension runs along the edge and which across it, the node label
     * angle, and the stacker directions.
     */
    private boolean horizontal;
    /**
     * Lower bound on the reserved label length along the edge; createLabel applies it in layout
     * units, without scaling.
     */
    private double minLength = 0.0d;
    /**
     * Gap between the node end of a segment and its labels; multiplied by the scale when placing,
     * and halved as line stacker spacing.
     */
    private double nodeDist = 20d;
    /**
     * Sideways gap between the edge line and its labels.
     */
    private double edgeDist = 1d;

    public J2DCableEdgeFactory(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public double getMinLength() {
        return minLength;
    }

    public void setMinLength(double minLength) {
        this.minLength = minLength;
    }

    public double getNodeDist() {
        return nodeDist;
    }

    public double getEdgeDist() {
        return edgeDist;
    }

    public void setNodeDist(double nodeDist) {
        this.nodeDist = nodeDist;
    }

    public void setEdgeDist(double edgeDist) {
        this.edgeDist = edgeDist;
    }

    abstract protected List<PreLabel<?>> createPreLabel(CableEdge<?> edge, boolean rightDown, double scale);

    abstract protected J2DTransformGroup createTransformGroup(PreLabel<?> preLabel, CableEdge<?> edge, boolean rightDown, double scale);

    abstract protected J2DStacking.Stacker getStacker(boolean rightDown, boolean start, double scale);

    /**
     * Both sides are measured with start=true, matching what addGroups later builds for either
     * end.
     */
    @Override
    public void initalize(LGraph.LEdge edge, DoubleColumnLayoutPreparator.EdgeLabelFactory factory, double scale) {
        // Assumes the layout edge carries a CableEdge as its data; any other data type throws
        // ClassCastException.
        CableEdge<?> cEdge = (CableEdge<?>) edge.getData();
        LGraph.LEdgeLabel leftLabel = createLabel(getLabelTransformGroup(cEdge, false, true, scale));
        LGraph.LEdgeLabel rightLabel = createLabel(getLabelTransformGroup(cEdge, true, true, scale));
        edge.setEdgeLabel(factory.createEdgeLabel(edge, leftLabel, rightLabel));
    }

    public J2DCableEdge<T, E> createEdge(LGraph.LEdge edge, Color lineColor) {
        J2DCableEdge<T, E> j2dEdge = createJ2DPPVEdgeInstance(edge, lineColor);
        addLabel(edge, j2dEdge);
        return j2dEdge;
    }

    protected J2DCableEdge<T, E> createJ2DPPVEdgeInstance(LGraph.LEdge edge, Color lineColor) {
        return new J2DCableEdge(edge, lineColor);
    }

    /**
     * Runs only when the layout chose a SideLabel and produced a non-empty chain. It scales chain
     * points to drawing units in place, so each point object must be scaled exactly once.
     */
    @SuppressWarnings("unchecked")
    protected void addLabel(LGraph.LEdge edge, J2DCableEdge<T, E> j2dEdge) {
        if (edge.getEdgeLabel() instanceof SideLabel &&
                edge.getChain() != null && !edge.getChain().isEmpty()) {
            // Drawing units are 100 times the layout units; the same factor sizes the label groups
            // and the distance fields.
            final double scale = 100d;
            CableEdge<?> cEdge = (CableEdge<?>) edge.getData();
            SideLabel.LabelPosition side = ((SideLabel) edge.getEdgeLabel()).getLabelPosition();
            List<Point2D> chain = edge.getChain();
            Point2D start = chain.get(0);
            // Mutates the edge's own point objects, so the checks below compare identity to avoid
            // scaling a point twice.
            start.setLocation(start.getX() * scale, start.getY() * scale);
            Point2D end = chain.get(chain.size() - 1);
            end.setLocation(end.getX() * scale, end.getY() * scale);
            Point2D startNext = null;
            if (side.equals(SideLabel.LabelPosition.START) || side.equals(SideLabel.LabelPosition.START_END)) {
                Point2D next = null;
                // Takes the first point whose coordinates differ from the scaled start. For the
                // chain (1,2),(3,2),(3,5), start becomes (100,200), end becomes (300,500), and
                // next is (3,2), scaled to (300,200).
                for (Point2D p : chain) {
                    if (!p.equals(start)) {
                        next = p;
                        break;
                    }
                }
                if (Objects.nonNull(next)) {
                    // The end point object was already scaled above.
                    if (next != end) {
                        next.setLocation(next.getX() * scale, next.getY() * scale);
                    }
                    // Remembered so the END branch does not scale the same object again.
                    startNext = next;
                    addGroups(j2dEdge, cEdge, start, next, scale);
                }
            }
            if (side.equals(SideLabel.LabelPosition.END) || side.equals(SideLabel.LabelPosition.START_END)) {
                Point2D next = null;
                // Walks backward from the second-to-last point. In the example above, it finds
                // (300,200), which is startNext, so it is left as is.
                for (int i = chain.size() - 2; i > -1; i--) {
                    Point2D p = chain.get(i);
                    if (!p.equals(end)) {
                        next = p;
                        break;
                    }
                }
                if (Objects.nonNull(next)) {
                    if (next != start && next != startNext) {
                        next.setLocation(next.getX() * scale, next.getY() * scale);
                    }
                    addGroups(j2dEdge, cEdge, end, next, scale);
                }
            }
        }
    }

    protected J2DInstanceNodeLabel<?> createNodeLabel(PreLabel<?> preLabel, CableEdge<?> edge, double scale) {
        // Adapts the lambda to EdgeNodeLabel's constructor, which takes the object before the
        // origin.
        return createNodeLabel((origin, o, d, t, im, s) -> new EdgeNodeLabel(o, origin, d, t, im, s), preLabel, edge,
                scale);
    }

    protected J2DInstanceNodeLabel<?> createNodeLabel(J2DLayoutUtil.NodeLabelFactory factory,
                                                      PreLabel<?> preLabel, CableEdge<?> edge, double scale) {
        // Offsets the text past the tiny icon at the given scale; the label is built at the origin
        // and positioned later.
        double deltaX = J2DLayoutUtil.getDeltaX(J2DLayoutUtil.TINY_ICON.getSize(), scale);
        J2DInstanceNodeLabel<?> nl = J2DLayoutUtil.createEdgeLabel(factory, iconHandler, J2DLayoutUtil.TINY_ICON, edge.getCable().getCableInstance(),
                preLabel, new Point2D.Double(0d, 0d), deltaX, 0d, scale);
        // Vertical layouts turn the label a quarter turn so it runs along the edge.
        double angle = isHorizontal() ? 0d : Math.PI / 2d;
        nl.setAngle(angle);
        normalize(nl);
        return nl;
    }

    /**
     * Subtracts the bounds' top-left from the translation. For example, translation (10,0) with
     * bounds at (-5,3) becomes (15,-3). Null groups and null bounds are ignored.
     */
    protected void normalize(J2DTransformGroup j2DTransformGroup) {
        if (j2DTransformGroup != null) {
            Rectangle2D bounds = j2DTransformGroup.getBounds2D(false);
            if (bounds != null) {
                Point3d translation = new Point3d(j2DTransformGroup.getTranslation().getX() - bounds.getX(),
                        j2DTransformGroup.getTranslation().getY() - bounds.getY(), 0d);
                j2DTransformGroup.setTranslation(translation);
            }
        }
    }

    /**
     * The marker is the chain endpoint and the helper its neighbouring point, which gives the
     * segment's direction. Horizontal: the left group goes below the line and the right group
     * above it. Vertical: the left group goes left of the line and the right group right of it.
     */
    private void addGroups(J2DGroup j2dEdge, CableEdge<?> cEdge, Point2D marker, Point2D helper, double scale) {
        // Builds fresh groups on each call, so START_END yields separate groups for each end.
        J2DTransformGroup leftGroup = getLabelTransformGroup(cEdge, false, true, scale);
        J2DTransformGroup rightGroup = getLabelTransformGroup(cEdge, true, true, scale);
        normalize(leftGroup);
        normalize(rightGroup);
        if (horizontal) {
            if (leftGroup != null) {
                addGroup(j2dEdge, leftGroup, new Point2D.Double(getTranslation(marker,
                        helper, true, nodeDist * scale, leftGroup.getBounds2D(false).getWidth()),
                        marker.getY() + edgeDist * scale));
            }
            if (rightGroup != null) {
                addGroup(j2dEdge, rightGroup, new Point2D.Double(getTranslation(marker,
                        helper, true, nodeDist * scale, rightGroup.getBounds2D(false).getWidth()),
                        marker.getY() - edgeDist * scale - rightGroup.getBounds2D(false).getHeight()));
            }
        } else {
            if (leftGroup != null) {
                addGroup(j2dEdge, leftGroup, new Point2D.Double(
                        marker.getX() - leftGroup.getBounds2D(false).getWidth() - edgeDist * scale,
                        getTranslation(marker, helper,
                                false, nodeDist * scale, leftGroup.getBounds2D(false).getHeight())));
            }
            if (rightGroup != null) {
                addGroup(j2dEdge, rightGroup, new Point2D.Double(
                        marker.getX() + edgeDist * scale,
                        getTranslation(marker, helper,
                                false, nodeDist * scale, rightGroup.getBounds2D(false).getHeight())));
            }
        }
    }

    /**
     * If the segment runs toward larger coordinates, the label starts dist past the marker;
     * otherwise it ends dist before it. Marker x=100, helper x=300, dist 2000 gives 2100. Marker
     * x=100, helper x=0, size 500 gives 100-2500 = -2400.
     */
    private double getTranslation(Point2D marker, Point2D helper, boolean horizontal, double dist, double size) {
        double tr = 0d;
        if (horizontal) {
            if (marker.getX() < helper.getX()) {
                tr = marker.getX() + dist;
            } else {
                tr = marker.getX() - (dist + size);
            }
        } else {
            if (marker.getY() < helper.getY()) {
                tr = marker.getY() + dist;
            } else {
                tr = marker.getY() - (dist + size);
            }
        }
        return tr;
    }

    /**
     * Adds the offset to the existing translation, so the shift set by normalize is kept.
     */
    protected void addGroup(J2DGroup parent, J2DTransformGroup childTransformGroup, Point2D translation) {
        Point3d oldTranslation = childTransformGroup.getTranslation();
        childTransformGroup.setTranslation(new Point3d(oldTranslation.getX() + translation.getX(),
                oldTranslation.getY() + translation.getY(), 0d));
        parent.addChild(childTransformGroup);
    }

    /**
     * The label's width is its extent across the edge and its height its extent along the edge.
     * Horizontal bounds of 40x12 with edgeDist 1, nodeDist 20 and minLength 0 give width 13 and
     * height 60. A null group gives (edgeDist, max(nodeDist, minLength)).
     */
    protected LGraph.LEdgeLabel createLabel(J2DTransformGroup grp) {
        double width = 0d, height = 0d;
        Rectangle2D bounds = grp != null ? grp.getBounds2D(false) : new Rectangle2D.Double();
        if (horizontal) {
            width = bounds.getHeight() + edgeDist;
            height = Math.max(bounds.getWidth() + nodeDist, minLength);
        } else {
            width = bounds.getWidth() + edgeDist;
            height = Math.max(bounds.getHeight() + nodeDist, minLength);
        }
        return new LGraph.Label(width, height);
    }

    /**
     * Creates a TransformGroup holding the stacked labels of one side of the edge,
     * or null if there are no labels.
     */
    protected J2DTransformGroup getLabelTransformGroup(CableEdge<?> edge, boolean rightDown, boolean start, double scale) {
        J2DTransformGroup grp = null;
        // Each pre-label becomes its own child group, which the stacker then lays out next to each
        // other.
        List<J2DTransformGroup> labels = createPreLabel(edge, rightDown, scale).stream()
                .map(l -> createTransformGroup(l, edge, rightDown, scale))
                .collect(Collectors.toList());
        J2DStacking.Stacker stacker = getStacker(rightDown, start, scale);
        // The stacker is called even when the list is empty; the group is only created if there
        // are labels.
        stacker.stack(labels);
        if (!labels.isEmpty()) {
            grp = new J2DTransformGroup();
            for (J2DTransformGroup l : labels) {
                grp.addChild(l);
            }
        }
        return grp;
    }

    /**
     * Stacks labels along the edge direction, spaced at half of nodeDist times the scale; start
     * picks header or footer orientation.
     */
    protected J2DStacking.Stacker getLineStacker(boolean start, double scale) {
        J2DStacking.StackDirection dir = isHorizontal() ? J2DStacking.StackDirection.HORIZONTAL : J2DStacking.StackDirection.VERTICAL;
        J2DStacking.StackOrder order = isHorizontal() ? J2DStacking.StackOrder.HEAD : J2DStacking.StackOrder.FOOT;
        J2DStacking.StackOrientation orientation = start ? J2DStacking.StackOrientation.HEADER : J2DStacking.StackOrientation.FOOTER;
        J2DStacking.Stacker stacker = new J2DStacking.Stacker(dir, order, orientation);
        stacker.setDist(getNodeDist() * 0.5*scale);
        return stacker;
    }

    /**
     * Stacks labels across the edge, spaced at edgeDist times the scale.
     */
    protected J2DStacking.Stacker getBlockStacker(boolean start, double scale) {
        J2DStacking.StackDirection dir = isHorizontal() ? J2DStacking.StackDirection.VERTICAL : J2DStacking.StackDirection.HORIZONTAL;
        J2DStacking.StackOrder order = J2DStacking.StackOrder.FOOT;
        J2DStacking.StackOrientation orientation = start ? J2DStacking.StackOrientation.HEADER : J2DStacking.StackOrientation.FOOTER;
        J2DStacking.Stacker stacker = new J2DStacking.Stacker(dir, order, orientation);
        stacker.setDist(getEdgeDist() * scale);
        return stacker;
    }

    /**
     * Node label with a settable reference point; nothing in this class sets or reads it.
     */
    public static class EdgeNodeLabel extends J2DInstanceNodeLabel<Object> {

        private Point2D referencePoint;

        public EdgeNodeLabel(Object object, Point3d origin, double deltaX, J2DTextShape textShape, Image image, double imgScale) {
            super(object, origin, deltaX, textShape, image, imgScale);
        }

        public Point2D getReferencePoint() {
            return referencePoint;
        }

        public void setReferencePoint(Point2D referencePoint) {
            this.referencePoint = referencePoint;
        }
    }
}
