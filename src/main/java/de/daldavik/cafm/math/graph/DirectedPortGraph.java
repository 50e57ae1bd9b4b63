package de.daldavik.cafm.math.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A directed graph whose edges run between ports of its nodes. The edges can be asked for by node
 * as well as by port.
 *
 * @param <N> the node type
 * @param <P> the port type
 * @param <E> the edge type
 */
public class DirectedPortGraph<N, P extends DirectedPortGraph.NodePort<N>, E extends DirectedPortGraph.PortEdge<N, P>>
        extends DirectedGraph<N, E> {

    /**
     * A port belonging to a node.
     *
     * @param <N> the node type
     */
    public interface NodePort<N> {

        N getParent();
    }

    /**
     * An edge from a start port to an end port; it leads from the parent of the one to the parent
     * of the other.
     *
     * @param <N> the node type
     * @param <P> the port type
     */
    public interface PortEdge<N, P extends NodePort<N>> extends DirectedGraph.DirectedEdge<N> {

        P getStartPort();

        P getEndPort();

        @Override
        default N getStartNode() {
            return getStartPort().getParent();
        }

        @Override
        default N getEndNode() {
            return getEndPort().getParent();
        }
    }

    /**
     * Edge lists are kept per port in the order the edges were added. A list stays in the map
     * after it has been emptied, and an empty list gives the same answers as a missing key.
     */
    private final Map<NodePort<?>, List<E>> portOutgoing = new HashMap<>();
    private final Map<NodePort<?>, List<E>> portIncoming = new HashMap<>();

    public DirectedPortGraph(Object object) {
        super(object);
    }

    @Override
    protected void edgeAdded(E edge) {
        // Each call appends, so an edge passed twice is listed twice under its port.
        portOutgoing.computeIfAbsent(edge.getStartPort(), p -> new ArrayList<>(2)).add(edge);
        portIncoming.computeIfAbsent(edge.getEndPort(), p -> new ArrayList<>(2)).add(edge);
    }

    @Override
    protected void edgeRemoved(E edge) {
        // List.remove takes out only the first equal entry, so a doubly listed edge leaves one
        // entry behind.
        List<E> out = portOutgoing.get(edge.getStartPort());
        if (out != null) {
            out.remove(edge);
        }
        List<E> in = portIncoming.get(edge.getEndPort());
        if (in != null) {
            in.remove(edge);
        }
    }

    /**
     * The edges starting at the port.
     */
    public Collection<E> getEdges(NodePort<?> port) {
        List<E> out = portOutgoing.get(port);
        // A copy, so callers may change it or remove edges while going through it; an unknown port
        // gives a new empty list.
        return out == null ? new ArrayList<>(0) : new ArrayList<>(out);
    }

    /**
     * The edges ending at the port.
     */
    public Collection<E> getEdgesEndingAt(NodePort<?> port) {
        List<E> in = portIncoming.get(port);
        return in == null ? new ArrayList<>(0) : new ArrayList<>(in);
    }
}
