package de.daldavik.infocable.modules.schema.layout.gridlayout;

import de.daldavik.cafm.math.graph.DummyObject.DummyGraph;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LGraph.LDummyNode;
import de.daldavik.cafm.math.graph.LGraph.LEdge;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.LPort;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

public class LDummyGraphTranformator {

    public interface DummyLPortFactory {

        public LPort createLPort(LNode parent, LPort data);
    }

    public static class DefaultPortFactory implements DummyLPortFactory {

        @Override
        public LPort createLPort(LNode parent, LPort data) {
            return new LPort(parent, data);
        }
    }

    private DummyLPortFactory portFactory = new DefaultPortFactory();

    public DummyLPortFactory getPortFactory() {
        return portFactory;
    }

    public void setPortFactory(DummyLPortFactory portFactory) {
        this.portFactory = portFactory;
    }

    /**
     * All original nodes are added first so that every edge added afterwards can refer to nodes
     * already present in the new graph.
     */
    public TransformedGraph createLGraphFromDummy(DummyGraph<LNode> dummyGraph, LGraph origGraph) {
        Map<LEdge, List<LEdge>> splittedEdges = new LinkedHashMap<>();
        LGraph dummyLGraph = new LGraph(dummyGraph);
        // The original nodes themselves are reused rather than copied, so ports added later by
        // trailDummyNode land on the original node objects.
        origGraph.getNodes().forEach(n -> dummyLGraph.addNode(n));
        
        origGraph.getNodes().stream()
                .forEach(n -> addEdges(dummyLGraph, dummyGraph, origGraph, n, splittedEdges));
        return new TransformedGraph(dummyLGraph, splittedEdges);
    }

    /**
     * adds a domain edge of startNode to end node. domain edges are originial
     * edges of a circuit diagram not dummy objects introduced due a crossing
     * edge must thread a node without being connected to it.
     *
     * @param newGraph the graph created from Dummygraph that becomes the
     * resulting graph.
     * @param dummyGraph the respresentation of dummy objects during dummy graph
     * built
     * @param origGraph the original graph to work on.
     * @param startNode node to add edges to others
     * @param splittedEdges memory object to keep track of new edges. needed
     * to merge chains of all edges.
     */
    private void addEdges(LGraph newGraph, DummyGraph<LNode> dummyGraph, LGraph origGraph, LNode startNode, Map<LEdge, List<LEdge>> splittedEdges) {
        Collection<LNode> adNodes = dummyGraph.getAdjacentNodes(startNode);

        adNodes.stream()
                .filter(n -> n instanceof LDummyNode)
                .forEach(n -> trailDummyNode(newGraph, dummyGraph, origGraph, startNode, (LDummyNode) n, splittedEdges));

        // Neighbours that are not dummy nodes are joined directly, so their original edges are
        // taken over unchanged.
        adNodes.stream()
                .filter(n -> !(n instanceof LDummyNode))
                .map(n -> origGraph.getEdges(startNode, n))
                .forEach(es -> es.forEach(e -> newGraph.addEdge(e)));
    }

