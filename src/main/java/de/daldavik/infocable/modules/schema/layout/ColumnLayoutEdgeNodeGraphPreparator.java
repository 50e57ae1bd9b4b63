package de.daldavik.infocable.modules.schema.layout;

import de.daldavik.cafm.math.graph.DefaultGraph;
import de.daldavik.cafm.math.graph.DirectedGraph;
import de.daldavik.cafm.math.graph.Graph;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.LPort;
import de.daldavik.cafm.math.graph.algorithm.ConnectedCompontensAlgorithm;
import de.daldavik.cafm.math.graph.algorithm.CycleRemoval;
import de.daldavik.cafm.math.graph.algorithm.CycleRemovalELS;
import de.daldavik.cafm.math.graph.algorithm.GraphUtil;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.Side;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SidePortLNode;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;
import de.daldavik.infocable.modules.signalpath.model.EdgeNode;
import de.daldavik.infocable.modules.signalpath.model.NetInstance;
import de.daldavik.infocable.modules.signalpath.model.NodeInstance;
import de.daldavik.infocable.modules.signalpath.model.NodeInstancePort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Instances of this class transform a network of PPV layout nodes into a
 * {@link LGraph} for computing a column layout.
 * <br>
 * For this purpose every node of the network is expanded into
 * a  macro node which includes as child nodes for each port a layout port.
 *
 */
public class ColumnLayoutEdgeNodeGraphPreparator {
    /**
     * Computes the connected graphs of PPV nodes.
     *
     *
     *
     * @param <N>       The node type
     * @param <E>       The edge type
     * @param ppvNodes  A collection of root nodes wherefrom the search
     *                  for connected nodes is started.
     *
     * @return the connected graphs
     */
    public <T extends NodeInstance, E extends CableEdge<T>, N extends PPVLayoutNode<T, E>>
                        List<DefaultGraph<T>> createConnectedGraphs(Collection<N> ppvNodes) {
        // Empty input yields an empty list.
        List<DefaultGraph<T>> connectedGraphs = new ArrayList<>(2);

        if(!ppvNodes.isEmpty()) {
            DefaultGraph<T> graph = createMultiSwgGraph(ppvNodes);

            ConnectedCompontensAlgorithm<T> connectedComps = new ConnectedCompontensAlgorithm<>();

            ConnectedCompontensAlgorithm.ConnectedComponents<T> components =
                    connectedComps.getConnectedComponents(GraphUtil.createUndirectedGraph(graph));

            // Each component becomes its own directed graph, with edges copied only from its own
            // nodes.
            if (components.getNumberOfConnectedComponents() > 1) {
                // The graph has more than 1 connected component
                // => We have to create connected sub graphs for every component
                for (int i = 0; i < components.getNumberOfConnectedComponents(); i++) {
                    DefaultGraph<T> connectedGraph = new DefaultGraph<>(true);
                    components.getConnectedComponent(i).forEach(n -> connectedGraph.addNode(n));
                    // Edges are copied only after all component nodes are added, so both endpoints
                    // exist.
                    connectedGraph.getNodes().forEach(n -> graph.getAdjacentNodes(n)
                            .forEach(m -> connectedGraph.addEdge(n, m)));
                    connectedGraphs.add(connectedGraph);
                }
            }
            else {
                // Connected graph component found
                connectedGraphs.add(graph);
            }
        }

        return connectedGraphs;
    }

    /**
     * Computes the cycle free and connected graphs of PPV nodes.
     *
     *
     *
     * @param <N>       The node type
     * @param <E>       The edge type
     * @param ppvNodes  A collection of root nodes wherefrom the search
     *                  for connected nodes is started.
     *
     * @return the cycle free connected graphs
     */
    public <T extends NodeInstance, E extends CableEdge<T>, N extends PPVLayoutNode<T, E>>
    List<DefaultGraph<T>> createConnectedCycleFreeGraphs(Collection<N> ppvNodes) {
        // Removing loops and cycles changes these graphs in place.
        List<DefaultGraph<T>> connectedGraphs = createConnectedGraphs(ppvNodes);

        // Now cycles need to be removed
        CycleRemoval<T> alg1 = new CycleRemovalELS<>();

        // Loops need to be removed before the cycles
        connectedGraphs.forEach(g -> removeLoops(g));
        // Runs after removeLoops; self-edges are gone before cycle removal.
        connectedGraphs.forEach(g -> removeCycles(g, alg1));


        return connectedGraphs;
    }

