package de.daldavik.infocable.modules.schema.layout.gridlayout;

import de.daldavik.cafm.math.graph.DefaultGraph;
import de.daldavik.cafm.math.graph.Graph;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LGraph.LEdge;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.LPort;
import de.daldavik.cafm.math.graph.algorithm.ConnectedCompontensAlgorithm;
import de.daldavik.cafm.math.graph.algorithm.layering.ILayerAlgorithm;
import de.daldavik.cafm.math.graph.algorithm.layering.LayerAlgorithm;
import de.daldavik.cafm.math.graph.algorithm.layering.TopSort;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.Side;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SideLabel;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SidePortLNode;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OrthogonalEdgeRouter {

    private boolean orderByAdjacentGroup;
    private boolean upFirst = true;



    public boolean isOrderByAdjacentGroup() {
        return orderByAdjacentGroup;
    }

    public void setOrderByAdjacentGroup(boolean orderByAdjacentGroup) {
        this.orderByAdjacentGroup = orderByAdjacentGroup;
    }

    public boolean isUpFirst() {
        return upFirst;
    }

    public void setUpFirst(boolean upFirst) {
        this.upFirst = upFirst;
    }

    /**
     * A start port on LEFT_RIGHT does not tell the side, so the end port's side is used instead.
     */
    public static Side getSide(LEdge edge) {
        Side side = ((SidePortLNode.SideLPort)edge.getStartPort()).getSide();
        if (side.equals(Side.LEFT_RIGHT))
            side = ((SidePortLNode.SideLPort) edge.getEndPort()).getSide();
        return side;
    }

    /**
     * Each edge gets a four-point orthogonal chain: leave the start node vertically, run
     * horizontally at the shifted height, and enter the end node vertically. startShift supplies
     * the edges to route, and height must contain every start node.
     */
    public void routeEdges(Map<LEdge, Double> startShift, Map<LNode, Double> height) {
        for (LEdge e : startShift.keySet()) {
            double shift = startShift.get(e);
            List<Point2D>chain = new ArrayList<>(2);
            LPort startPort = e.getStartPort();
            LPort endPort = e.getEndPort();
            LNode start = startPort.getParent(); //Only valid for regular graph!
            LNode end = endPort.getParent();
            Point2D pt = null;
            // A regular edge leaves the upper side of its start node (negative y) and enters the
            // lower side of its end node.
            int startSign = -1;
            int endSign = 1;
            if (startPort.getParent() == endPort.getParent()) { //auxiliary vertical edge:
                // For a self edge both ends are on the same node, so both vertical legs point the
                // same way: upward for RIGHT, downward otherwise.
                startSign = endSign = getSide(e).equals(Side.RIGHT) ? -1 : 1;
            }
            pt = new Point2D.Double(getValue(startPort), start.getCoordinate().getY() + startSign*start.getHeight()*0.5);
            chain.add(pt);
            // The horizontal run sits shift beyond half the reserved row height, not the node
            // height, so runs of different nodes in one row line up.
            pt = new Point2D.Double(pt.getX(), start.getCoordinate().getY() +  startSign*(shift + height.get(start)*0.5));
            chain.add(pt);
            pt = new Point2D.Double(getValue(endPort), pt.getY());
            chain.add(pt);
            pt = new Point2D.Double(pt.getX(), end.getCoordinate().getY() + endSign*end.getHeight()*0.5);
            chain.add(pt);
            e.setChain(chain);
        }
    }

    public List<Collection<Map<LEdge, Double>>> computeGaps(LGraph regularGraph,
                                                            ILayerAlgorithm.Layering<LNode> properLayering,
                                                            double edgeGap) {
        return computeGaps(orderEdges(regularGraph, properLayering), edgeGap);
    }

    private List<Collection<Map<LEdge, Double>>> computeGaps(List<Collection<OrderedComponent>> orderedLayering,
                                                             double edgeGap) {
        List<Collection<Map<LEdge, Double>>> gaps = new ArrayList<>(2);
        for (Collection<OrderedComponent> layer : orderedLayering) {
            gaps.add(layer.stream().map(comp -> this.computeGaps(comp, edgeGap))
                    .collect(Collectors.toCollection(ArrayList::new)));
        }
        return gaps;
    }

    /**
     * Computes the gaps for edges with the same position relatively to the
     * horizontal position of port
     *
     * @param edges       the edges with the same position
     * @param prevEdges   the edges in the previous line
     * @param edgeGap     minimum distance between two edges
     * @param gaps        the gaps computed so far, filled with the gaps of the given edges
     * @param d           the position of the given edges
     */
    private void computeGaps(Collection<LEdge> edges, Collection<LEdge> prevEdges,
                             double edgeGap, Map<LEdge, Double> gaps, double d) {
        for (LEdge e : edges) {
            // Position d starts at 0, so the lowest possible gap is one edgeGap; for example, with
            // edgeGap 10 and d 2 the gap is 30 when no edge of earlier positions overlaps.
            double gap = (d + 1)*edgeGap;
            List<LEdge> adEdges = prevEdges.stream().filter(prev -> areAdjacent(prev, e))
                    .collect(Collectors.toList());
            if (!adEdges.isEmpty()) {
                // Only the adjacent earlier edges with the largest gap matter, since the new edge
                // must clear the highest of them.
                double max = adEdges.stream().mapToDouble(prev -> gaps.get(prev)).max().orElse(0);
                adEdges = adEdges.stream().filter(prev -> gaps.get(prev) == max)
                        .collect(Collectors.toList());
                // Neighbours from different nodes get a full extra 1.5 edgeGap. Edges sharing a
                // port coordinate with all top neighbours only need half a gap, because their
                // vertical parts coincide.
                if (adEdges.stream().anyMatch(prev ->
                        (prev.getStartPort().getParent() != e.getStartPort().getParent()) ||
                        (prev.getEndPort().getParent() != e.getEndPort().getParent()))) {
                    gap = max + 1.5*edgeGap;
                }
                else if (adEdges.stream().allMatch(prev ->
                        (getValue(e.getStartPort()) == getValue(prev.getStartPort())) ||
                        (getValue(e.getEndPort()) == getValue(prev.getEndPort()))) ) {
                    gap = max + 0.5*edgeGap;
                }
                else if (adEdges.stream().anyMatch(prev -> areCrossing(prev, e)))
                    gap =  max + 1.5*edgeGap;
                else
                    gap = max + 1*edgeGap;
            }
            gaps.put(e, gap);
        }
    }

    /**
     * Edges are grouped by their layered position, and the groups are handled in ascending order
     * so that each gap builds on gaps already stored. The map keys are doubles, so an Integer
     * position of 0 and -1 are kept apart.
     */
    private  Map<LEdge, Double> computeGaps(OrderedComponent component, double edgeGap) {
        Map<LEdge, Double> gaps = new LinkedHashMap<>();
        Map<Double, Collection<LEdge>> positions = new LinkedHashMap<>(); // edges in the same position

        for (LEdge e : component.edges) {
            double pos = component.getPosition(e);
            Collection<LEdge> posEdges = positions.get(pos);
            if (posEdges == null) {
                posEdges = new ArrayList<>(2);
                positions.put(pos, posEdges);
            }
            posEdges.add(e);
        }

        List<Double> ordered = new ArrayList<>(2);
        ordered.addAll(positions.keySet());
        ordered.sort(Double::compare);

        Collection<LEdge> prevEdges = new ArrayList<>(2);
        for (int i = 0; i<ordered.size(); i++) {
            double d = ordered.get(i);
            if (i == 0)
                positions.get(d).forEach(ed -> gaps.put(ed, (d + 1)*edgeGap));
            else {
                // prevEdges accumulates every lower position, not only the one just before, so an
                // edge is compared with all edges already placed below it.
                prevEdges.addAll(positions.get(ordered.get(i-1)));
                computeGaps(positions.get(d), prevEdges, edgeGap, gaps, d);
            }
        }
        return gaps;
    }




    private List<Collection<OrderedComponent>> orderEdges(LGraph regularGraph,
                                                          ILayerAlgorithm.Layering<LNode> properLayering) {
        List<Collection<LEdge>> edgeLayering = getEdgeLayering(regularGraph, properLayering);

        return edgeLayering.stream().map(edges-> orderAdjacentGroups(edges, isOrderByAdjacentGroup()))
                .collect(Collectors.toList());
    }

    private Collection<OrderedComponent> orderAdjacentGroups(Collection<LEdge> edges, boolean adjacent) {
        Collection<OrderedComponent>orderedComponents = new ArrayList<>(2);
        // Only edges whose horizontal spans overlap can conflict, so each connected group is
        // ordered and spaced on its own.
        ConnectedCompontensAlgorithm.ConnectedComponents<LEdge> adjacentComponents = createEdgeGroups(edges);

        for (int i = 0; i< adjacentComponents.getNumberOfConnectedComponents(); i++) {
            List<LEdge> ordered = new ArrayList<>(2);
            ordered.addAll(adjacentComponents.getConnectedComponent(i));
            OrderedComponent comp = new OrderedComponent(ordered);
            Graph<LEdge> directedGraph = getDirectedGraph(ordered);
            LayerAlgorithm<LEdge> layerAlgorithm = new LayerAlgorithm<LEdge>();
            try {
                // The edge layer index becomes the position; edges with no constraint on each
                // other can share a layer and so share a gap. On a cycle the positions stay at -1
                // for the whole component, and all its edges then get the first gap.
                ILayerAlgorithm.Layering<LEdge>l = layerAlgorithm.getLayering(directedGraph);
                for (int j = 0; j<l.getNumberOfLayers(); j++) {
                    for (LEdge e : l.getLayerAt(j)) {
                        comp.setPosition(e, j);
                    }
                }
            } catch (TopSort.CycleException e) {
                e.printStackTrace();
            }
            orderedComponents.add(comp);
        }
        return orderedComponents;
    }


    /**
     * Every pair is compared, which is quadratic in the number of edges of the group. A negative
     * direction puts edge1 before edge2.
     */
    private Graph<LEdge> getDirectedGraph(Collection<LEdge> edges) {
        DefaultGraph<LEdge> edgeGraph = new DefaultGraph<LEdge>(true);
        edges.forEach(e -> edgeGraph.addNode(e));

        ArrayList<LEdge> arrayList = new ArrayList<>(2);
        arrayList.addAll(edges);
        for (int i = 0; i<edges.size(); i++) {
            LEdge edge1 = arrayList.get(i);
            for (int j = i + 1; j< edges.size(); j++) {
                LEdge edge2 = arrayList.get(j);
                int dir = getDirectedEdge(edge1, edge2);
                if (dir < 0)
                    edgeGraph.addEdge(edge1, edge2);
                else if (dir > 0)
                    edgeGraph.addEdge(edge2, edge1);
            }
        }
        return edgeGraph;
    }

    public static class OrderedComponent {

        private List<LEdge> edges;
        private Map<LEdge, Integer> order;

        public OrderedComponent(List<LEdge> edges) {
            this.edges = edges;
            initOrder();
        }

        public Stream<LEdge> streamEdges() {
            return edges.stream();
        }

        /**
         * The result is -1 until a layering sets a position.
         */
        public Integer getPosition(LEdge e) {
            return order.get(e);
        }

        private void initOrder() {
            order = new LinkedHashMap<>();
            for (LEdge e : edges) {
                order.put(e, -1);
            }
        }

        private void setPosition(LEdge edge, Integer pos) {
            order.put(edge, pos);
        }
    }


    /**
     * Groups the edges of a layer into connected components of adjacent edges
     * @param edges the edges of the layer
     * @return the connected components of adjacent edges
     */
    public ConnectedCompontensAlgorithm.ConnectedComponents<LEdge> createEdgeGroups(Collection<LEdge> edges) {
        DefaultGraph<LEdge> edgeGraph = new DefaultGraph<LEdge>(false);
        edges.forEach(e -> edgeGraph.addNode(e));
        ArrayList<LEdge> arrayList = new ArrayList<>(2);
        arrayList.addAll(edges);
        for (int i = 0; i<edges.size(); i++) {
            LEdge edge1 = arrayList.get(i);
            for (int j = i + 1; j< edges.size(); j++) {
                LEdge edge2 = arrayList.get(j);
                if (areAdjacent(edge1, edge2))
                    edgeGraph.addEdge(edge1, edge2);
            }
        }

        ConnectedCompontensAlgorithm<LEdge> alg = new ConnectedCompontensAlgorithm<>();
        return alg.getConnectedComponents(edgeGraph);
    }

    /**
     * Returns the layering of edges derived from the proper layering of some layered graph:
     * the edges of the nodes in a node layer are placed in the following edge layer.
     * Self edges on the left side are placed in the edge layer of the node layer itself.
     * @param regularGraph proper graph
     * @param properLayering proper layering without self loops
     */
    private List<Collection<LEdge>> getEdgeLayering(LGraph regularGraph,
                                                    ILayerAlgorithm.Layering<LNode> properLayering) {
        // Slot 0 exists before any node layer, so a left-side self edge of layer 0 has a slot to
        // go into; the result has one more entry than there are node layers.
        List<Collection<LEdge>> edgeLayering = new ArrayList<>(2);  //partitioning of edges according to the node layers:
        edgeLayering.add(new ArrayList<>());
        for (int i = 0; i< properLayering.getNumberOfLayers(); i++) {
            Collection<LEdge> prevLayer = edgeLayering.get(i);  //i-th layer for the edges by analogy with nodes layering:
            Collection<LEdge> layer = new ArrayList<>();
            edgeLayering.add(layer);
            for (LNode n : properLayering.getLayerAt(i)) {
                for (LEdge e : regularGraph.getEdges(n)) {
                    // Left self edges go into the slot before the node layer, and everything else
                    // goes into the slot after it.
                    if (isSelfEdge(e) && getSide(e).equals(Side.LEFT))
                        prevLayer.add(e);
                    else
                        layer.add(e);
                }
            }
        }
        return edgeLayering;
    }

    /**
     * Two closed horizontal spans overlap; spans that only touch at an end point also count as
     * adjacent.
     */
    public static boolean areAdjacent(LEdge edge1, LEdge edge2) {
        //current port coordinates:
        double start1 = getValue(edge1.getStartPort());
        double end1 = getValue(edge1.getEndPort());
        if (start1 > end1) { //swap if necessary:
            double c = start1;
            start1 = end1;
            end1 = c;
        }
        //prev port coordinates:
        double start2 = getValue(edge2.getStartPort());
        double end2 = getValue(edge2.getEndPort());
        if (start2 > end2) { //swap if necessary:
            double c = start2;
            start2 = end2;
            end2 = c;
        }
        //check for common segment:
        start1 = Math.max(start1, start2);
        end1 = Math.min(end1, end2);
        return start1 <= end1;
    }

    /**
     * Whether there canbe a crossing between the edges
     * based only on port coordinates and node margins:
     * no control points, if any, are taken in account!
     * @param edge1 an edge
     * @param edge2 another edge
     * @return true if there could be a crossing
     */
    public static boolean areCrossing(LEdge edge1, LEdge edge2) {
        boolean cross = false;
        if (isSelfEdge(edge1)) {
            if (isSelfEdge(edge2)) { //are crossing, order matters !
                if (edge1.getStartPort().getParent() ==  edge2.getStartPort().getParent()) {
                    //Inside the same node:
                    boolean containsStart = contains(edge1.getStartPort().getX(), edge1.getEndPort().getX(),
                            edge2.getStartPort().getX());
                    boolean containsEnd = contains(edge1.getStartPort().getX(), edge1.getEndPort().getX(),
                            edge2.getEndPort().getX());
                    // Two self edges of one node cross when exactly one end of the second lies
                    // strictly between the ends of the first.
                    cross = containsStart != containsEnd;
                }
            }
            else {
                //Given node in other edge (start or end):
                double x = (edge2.getStartPort().getParent() == edge1.getStartPort().getParent()) ?
                        edge2.getStartPort().getX() : edge2.getEndPort().getX();
                cross = (contains(edge1.getStartPort().getX(), edge1.getEndPort().getX(), x));
            }
        } else if (isSelfEdge(edge2)) {
            // The arguments are swapped so that the self edge case above handles it; the relation
            // is symmetric.
            cross = areCrossing(edge2, edge1);
        } else {
            // Two regular edges cross when their start order and end order are opposite; a zero
            // product, meaning a shared coordinate, is not a crossing.
            cross = (getValue(edge1.getStartPort()) - getValue(edge2.getStartPort())) *
                    (getValue(edge1.getEndPort()) - getValue(edge2.getEndPort())) < 0;
        }
        return cross;
    }

    /**
     * Whether x is inside segment ]x1, x2[
     *
     * @param x1 start
     * @param x2 end
     * @param x  coordinate
     * @return true if x is inside the open segment
     */
    private static boolean contains(double x1, double x2, double x) {
        return (x > x1 && x < x2) || (x > x2 && x < x1);
    }

    /**
     * The order comes in two stages: a fixed order for adjacent non-crossing pairs wins, and only
     * when it gives 0 do the orderByAdjacentGroup and upFirst settings decide. With
     * orderByAdjacentGroup, any pair that is not two self edges is ordered even when not adjacent,
     * so whole groups are stacked consistently.
     */
    private int getDirectedEdge(LEdge edge1, LEdge edge2) {
        int e = getFixedOrder(edge1, edge2);

        if (e == 0) {
            if (orderByAdjacentGroup &&
                    (!isSelfEdge(edge1) || !isSelfEdge(edge2))) {
                e = getOrder(edge1, edge2);
            } else if (areAdjacent(edge1, edge2)) {
                e = getOrder(edge1, edge2);
            }
        }
        return e;
    }

    /**
     * Order self edges
     *
     * @param selfEdge a self edge
     * @param edge2    both self or regular edge
     * @return -1 if the selfEdge is after
     */
    private int getSelfEdgeOrder(LEdge selfEdge, LEdge edge2) {
        int comp = 0;
        if (isSelfEdge(edge2)) {
            if (selfEdge.getStartPort().getParent() ==  edge2.getStartPort().getParent() //inside same node
                    && getSide(selfEdge).equals(getSide(edge2))) { //of same side
                // Identical port pairs give no order, so those edges can share a position.
                if (selfEdge.getStartPort().getX() == edge2.getStartPort().getX() &&
                        selfEdge.getEndPort().getX() == edge2.getEndPort().getX()) {
                    comp = 0; //edges in idential ports
                } else {
                    double[] pX1 = order(selfEdge);
                    double[] pX2 = order(edge2);
                    if (pX1[0] == pX2[0]) {
                        // Nested spans sharing their left end: the shorter one comes first on the
                        // RIGHT side and is reversed for LEFT.
                        comp = pX1[1] < pX2[1] ? -1 : 1; //Order differently specific ports,
                        if (getSide(selfEdge).equals(Side.LEFT))
                            comp = -comp; // intuitive for the coparmnets in LEFT_RIGHT plane
                    } else if (pX1[1] == pX2[1]) {
                        comp = pX1[0] < pX2[0] ? 1 : -1;
                        if (getSide(selfEdge).equals(Side.LEFT))
                            comp = -comp; // intuitive for the coparmnets in LEFT_RIGHT plane
                    } else if (pX1[1] == pX2[0] || pX1[0] == pX2[1])
                        comp = 0; //only adjacent!!!
                    else {
                        // The self edge goes before another self edge whose span strictly contains
                        // its left end; the direction is reversed for LEFT.
                        comp = contains(pX2[0], pX2[1], pX1[0]) ? -1 : 1;
                        if (getSide(selfEdge).equals(Side.LEFT))
                            comp = -comp;
                    }
                }
            }
        } else {
            //port of the selfEdge vs. port of the second vertical edge:
            if (selfEdge.getStartPort() instanceof SidePortLNode.SideLPort) {
                // Against a regular edge, a self edge on a RIGHT side comes first and otherwise
                // comes after; the sign is reversed by the caller when the self edge is the second
                // argument.
                comp = (getSide(selfEdge).equals(Side.RIGHT))
                        ? -1 : 1; //self edge after, for compartment on right!
            }
        }
        return comp;
    }

    private double[] order(LEdge edge) {
        double[] pX = new double[]{0, 0};
        if (edge.getStartPort().getX() < edge.getEndPort().getX()) {
            pX[0] = edge.getStartPort().getX();
            pX[1] = edge.getEndPort().getX();
        } else {
            pX[1] = edge.getStartPort().getX();
            pX[0] = edge.getEndPort().getX();
        }
        return pX;
    }

    private int getRegularEdgeOrder(LEdge edge1, LEdge edge2) {
        int comp = 0;
        boolean up = isUpEdge(edge1);
        if (up == isUpEdge(edge2)) {
            // Up edges are compared by their end in reverse and down edges by their end directly,
            // so nested edges do not cross; a tie falls back to the start port.
            int sign = (up) ? -1 : 1;
            //reversed comparison for up-edges, regular comparison for down-edges
            comp = sign * Double.compare(getValue(edge1.getEndPort()), getValue(edge2.getEndPort()));
            if (comp == 0) {
                comp = sign * Double.compare(getValue(edge1.getStartPort()), getValue(edge2.getStartPort()));
            }
        }
        else
            comp = (upFirst == up) ? 1 : -1;
        return comp;
    }

    private int getOrder(LEdge edge1, LEdge edge2) {
        int comp = 0;
        if (isSelfEdge(edge1)) {
            comp = getSelfEdgeOrder(edge1, edge2);
        } else if (isSelfEdge(edge2)) {
            comp = -getSelfEdgeOrder(edge2, edge1);
        }
        else {
            //regular edges:
            comp = getRegularEdgeOrder(edge1, edge2);
        }
        return comp;
    }

    /**
     * Only returns fixedOrder (crossings without control points)
     *
     * @param edge1 an edge
     * @param edge2 another edge
     * @return a valid order for crossing free edges, independent of the parameters,
     * otherwise 0, i.e. "random"
     */
    private int getFixedOrder(LEdge edge1, LEdge edge2) {
        int comp = 0;
        // The order is only fixed where the edges overlap and cannot cross. Mixed up and down
        // regular edges are left to the settings.
        if (areAdjacent(edge1, edge2) && !areCrossing(edge1, edge2)) {
            if (isSelfEdge(edge1)) {
                comp = getSelfEdgeOrder(edge1, edge2);
            } else if (isSelfEdge(edge2)) {
                comp = -getSelfEdgeOrder(edge2, edge1);
            }
            else { //regular edges:
                boolean up = isUpEdge(edge1);
                if (up == isUpEdge(edge2)) { //Regular adjacent edges, no crossings
                    comp = getRegularEdgeOrder(edge1, edge2);
                }
            }
        }
        return comp;
    }

    /**
     * Whether edge is a self edge
     * @param edge the edge
     * @return true if the edge start and end in the same node (self edge)
     */
    public static boolean isSelfEdge(LEdge edge) {
        return edge.getStartPort().getParent() == edge.getEndPort().getParent();
    }

    /**
     * Whether the edge is an up edge
     * @param edge the edge
     * @return true if the start value is not greater than the end value
     */
    public static boolean isUpEdge(LEdge edge) {
        // A vertical edge, with equal start and end, counts as up.
        return getValue(edge.getStartPort()) <= getValue(edge.getEndPort());
    }

    //Absolute horizontal position of the port
    public static double getValue(LPort port) {
        // Port x is local to its node, so the node's x is added to get a coordinate comparable
        // across nodes.
        return port.getX() + port.getParent().getCoordinate().getX();
    }

    /**
     * Returns a real value of start and end of the edge:
     *
     * @param edge  the edge
     * @return the array with start and end values
     * depending on the label position
     */
    public static double[] getValues(LEdge edge) {
        double valStart = getValue(edge.getStartPort());
        double valEnd = getValue(edge.getEndPort());
        // Only a SideLabel moves the values; each affected end is shifted by the left label's
        // width minus half the label width.
        if (edge.getStartPort() instanceof BigLPort  //in the left margins!
                && edge.getEdgeLabel()!=null
                && edge.getEdgeLabel() instanceof SideLabel) {
            //Compute the row of the line
            // on the left of the vertical edge, add to the offset of the group in this row
            double w = edge.getEdgeLabel().getWidth();
            SideLabel.LabelPosition pos = ((SideLabel) edge.getEdgeLabel()).getLabelPosition();
            double leftWidth =
                             ((SideLabel) edge.getEdgeLabel()).getLeftLabel().getWidth();
            if (pos.equals(SideLabel.LabelPosition.START)  ||
                pos.equals(SideLabel.LabelPosition.START_END) ) {
                valStart = valStart - w * 0.5 + leftWidth;
            }
            if (pos.equals(SideLabel.LabelPosition.END) ||
                pos.equals(SideLabel.LabelPosition.START_END)) {
                valEnd = valEnd - w * 0.5 + leftWidth;
            }
        }
        return new double[]{valStart, valEnd};
    }


}
