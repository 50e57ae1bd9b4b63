package de.daldavik.cafm.math.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The connection of a start node with an end node several layers further on. Such a connection is
 * led through one dummy node on every layer in between, so that every edge of the layered graph
 * joins neighbouring layers.
 */
public class DummyObject {

    /**
     * A node standing in for a {@link DummyObject} on one layer.
     */
    public interface DummyNode {

        DummyObject getDummyObject();
    }

    /**
     * The layered graph: the real nodes, the dummy nodes of the long connections, and the short
     * connections between them.
     *
     * @param <T> the node type
     */
    public abstract static class DummyGraph<T> implements Graph<T> {

        /**
         * Insertion order is kept, so getNodes lists nodes in the order they first appeared, as an
         * edge end or by addNode.
         */
        private final Map<T, Set<T>> adjacency = new LinkedHashMap<>();
        private final Map<DummyObject, List<T>> chains = new LinkedHashMap<>();

        /**
         * Makes a new dummy node for the connection.
         */
        protected abstract T createDummyNode(DummyObject dummyObject);

        public void addNode(T node) {
            // An existing node keeps its successors.
            adjacency.computeIfAbsent(node, n -> new LinkedHashSet<>());
        }

        public void addEdge(T start, T end) {
            addNode(start);
            addNode(end);
            // An edge given twice is stored once.
            adjacency.get(start).add(end);
        }

        /**
         * Leads a connection from start to end through the given number of new dummy nodes and
         * returns them in order from start to end.
         */
        public List<T> addDummyChain(T start, T end, int numberOfDummies) {
            // Every call makes a new connection object, so the same start and end given twice
            // yield two separate chains.
            DummyObject dummyObject = new DummyObject(start, end);
            // A negative count makes the ArrayList constructor throw IllegalArgumentException. A
            // count of 0 gives an empty chain and a direct edge from start to end.
            List<T> chain = new ArrayList<>(numberOfDummies);
            T prev = start;
            for (int i = 0; i < numberOfDummies; i++) {
                T dummy = createDummyNode(dummyObject);
                chain.add(dummy);
                addEdge(prev, dummy);
                prev = dummy;
            }
            addEdge(prev, end);
            chains.put(dummyObject, chain);
            // Set only after all dummies exist, so createDummyNode sees an empty list. This view,
            // the returned list and the map entry all rest on the same list, so a caller's change
            // to the returned chain shows in all of them.
            dummyObject.dummyNodes = Collections.unmodifiableList(chain);
            return chain;
        }

        /**
         * The long connections with the dummy nodes they pass through, in order from start to end.
         */
        public Map<DummyObject, List<T>> getDummyChains() {
            return Collections.unmodifiableMap(chains);
        }

        @Override
        public Collection<T> getNodes() {
            return Collections.unmodifiableSet(adjacency.keySet());
        }

        @Override
        public Collection<T> getAdjacentNodes(T node) {
            Set<T> out = adjacency.get(node);
            // A copy, so callers may change it; an unknown node gives an empty list.
            return out == null ? new ArrayList<>(0) : new ArrayList<>(out);
        }
    }

    private final Object startNode;
    private final Object endNode;
    /**
     * Empty until addDummyChain has run for this connection.
     */
    private List<?> dummyNodes = Collections.emptyList();

    public DummyObject(Object startNode, Object endNode) {
        this.startNode = startNode;
        this.endNode = endNode;
    }

    public Object getStartNode() {
        return startNode;
    }

    public Object getEndNode() {
        return endNode;
    }

    /**
     * The dummy nodes of this connection, in order from start to end.
     */
    public List<?> getDummyNodes() {
        return dummyNodes;
    }
}