    /**
     * Remove cycles from the graph with the specified
     * cycle removal algorithm.
     *
     * @param graph         Graph with cycles
     * @param cycleRemoval  the cycle removal algorithm
     */
    private <T> void removeCycles(DefaultGraph<T> graph, CycleRemoval<T> cycleRemoval) {
        cycleRemoval.removeCycles(graph);
    }

    /**
     * Edges are added first, and then every input node, so nodes without outgoing edges also
     * appear in the graph.
     */
    private <T extends NodeInstance, E extends CableEdge<T>, N extends PPVLayoutNode<T, E>>
                                    DefaultGraph<T> createMultiSwgGraph(Collection<N> swgNodes) {
        DefaultGraph<T> graph = new DefaultGraph<>(true);

        // Add all edges of the nodes
        swgNodes.stream().forEach(n ->
                n.streamEdgesOut().forEach(e -> addEdge(graph, e.getNodeIn(), e.getNodeOut())));

        // Add the nodes themself, to ensure that the graph contains
        // every node
        swgNodes.forEach(n -> graph.addNode(n.getNodeInstance()));

        return graph;
    }

    /**
     * Keeps at most one edge per node pair, so a pair connected both ways gets only the first
     * direction seen.
     */
    private <N> void addEdge(DefaultGraph<N> graph, N startNode, N endNode) {
        graph.addNode(startNode);
        graph.addNode(endNode);
        // Only one edge is added between two nodes, regardless of its direction
        if(!graph.getAdjacentNodes(startNode).contains(endNode) &&
                !graph.getAdjacentNodes(endNode).contains(startNode)) {
            graph.addEdge(startNode, endNode);
        }
    }

    /**
     * Returns the nodes that had a self-loop. The filter removes edges as a side effect, and
     * collecting the list is what makes it run.
     */
    private <T> Collection<T> removeLoops(DefaultGraph<T> graph) {
        return graph.getNodes().stream()
                .filter(n -> graph.removeEdge(n, n))
                .collect(Collectors.toList());
    }

    /**
     * Creates a LGraph from a graph of N nodes.
     *
     *
     * @param <T>
     * @param <E>
     * @param <N>
     */
    public interface LGraphFactory<T extends NodeInstance, E extends CableEdge<T>,
                                        N extends PPVLayoutNode<T, E>> {
        LGraph createLGraph(Graph<N> graph);
    }

    /**
     * Creates a PPV LNode
     *
     *
     * @param <T>
     */
    public interface PPVLNodeFactory<T extends NodeInstance> {
        SidePortLNode createPPVLNode(T node);
    }

    /**
     * Creates a PPV LPort
     *
     *
     */
    public interface LPortFactory {
        SidePortLNode.SideLPort createLPort(SidePortLNode parent, PortInstance data);
    }

    /**
     * Creates a PPV LEdge
     *
     *
     */
    public interface LEdgeFactory<T extends NodeInstance, E extends CableEdge<T>> {
        LGraph.LEdge createLEdge(LPort startPort, LPort endPort, E data);
    }

    public interface PPVLayoutNode<T extends NodeInstance, E extends CableEdge<T>>
                        extends EdgeNode<T, E>, NetInstance {
        Stream<PortInstance> streamTransitPorts(PortInstance poi);
        T getNodeInstance();
        Stream<NodeInstancePort<T>> streamPorts();
        boolean isClicked();
    }

    public interface UniversalFactory<T extends NodeInstance, E extends CableEdge<T>,
                                          N extends PPVLayoutNode<T, E>>
            extends LGraphFactory<T, E, N>, PPVLNodeFactory<T>, LPortFactory, LEdgeFactory<T, E> {
    }