    /**
     * creates new ports for the dummy nodes and adds edges between these and
     * the ports that are produced by prior dummy nodes. it also connects the
     * last dummy object's ports with ports of the end node.
     *
     * @param newGraph graph representation to be filled when edges created from
     * dummy objects are added to the domain edges. 1-n edges will be split into
     * 1-m and m-n edges where m is the number of dummy objects an edge passes
     * through.
     * @param dummyGraph helper structure for storing dummy objects.
     * @param origGraph the cafm diagram representetion, whichs nodes are in the
     * resulting graph already and it is needed for evaluating the nodes to
     * which dummy objects are adjacent.
     * @param startNode the node containing input ports tipping to start point
     * node.
     * @param dn a dummy object linking startNode with another node in the
     * origGraph.
     * @param splittedEdges here the new edges added will be memorized for later
     * merge the chain of all edges.
     */
    private void trailDummyNode(LGraph newGraph, DummyGraph<LNode> dummyGraph, LGraph origGraph, LNode startNode, LDummyNode dn, Map<LEdge, List<LEdge>> splittedEdges) {
        LNode endNode = (LNode) dn.getDummyObject().getEndNode();
        List<LEdge> edges = origGraph.getEdges(startNode, endNode);
        // One chain of dummy ports is made per distinct start port, so several edges leaving the
        // same port share those dummy ports.
        List<LPort> ports = edges.stream().map(ed -> ed.getStartPort()).distinct().collect(Collectors.toList());

        //fill the splittedEdges map with the original edges as keys for populate them later with splitted edges.
        edges.forEach(e -> splittedEdges.put(e, new ArrayList<LEdge>(2)));

        LNode o = dn;
        boolean first = true;

        while (o instanceof LDummyNode) {
            Map<LPort, LPort> edgeMap = new LinkedHashMap<>();
            Map<LPort, LPort> startMap = new LinkedHashMap<>();

            for (LPort p : ports) {
                // On the first dummy node the data of the new port is the original start port, and
                // on later nodes it carries that start port forward, so startMap below is keyed by
                // the original port at every step.
                LPort newPort = addInPort(newGraph, o, p, first);
                edgeMap.put(p, newPort); // key is the olds start port, addition of the method returns the start port of the new edge, so this map is to track it to the old start port and a later edge to an old edge.                                  
                startMap.put((LPort) newPort.getData(), p); //added only for searching old start port to a given new start port.
            }

            for (LEdge e : edges) {
                // startMap yields the previous port on the chain (the original port on the first
                // step), and edgeMap yields the new port on this dummy node that follows from it.
                LPort startPort = startMap.get(e.getStartPort());
                LPort endPort = edgeMap.get(startPort);
                LEdge edge = new LEdge(startPort, endPort, e); //memorized later in splittedEdges for merging the edge chain
                newGraph.addEdge(edge);
                splittedEdges.get(e).add(edge);
            }

            // The new ports are both in and out ports, so the out ports of this dummy node become
            // the start points for the next step.
            ports = o.getOutPorts();
            // The walk follows the dummy chain until it reaches a node that is not a dummy node; a
            // chain without such a neighbour throws NoSuchElementException from get().
            o = dummyGraph.getAdjacentNodes(o).stream().findAny().get(); //not optional because the last dummy object before is an origional node, so if optiona is empty the wrong node was given. 
            first = false;
        }

        //now, connect all dummy ports with the model edges' ports.
        Map<LPort, LPort> portMap = new LinkedHashMap<>();
        // The data of each last dummy port is the original start port, which lets every original
        // edge find its final dummy port.
        ports.stream().forEach(p -> portMap.put((LPort) p.getData(), p));

        for (LEdge e : edges) {
            LPort startPort = portMap.get(e.getStartPort());
            LPort endPort = e.getEndPort();
            LEdge edge = new LEdge(startPort, endPort, e);
            newGraph.addEdge(edge);
            splittedEdges.get(e).add(edge);
        }

    }

    /**
     * Writes onto each original edge the concatenation of the chains of its split parts, in the
     * order they were added; parts without a chain are skipped, and an edge with none gets an
     * empty chain.
     */
    public void mergeEdges(TransformedGraph transformedGraph) {
        for (Entry<LEdge, List<LEdge>> splitted : transformedGraph.getSplittedEdges().entrySet()) {
            List<LEdge> edges = splitted.getValue();
            List<Point2D> mergedChain = new ArrayList<>(2);
            for (LEdge e : edges) {
                if (e.getChain() != null) {
                    mergedChain.addAll(e.getChain());
                }

            }
            splitted.getKey().setChain(mergedChain);
        }
    }

    /**
     * creates a new port at LNode n and adds it as in and out port of n. the
     * data of the new port is p, or the data of p if n is not the first node
     * and that data is a port. its x coordinate is set by the model port p.
     *
     * @param newGraph the resulting graph.
     * @param n the node where to add a new port.
     * @param p the model port.
     * @param first is true only for the first dummy node after the start node.
     * @return the new port
     */
    private LPort addInPort(LGraph newGraph, LNode n, LPort p, boolean first) {
        LPort data = p;
        if (first == false && p.getData() instanceof LPort) {
            data = (LPort) p.getData();
        }
        LPort newLPort = this.portFactory.createLPort(n, data);

        n.addInPort(newLPort);
        n.addOutPort(newLPort);
        setXValue(p, newLPort);
        return newLPort;
    }

    /**
     * Places the new port at the same relative x as the model port. Example: x 20 on a node 100
     * wide maps to x 10 on a node 50 wide. A model parent of width 0 gives an infinite or NaN x.
     */
    private void setXValue(LPort modelPort, LPort newPort) {
        double x = modelPort.getX();
        x = x * newPort.getParent().getWidth() / modelPort.getParent().getWidth();
        newPort.setX(x);
    }

    public static class TransformedGraph {

        private LGraph graph;
        private Map<LEdge, List<LEdge>> splittedEdges;

        public TransformedGraph(LGraph graph, Map<LEdge, List<LEdge>> splittedEdges) {
            this.graph = graph;
            this.splittedEdges = splittedEdges;
        }

        public LGraph getGraph() {
            return graph;
        }

        public Map<LEdge, List<LEdge>> getSplittedEdges() {
            return splittedEdges;
        }
    }
}
