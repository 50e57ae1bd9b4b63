package de.daldavik.cafm.math.graph.algorithm.layering;

import de.daldavik.cafm.math.graph.DummyObject;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.LPort;

import java.util.Collection;
import java.util.List;

/**
 * Sweeping that looks at the ports: a neighbour counts not at its centre but at the port the edge
 * attaches to, so edges leaving a node side by side are not crossed. Ports are placed by their x;
 * ports without an x count at the centre of their node.
 * <p>
 * In an inner graph the layers of start and of end nodes keep their order, which follows the
 * ports of the parent node.
 */
public class PortSweeping extends Sweeping<LNode> {

    private LGraph graph;

    public PortSweeping() {
        super(new BarycenterHeuristic<>());
    }

    public void setGraph(LGraph graph) {
        this.graph = graph;
    }

    @Override
    protected boolean isFixedLayer(ILayerAlgorithm.Layering<LNode> layering, int layer) {
        // Only an inner graph has layers tied to the parent's ports; in any other graph every
        // layer is free.
        if (!(graph instanceof LNode.InnerLGraph)) {
            return false;
        }
        LNode.InnerLGraph inner = (LNode.InnerLGraph) graph;
        List<LNode> nodes = layering.getLayerAt(layer);
        // An empty layer is never fixed. containsAll of an empty list would be true.
        if (nodes.isEmpty()) {
            return false;
        }
        // The first layer is fixed only if it holds nothing but start nodes, and the last only if
        // it holds nothing but end nodes.
        if (layer == 0 && inner.getStartNodes().containsAll(nodes)) {
            return true;
        }
        return layer == layering.getNumberOfLayers() - 1 && inner.getEndNodes().containsAll(nodes);
    }

    @Override
    protected double getPosition(LNode fixedNode, int index, LNode variableNode, boolean outgoing) {
        // Without a graph, or when the fixed neighbour is a dummy, there are no ports, so the
        // plain index is used.
        if (graph == null || fixedNode instanceof DummyObject.DummyNode) {
            return index;
        }
        LNode other = variableNode;
        if (variableNode instanceof DummyObject.DummyNode) {
            DummyObject dummyObject = ((DummyObject.DummyNode) variableNode).getDummyObject();
            // The LGraph has no dummy nodes. An edge through a chain is looked up between the
            // chain's real end nodes, taking the end on the far side from the fixed layer.
            other = (LNode) (outgoing ? dummyObject.getStartNode() : dummyObject.getEndNode());
        }
        Collection<LGraph.LEdge> edges = outgoing ? graph.getEdges(other, fixedNode) : graph.getEdges(fixedNode, other);
        if (edges.isEmpty()) {
            // No edge found, for instance when the fixed node is not at the chain's other end: the
            // plain index is used.
            return index;
        }
        double sum = 0;
        for (LGraph.LEdge e : edges) {
            // Takes the port on the fixed node: the end port when the edge enters it, the start
            // port when it leaves it.
            sum += offset(fixedNode, outgoing ? e.getEndPort() : e.getStartPort());
        }
        // At index 2, ports at -0.5 and 0.5 average to 2.0, and a single port at 0.25 gives 2.25.
        return index + sum / edges.size();
    }

    /**
     * The place of the port across its node, from -0.5 at the left to 0.5 at the right; a port not
     * yet placed counts at the centre.
     */
    private static double offset(LNode node, LPort port) {
        if (!Double.isNaN(port.getX()) && node.getWidth() > 0) {
            // x is taken from the node's centre. On a node 40 wide, x = -10 gives -0.25, and x =
            // 30 is clamped to 0.5, so a node never counts beyond half a slot from its index.
            return Math.max(-0.5, Math.min(0.5, port.getX() / node.getWidth()));
        }
        return 0;
    }
}