    /**
     * Since {@link ColumnLayoutEdgeNodeGraphPreparator} knows {@link SidePortLNode}, {@link LPort}
     * and {@link LGraph.LEdge},
     * this class could be used for creating them. An extending class needs only to
     * implement {@link PPVLayoutNode} and to instantiate
     * a column layout or some other kind of layout.
     *
     *
     * @param <T>   The type of the node
     * @param <E>   The type of the cable edges
     * @param <N>   The node with ports and edges that needs to be transformed into a {@link LGraph}
     */
    public static class UniversalFactoryAdapter<T extends NodeInstance, E extends CableEdge<T>,
                                                    N extends PPVLayoutNode<T, E>>
            implements UniversalFactory<T, E, N> {

        @Override
        public SidePortLNode.SideLPort createLPort(SidePortLNode parent, PortInstance data) {
            return new SidePortLNode.SideLPort(parent, Side.LEFT_RIGHT, data);
        }

        @Override
        public SidePortLNode createPPVLNode(T msn) {
            return new SidePortLNode(msn);
        }

        @Override
        public LGraph createLGraph(Graph<N> graph) {
            return new LGraph(graph);
        }

        @Override
        public LGraph.LEdge createLEdge(LPort startPort, LPort endPort, E data) {
            return new LGraph.LEdge(startPort, endPort, data);
        }
    }

    public <T extends NodeInstance, E extends CableEdge<T>, N extends PPVLayoutNode<T, E>> LGraph
    createLGraph(Graph<N> graph, UniversalFactory<T, E, N> factory,
                 boolean allPorts, boolean selfEdges) {

        // The same object serves as all four factories.
        return createLGraph(graph, factory, factory, factory, factory, allPorts, selfEdges);
    }

    /**
     * Uses all factories and creates a {@link LGraph} from a graph of
     * PPV nodes.
     *
     * <b>Attention:</b> Yes, this method has a lot of parameters. However, they are needed
     * for handling the possibility that the node instances are stripped by ports, etc.
     * Most of the attributes are only used to create the {@link LGraph} neaded for
     * node layout.
     *
     * @param <T>             Node instance
     * @param <E>             Cable edge instance
     * @param <N>             PPVLayoutNode
     * @param graph           Graph of clicked nodes
     * @param graphFactory    the factory for the {@link LGraph}
     * @param nodeFactory     the factory for the {@link LNode}s
     * @param portFactory     the factory for the {@link LPort LPorts}
     * @param edgeFactory     the factory for the {@link LGraph.LEdge LEdges}
     * @param allPorts        if true, then create {@link LPort} for every stripped port
     * @param selfEdges       if true then create {@link LGraph.LEdge} for edges that start and end at the same node
     *
     * @return  a {@link LGraph} for determining a layout of the nodes
     */
    public <T extends NodeInstance, E extends CableEdge<T>, N extends PPVLayoutNode<T, E>> LGraph
    createLGraph(Graph<N> graph, LGraphFactory<T, E, N> graphFactory, PPVLNodeFactory<T> nodeFactory,
                 LPortFactory portFactory, LEdgeFactory<T, E> edgeFactory,
                 boolean allPorts, boolean selfEdges) {

        LGraph g = graphFactory.createLGraph(graph);

        Map<N, Map<PortInstance, LPort>> ports = new LinkedHashMap<>();
        // All LNodes and their port maps must exist before edges are created, because createEdges
        // looks up the ports of both endpoints.
        graph.getNodes().stream().forEach(n ->
                ports.put(n, createLNode(g, n, nodeFactory, portFactory, allPorts)));

        graph.getNodes().forEach(n ->
        {
            createEdges(n, graph.getAdjacentNodes(n), g, edgeFactory, ports, selfEdges);
        });

        return g;
    }

