/*
 * Builds a J2D scene from an LGraph that a column layout has already placed. loadColumnLayout
 * turns every graph node, every edge that has a point chain and, for a BoundaryLGraph, every root
 * node into children of one group; subclasses supply the factories and colour scheme.
 * StandardLayoutLoader fixes those factories to a port width of 45, a node width, a flow direction
 * and an icon handler. It also uses the edge pass to place free-cable-end markers: the built edges
 * are grouped by port and cable, each edge's end segment at that port is taken, and one
 * stub-and-dot marker per group is rotated and offset from that segment geometry.
 */
package de.daldavik.infocable.modules.schema.j2d;

import de.daldavik.cafm.geom.j2d.model.FillShape;
import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DShape;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.cafm.math.Math2D;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.infocable.geom.j2d.view.schema.SvgIconHandler;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.schema.layout.AbstractColumnLayoutNode;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.GridGroups;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.BoundaryLGraph;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SidePortLNode;
import de.daldavik.infocable.modules.signalpath.db.methods.SignalPathDatabaseMethods;
import de.daldavik.infocable.modules.signalpath.model.Cable;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;
import de.daldavik.infocable.modules.signalpath.model.NodeInstance;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model.J2DPPVNode;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model.J2DRootNode;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model.J2DRootNodeFactory;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view.PPVLayoutViewOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.options.EdgeOptionsSingle;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

/**
 * The loader is intented for graphs that have been layouted by a column layout algorithm.
 */
public abstract class ColumnLayoutLoader<N extends NodeInstance, S extends CableEdge<N>,
        T extends AbstractColumnLayoutNode<N, S>> {
    protected abstract J2DNodeInstanceFactory<T> getNodeFactory();
    protected abstract J2DCableEdgeFactory<N,S> getEdgeFactory();
    protected abstract J2DRootNodeFactory getRootNodeFactory();
    protected abstract ColorSchemes.PPVColorScheme getPpvColorScheme();

    /**
     * Children are added in three passes: nodes, then edges, then root nodes. The streams are
     * lazy, so each factory is fetched when its stream is built, and the J2D objects are created
     * while forEach runs.
     */
    public void loadColumnLayout(J2DGroup root, LGraph graph) {
        createNodes(root, graph.getNodes()).forEach(n->root.addChild(n));
        createEdges(root, graph.getEdges()).forEach(e->root.addChild(e));
        // Root nodes exist only for a BoundaryLGraph whose root-node collection is non-null; other
        // graphs get nodes and edges only.
        if (graph instanceof BoundaryLGraph) {
            final Collection<GridGroups.RootNode> rootNodes =
                    ((BoundaryLGraph)graph).getRootNodes();
            if (rootNodes!=null) {
                createRootNodes(root, rootNodes).forEach(j2DNode -> {
                    root.addChild(j2DNode);
                });
            }
        }

    }

    protected Stream<J2DPPVNode<T>> createNodes(J2DGroup root, Collection<LNode> nodes) {
        J2DNodeInstanceFactory<T> nodeFactory = getNodeFactory();
        final ColorSchemes.PPVColorScheme colorScheme = getPpvColorScheme();
        // Every node must be a SidePortLNode whose data is a T, or the casts throw
        // ClassCastException; the node's clicked flag is passed through to the factory.
        return nodes.stream().map(n ->
                nodeFactory.createJ2DMultiSwgNode((SidePortLNode)n, colorScheme, ((T)n.getData()).isClicked()));
    }

    protected Stream<J2DCableEdge<N, S>> createEdges(J2DGroup root, Collection<LGraph.LEdge> edges) {
        J2DCableEdgeFactory<N, S> edgeFactory = getEdgeFactory();
        final Color color = getPpvColorScheme().getDarkLineColor();
        // Edges without a point chain are dropped here, so they produce no J2D edge at all.
        return edges.stream().
                filter(e -> e.getChain()!=null).
                map(e -> edgeFactory.createEdge(e, color));
    }

    protected Stream<J2DRootNode> createRootNodes(J2DGroup root, Collection<GridGroups.RootNode> rootNodes) {
        final J2DRootNodeFactory rootFact = getRootNodeFactory();
        return rootNodes.stream().map(rn -> rootFact.createJ2DRoodNode(rn));
    }

    public static abstract class StandardLayoutLoader<N extends NodeInstance, S extends CableEdge<N>,
            T extends AbstractColumnLayoutNode<N, S>>
            extends ColumnLayoutLoader<N,S,T> {

        /**
         * Port width in layout units. It is handed to both factories and also sizes the
         * free-cable-end marker (0.4 × 45 = 18 long) and its sideways offset (0.25 × 45 = 11.25).
         */
        public static final double PORT_WIDTH = 45.0;
        private final boolean horizontal;
        private final double nodeWidth;
        private final EdgeOptionsSingle.EdgeLabelOrientation orientation;
        private final SvgIconHandler iconHandler;

        public StandardLayoutLoader(boolean horizontal, double nodeWidth,
                                    EdgeOptionsSingle.EdgeLabelOrientation orientation,
                                    SvgIconHandler iconHandler) {
            this.horizontal = horizontal;
            this.orientation = orientation;
            this.nodeWidth = nodeWidth;
            this.iconHandler = iconHandler;
        }

        protected abstract Class<T> getNodeClass();
        public SvgIconHandler getIconHandler() {
            return iconHandler;
        }

        //returns whether horizontal flow of nodes or vertical flow
        //horizontal: node-image, small line, node-image...
        public boolean isHorizontal() {
            return horizontal;
        }

        public EdgeOptionsSingle.EdgeLabelOrientation getOrientation() {
            return orientation;
        }

        /**
         * The node-instance option is read from the shared PPVLayoutViewOptions singleton each
         * time a factory is requested, so a changed option takes effect on the next load.
         */
        protected J2DNodeInstanceFactory<T> getNodeFactory() {
            return J2DNodeInstanceFactory.getFactory(PPVLayoutViewOptions.getInstance().getNodeInstOption(),
                    iconHandler,
                    horizontal, PORT_WIDTH, nodeWidth, getNodeClass());
        }

        protected J2DRootNodeFactory getRootNodeFactory() {
            return J2DRootNodeFactory.getFactory(iconHandler,
                    horizontal, PORT_WIDTH);
        }

        /**
         * A new light scheme is built on every call; createNodes, createEdges and each
         * free-cable-end group each ask for one.
         */
        protected ColorSchemes.PPVColorScheme getPpvColorScheme() {
            final ColorSchemes.LightPPVColorScheme lightPPVColorScheme = new ColorSchemes.LightPPVColorScheme(true);
            return lightPPVColorScheme;
        }

        protected Stream<J2DCableEdge<N,S>> createEdges(J2DGroup parent, Collection<LGraph.LEdge> edges) {
            // The edge stream is collected first so that markers can be computed from the points
            // of all edges. The markers are added to parent right away, which puts them before the
            // edges that loadColumnLayout adds afterwards.
            final Collection<J2DCableEdge<N,S>> cableEdges = super.createEdges(parent, edges).collect(Collectors.toList());
            addFreeCableEnds(parent, cableEdges);
            return cableEdges.stream();
        }

        private void addFreeCableEnds(J2DGroup parent, Collection<J2DCableEdge<N, S>> cables){
            // Edges are grouped by the first port instance of their cable's PPV, then per port by
            // cable, so each (port, cable) pair is handled once with all of its edges.
            final Map<PortInstance, List<J2DCableEdge<N, S>>> cablesByPort =
                    cables.stream().
                            collect(Collectors.groupingBy(c->c.getInstance().getCablePPV().getPpv().getPortInstance1()));
            cablesByPort.entrySet().forEach(e -> addFreeCableEnds(parent, e.getKey(), e.getValue()));
        }

        private void addFreeCableEnds(J2DGroup parent, PortInstance poi, List<J2DCableEdge<N,S>> cables) {
            final Map<Cable, List<J2DCableEdge<N, S>>> edgesByCable =
                    cables.stream().
                            collect(Collectors.groupingBy(c->c.getInstance().getCable()));
            edgesByCable.keySet().stream().forEach(e -> addFreeCableEnds(parent, poi, e,
                    edgesByCable.get(e)
            ));
        }

        protected boolean addFreeCableEnds(Cable cable, List<J2DCableEdge<N, S>> cables){
            // The edge list is not consulted here. The result depends only on whether the database
            // lookup yields any free port instances of the 1:N cable; an empty Optional counts as
            // zero.
            final long freeCablePiCount =
                    SignalPathDatabaseMethods.streamFreeCablePortInstancesOf1NCable(cable).
                            map(p -> p.count()).orElse(0L);
            return freeCablePiCount >0;
        }

        private void addFreeCableEnds(J2DGroup parent, PortInstance poi,
                                      Cable cable, List<J2DCableEdge<N, S>> cables){
            if (addFreeCableEnds(cable, cables)) {
                // For each edge, the two chain points nearest the port are kept as [end point,
                // neighbour]: the first two when the edge's incoming port equals poi, otherwise
                // the last two. The chain therefore needs at least two points.
                final Map<J2DCableEdge<N, S>, Point2D[]> points = new HashMap<>();
                for(J2DCableEdge<N, S> c : cables) {
                    final List<Point2D> cPoints = c.streamPoints().collect(Collectors.toList());
                    if (c.getInstance().getPoiIn().getPort().equals(poi)) {
                        points.put(c, new Point2D[]{cPoints.get(0), cPoints.get(1)});
                    } else
                        points.put(c, new Point2D[]{cPoints.get(cPoints.size()-1), cPoints.get(cPoints.size()-2)});
                }
                final Color color = getPpvColorScheme().getDarkLineColor();
                // If every edge ends in the same point (exact coordinate equality of Point2D), the
                // edges fan out from one spot and a single marker is placed on the shortest
                // segment; otherwise the ends lie side by side and addFreeCableEndPar is used.
                if (points.values().stream().map(v -> v[0]).distinct().count()==1)
                    addFreeCableEnd(parent, poi, points, color);
                else
                    addFreeCableEndPar(parent, poi, points, color);
            }
        }

        private void addFreeCableEnd(J2DGroup parent, PortInstance poi, Map<J2DCableEdge<N, S>, Point2D[]> points,
                                     Color color){
            final boolean hz = isHorizontal();
            // front tells which way the segments leave the port: horizontally, whether the
            // neighbour lies at a larger x than the end point; vertically, whether it lies at a
            // smaller y. One arbitrary entry decides for all entries.
            final boolean front = points.values().stream().findAny().map(e -> hz ? e[0].getX() < e[1].getX() : e[0].getY() > e[1].getY()).orElse(true);
            final int sign = front&&hz || !front && !hz ? 1 : -1;
            final boolean byX = hz;

            // Sorting the neighbour points along the flow axis, with sign, picks the one closest
            // to the shared end. Example, horizontal, end (0,0), neighbours (3,0) and (1,2): front
            // is true, sign is 1, and ascending x picks (1,2).
            final Point2D[] p = points.entrySet().stream().sorted(
                    (e1, e2) -> compare(e1.getValue()[1], e2.getValue()[1], byX, sign)
            ).findFirst().get().getValue();

            // aSign chooses which side of the segment the marker points to; it starts equal to
            // sign and is flipped when labels are ABOVE_LEFT.
            int aSign = !front && !hz || front && hz ? 1 : -1;

            if (getOrientation().equals(EdgeOptionsSingle.EdgeLabelOrientation.ABOVE_LEFT))
                aSign = -aSign;

            // The marker sits at the midpoint of the chosen segment, (0.5,1) in the example above,
            // and its angle is the segment direction plus a signed quarter turn, so it stands
            // across the segment.
            final Point2D p0 = Convert2D3d.getPoint2D(Math2D.subdivide(Convert2D3d.getPoint3d(p[0]), Convert2D3d.getPoint3d(p[1]), 0.5));
            final double angle = Math2D.angle(new Point3d(1, 0, 0), Math2D.sub(Convert2D3d.getPoint3d(p0), Convert2D3d.getPoint3d(p[0]))) + aSign * 0.5 * Math.PI;
            parent.addChild(getFreeCableEdgeShape(p0, color, angle));
        }

        private void addFreeCableEndPar(J2DGroup parent, PortInstance poi, Map<J2DCableEdge<N, S>, Point2D[]> points,
                                        Color color){
            boolean hz = isHorizontal();
            // For side-by-side ends, sign decides which outermost edge is used. For horizontal
            // flow with BELOW_RIGHT, sign is -1 and the reversed y order picks the neighbour with
            // the largest y.
            boolean belowRight = getOrientation().equals(EdgeOptionsSingle.EdgeLabelOrientation.BELOW_RIGHT);
            int sign = belowRight&&hz || !belowRight && !hz ? -1 : 1;
            boolean byX = !hz;
            final Point2D[] p = points.entrySet().stream().sorted(
                    (e1, e2) -> compare(e1.getValue()[1], e2.getValue()[1],
                            byX, sign)
            ).findFirst().get().getValue();
            // Here the marker follows the segment direction from the end point. Its base is pushed
            // off p[0] across the flow: to y - sign*11.25 when horizontal, to x - sign*11.25 when
            // vertical. In the horizontal BELOW_RIGHT case that is y + 11.25.
            double angle = Math2D.angle(new Point3d(1, 0, 0), Math2D.sub(Convert2D3d.getPoint3d(p[1]), Convert2D3d.getPoint3d(p[0])) /*p[1]-p[0]*/);
            parent.addChild(getFreeCableEdgeShape(new Point2D.Double(
                    hz ? p[0].getX() : p[0].getX()-sign*PORT_WIDTH *0.25,
                    hz ? p[0].getY()-sign*PORT_WIDTH *0.25 : p[0].getY()),
                    color,
                    angle
            ));

        }

        //-1: p1 infront of p2
        // 1: p2 infront of p1
        //byX: compare x-properties or y-properties
        private int compare(Point2D p1, Point2D p2, boolean byX, int sign) {
            // A sign of -1 reverses the order, so the first element of the sorted stream has the
            // largest coordinate instead of the smallest.
            return sign * (byX ? Double.compare(p1.getX(), p2.getX()) : Double.compare(p1.getY(), p2.getY()));
        }

        private J2DNode getFreeCableEdgeShape(Point2D loc, Color color, double angle) {
            // The marker is built at the origin in layout units and placed by the transform group.
            // Translation and scale both use the factor 100 that J2DCableEdge applies to its chain
            // points, which keeps markers aligned with the drawn edges.
            J2DNode n = getFreeCableEndShape(0.4 * PORT_WIDTH, 3.0, color);
            final double res = 100.0;
            J2DTransformGroup j2DTransformGroup = new J2DTransformGroup();
            j2DTransformGroup.setTranslation(new Point3d(loc.getX()*res, loc.getY()*res, 0));
            j2DTransformGroup.setAngle(angle);
            j2DTransformGroup.setScale(res);
            j2DTransformGroup.addChild(n);
            return j2DTransformGroup;
        }

        private J2DNode getFreeCableEndShape(double length, double radius, Color color) {
            // The marker is a line from the origin to (length, 0) with stroke width 0.2 × radius
            // (0.6 for radius 3), plus a filled circle of that radius centred on the line's far
            // end. Rotating about the origin therefore swings the dot around the anchor point.
            final Point2D p0 = new Point2D.Double();
            final Point2D p1 = new Point2D.Double(length, 0);
            FillShape circle = new FillShape(color, 0f);
            circle.setFill(true);
            circle.setPaint(color);
            circle.setShape(new Ellipse2D.Double(p1.getX() - radius, p1.getY() - radius, 2 * radius, 2 * radius));
            FillShape line = new FillShape(color, (float) (radius * 0.2));
            line.setShape(new Line2D.Double(p0, p1));
            return new J2DShape(line, circle);
        }
    }

}