    private <T extends NodeInstance, E extends CableEdge<T>, N extends PPVLayoutNode<T, E>>
                    Map<PortInstance, LPort> createLNode(LGraph graph, N msn,
                                          PPVLNodeFactory<T> nodeFactory,
                                          LPortFactory portFactory,
                                          boolean allPorts) {
        Map<PortInstance, LPort> ports = new LinkedHashMap<>();
        SidePortLNode n = nodeFactory.createPPVLNode(msn.getNodeInstance());

        /* First all portData instances will be gathered and then
         * create the LPorts. */
        Collection<PortInstance> nodePorts = new LinkedHashSet<>();
        // Clicked nodes always show all of their ports; otherwise only connected ports and their
        // transit ports are shown.
        if(allPorts || msn.isClicked()) {
            // Take all ports
            nodePorts.addAll(msn.streamPorts().map(NodeInstancePort::getPort).collect(Collectors.toList()));
        }
        else {
            // Take only those ports that are used (connected)
            /* Get all port data instances of in coming edges of msn,
             * that belong to this (msn) instance */
            streamEdges(msn).map(e -> e.getPoiIn())
                    .filter(pi -> pi.getParent().equals(msn))
                    .map(pi -> pi.getPort())
                    .forEach(port -> nodePorts.add(port));

            /* Get all port data instances of out going edges of msn,
             * that belong to this (msn) instance */
            streamEdges(msn).map(e -> e.getPoiOut())
                    .filter(pi -> pi.getParent().equals(msn))
                    .map(pi -> pi.getPort())
                    .forEach(port -> nodePorts.add(port));

            /*
             * Also all internal connections need to be considered for this.
             * Otherwise we will miss internal connections, since only
             * ports are mapped.
             */
            nodePorts.addAll(nodePorts.stream()
                    .flatMap(port -> msn.streamTransitPorts(port))
                    .collect(Collectors.toList()));
        }
        // The LinkedHashSet removes duplicate ports while keeping their order, so each port gets
        // exactly one LPort.
        for (PortInstance p : nodePorts) {
            SidePortLNode.SideLPort lPort = portFactory.createLPort(n, p);
            ports.put(p, lPort);
            n.addLPort(lPort);
        }

        LNode.InnerLGraph innerGraph = n.createInnerGraph(msn);
        // Transit links to ports that got no LPort are skipped by the null filter.
        n.streamLPorts().forEach(lp ->
            msn.streamTransitPorts((PortInstance) lp.getData())
                    .map(tp -> ports.get(tp)) // get the corresponding LPort
                    .filter(tp -> tp != null)
                    .forEach(tp -> innerGraph.addEdge((DirectedGraph.DirectedEdge) new LGraph.LEdge(lp, tp)))
        );
        n.setExpand(true);

        graph.addNode(n);

        return ports;
    }

    /**
     * Looks up the LPorts of both edge ends in ports. An edge whose port has no LPort gives a null
     * endpoint.
     */
    private <T extends NodeInstance, E extends CableEdge<T>, N extends PPVLayoutNode<T, E>>
                        void createEdges(N node, Collection<N> adNodes, LGraph graph,
                                    LEdgeFactory<T, E> edgeFactory, Map<N, Map<PortInstance, LPort>> ports,
                                    boolean addSelfEdges) {
        // Create LEdges for edges that go from the given node to possible adjacent ones.
        streamEdges(node)
                .filter(e -> adNodes.contains(e.getNodeOut()))
                .map(e -> edgeFactory.createLEdge(ports.get(e.getNodeIn()).get(e.getPoiIn().getPort()),
                                            ports.get(e.getNodeOut()).get(e.getPoiOut().getPort()), e))
                .forEach(e -> addEdge(graph, e));
        // Now create LEdges for edges that go from adjacent nodes to the given one
        streamEdges(node).filter(e -> adNodes.contains(e.getNodeIn()))
                .map(e -> edgeFactory.createLEdge(ports.get(e.getNodeOut()).get(e.getPoiOut().getPort()),
                        ports.get(e.getNodeIn()).get(e.getPoiIn().getPort()), e))
                .forEach(e -> addEdge(graph, e));
        // Self-edges pass the adjacency filters only if the node lists itself as adjacent; this
        // adds them explicitly when asked.
        if(addSelfEdges) {
            streamEdges(node, e -> e.getNodeIn() == e.getNodeOut())
                    .map(e -> edgeFactory.createLEdge(ports.get(e.getNodeIn()).get(e.getPoiIn().getPort()),
                            ports.get(e.getNodeOut()).get(e.getPoiOut().getPort()), e))
                    .forEach(e -> addEdge(graph, e));
        }
    }

    private <T extends NodeInstance, E extends CableEdge<T>, N extends PPVLayoutNode<T, E>>
    Stream<E> streamEdges(N node) {
        // distinct stops an edge listed as both incoming and outgoing from being handled twice.
        return Stream.concat(node.streamEdgesIn(), node.streamEdgesOut()).distinct();
    }

    private <T extends NodeInstance, E extends CableEdge<T>, N extends PPVLayoutNode<T, E>>
            Stream<E> streamEdges(N node, Predicate<? super E> predicate) {
        return Stream.concat(node.streamEdgesIn(), node.streamEdgesOut()).filter(predicate).distinct();
    }

    /**
     * Also registers the edge ends as out and in ports on their parent nodes.
     */
    private void addEdge(LGraph graph, LGraph.LEdge e) {
        graph.addEdge((DirectedGraph.DirectedEdge) e);
        e.getStartPort().getParent().addOutPort(e.getStartPort());
        e.getEndPort().getParent().addInPort(e.getEndPort());
    }
}
