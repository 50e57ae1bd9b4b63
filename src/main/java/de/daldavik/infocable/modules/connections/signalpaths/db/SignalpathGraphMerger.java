/*
 * Merges the graphs of the signalpaths selected for a set of ports into one SignalpathGraph in
 * which each port instance is a single node, and can turn that result into an InstanceGraph.
 * mergeSignalpathGraphs loads one graph per selected signalpath and walks all of them together,
 * starting from the given ports. Each round picks one port instance, creates its merged node, maps
 * every per-graph node of that instance to it and copies the edges to neighbours that are already
 * merged. Pending ports and visited edges are kept per graph in maps local to one merge call.
 */
package de.daldavik.infocable.modules.connections.signalpaths.db;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.signalpath.db.InstanceGraphBuilder;
import de.daldavik.infocable.modules.signalpath.db.methods.SignalPathDatabaseMethods;
import de.daldavik.infocable.modules.signalpath.db.methods.SignalpathGraphMethods;
import de.daldavik.infocable.modules.signalpath.db.model.CalculateSwgOptions;
import de.daldavik.infocable.modules.signalpath.db.model.DefaultSwgOptions;
import de.daldavik.infocable.modules.signalpath.db.model.SignalpathGraph;
import de.daldavik.infocable.modules.signalpath.db.model.SignalpathGraph.PortInstancePort;
import de.daldavik.infocable.modules.signalpath.db.model.SignalpathGraph.PpvEdge;
import de.daldavik.infocable.modules.signalpath.db.model.SignalpathGraph.SignalpathEdge;
import de.daldavik.infocable.modules.signalpath.db.model.SignalpathGraph.TransitEdge;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph;
import de.daldavik.infocable.modules.signalpath.model.SelectedSignalpath;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Creates a SignalpathGraph combining two or more SignalpathGraphs.
 *
 */
public class SignalpathGraphMerger {

    /**
     * Handed to SignalPathDatabaseMethods and SignalpathGraphMethods to get their per-database
     * instances in mergeSignalpathGraphs.
     */
    private IfcaDatabase database;
    /**
     * Selection options for getSelectedSwgs; read only through getOptions, which fills it with
     * DefaultSwgOptions on first use.
     */
    private CalculateSwgOptions options;
    private InstanceGraphBuilder instanceGraphBuilder;


    public SignalpathGraphMerger(IfcaDatabase database) {
        this.database = database;
    }

    /**
     * Creates the builder on the first call and returns the same one afterwards;
     * createInstanceGraph uses it to turn the merged graph into an InstanceGraph.
     */
    public InstanceGraphBuilder getInstanceGraphBuilder() {
        if (this.instanceGraphBuilder == null) {
            this.instanceGraphBuilder = new InstanceGraphBuilder();
        }
        return instanceGraphBuilder;
    }

    private CalculateSwgOptions getOptions() {
        if (this.options == null) {
            this.options = new DefaultSwgOptions();
        }
        return options;
    }

    /**
     * Merges first so that rangierPortPorts holds the merged node of every given port, then lets
     * the builder fill portMap from merged node to instance node; chaining the two maps puts each
     * given port's InstanceNodePort into rangierPortMap, or null where the builder made no entry.
     */
    public InstanceGraph createInstanceGraph(List<PortInstance> rangierPorts, Map<PortInstance, InstanceGraph.InstanceNodePort> rangierPortMap) throws SQLException {
        Map<PortInstance, PortInstancePort> rangierPortPorts = new LinkedHashMap<>();
        SignalpathGraph graph = mergeSignalpathGraphs(rangierPorts, rangierPortPorts);

        Map<PortInstancePort, InstanceGraph.InstanceNodePort> portMap = new LinkedHashMap<>();
        InstanceGraph instanceGraph = getInstanceGraphBuilder().createMergedInstanceGraph(graph, portMap);
        // create the port map, now.
        for (PortInstance p : rangierPorts) {
            rangierPortMap.put(p, portMap.get(rangierPortPorts.get(p)));
        }
        return instanceGraph;
    }

    /**
     * Returns the neighbours reached over edges not yet in visited, in both directions, and the
     * peek adds those edges to visited, so each edge of a graph is followed at most once per
     * merge; a neighbour reached over two edges is kept once by the LinkedHashSet.
     */
    private Collection<PortInstancePort> getNextPorts(SignalpathGraph graph, PortInstancePort port, Collection<SignalpathEdge> visited) {
        Collection<PortInstancePort> next = new LinkedHashSet<>();
        next.addAll(graph.getEdges(port).stream()
                .filter(e -> !visited.contains(e))
                .peek(e -> visited.add(e))
                .map(e -> e.getEndNode()).collect(Collectors.toList()));
        next.addAll(graph.getEdgesEndingAt(port).stream()
                .filter(e -> !visited.contains(e))
                .peek(e -> visited.add(e))
                .map(e -> e.getStartNode()).collect(Collectors.toList()));
        return next;
    }

    /**
     * Drops every graph whose pending set is empty and returns those graphs; once all graphs are
     * walked to the end, nextPorts is empty and the merge loop stops.
     */
    private List<SignalpathGraph> cleanUp(Map<SignalpathGraph, Collection<PortInstancePort>> nextPorts) {
        List<SignalpathGraph> finished = nextPorts.entrySet().stream()
                .filter(e -> e.getValue().isEmpty())
                .map(e -> e.getKey())
                .collect(Collectors.toList());
        finished.forEach(g -> nextPorts.remove(g));
        return finished;
    }

    /**
     * A port counts as reachable when every graph that contains it also has it pending; a graph
     * without the port matches as long as it has some pending port. Example: port P lies in graphs
     * A and B, and only A has reached it, so the check fails and P waits until both walks arrive
     * and one merged node can serve both.
     */
    private boolean isReachable(PortInstance port, Map<SignalpathGraph, Collection<PortInstancePort>> nextPorts) {
        return nextPorts.entrySet().stream()
                .allMatch(e -> e.getValue().stream()
                .map(ed -> ed.getPortInstance().getId())
                .anyMatch(id -> id.longValue() == port.getId() || !e.getKey().getNode(port).isPresent()));
    }

    /**
     * A graph that does not contain the port sets no condition and answers true.
     */
    private boolean tranistEdgeVisited(PortInstance port, SignalpathGraph graph, Collection<SignalpathEdge> visited) {
        Optional<PortInstancePort> p = graph.getNode(port);
        return p.map(pp -> tranistEdgeVisited(pp, graph, visited)).orElse(true);
    }

    /**
     * True when the port's outgoing and incoming transit edges are either all in visited or none
     * of them are, and false only for a mix; a port without transit edges is true.
     */
    private boolean tranistEdgeVisited(PortInstancePort port, SignalpathGraph graph, Collection<SignalpathEdge> visited) {
        boolean vis = true;
        if (Stream.concat(graph.streamTransitEdges(port), graph.streamTransitEdgesEndingAt(port)).anyMatch(e -> visited.contains(e))) {
            vis = Stream.concat(graph.streamTransitEdges(port), graph.streamTransitEdgesEndingAt(port)).allMatch(e -> visited.contains(e));
        }
        return vis;
    }

    /**
     * Copies each edge of graphPort whose other end is already mapped in portPort; an edge to a
     * port not yet merged is skipped now and added when that neighbour is merged and finds
     * graphPort in portPort. In both loops the merged edge runs from the mapped neighbour to
     * newPort.
     */
    private void addEdges(SignalpathGraph integratedGraph, PortInstancePort newPort, SignalpathGraph graph, PortInstancePort graphPort, Map<PortInstancePort, PortInstancePort> portPort) {
        for (SignalpathEdge e : graph.getEdges(graphPort)) {
            PortInstancePort endPort = portPort.get(e.getEndNode());
            if (endPort != null) {
                addEdge(integratedGraph, (SignalPath) graph.getObject(), e, endPort, newPort);
            }
        }
        for (SignalpathEdge e : graph.getEdgesEndingAt(graphPort)) {
            PortInstancePort startPort = portPort.get(e.getStartNode());
            if (startPort != null) {
                addEdge(integratedGraph, (SignalPath) graph.getObject(), e, startPort, newPort);
            }
        }
    }

    /**
     * Transit edges are shared: if any edge already joins startPort to newPort, the signalpath is
     * added to all of them and no edge is created. A ppv edge is merged only with an existing
     * PpvEdge whose object is equal, so two different ppvs between the same ports stay separate
     * edges. Edges of any other type are not copied.
     */
    private void addEdge(SignalpathGraph integratedGraph, SignalPath signalpath, SignalpathEdge model, PortInstancePort startPort, PortInstancePort newPort) {
        List<SignalpathEdge> edges = integratedGraph.getEdges(startPort, newPort);
        SignalpathEdge newEdge = null;
        if (model instanceof TransitEdge) {
            if (edges.isEmpty()) {
                newEdge = new TransitEdge(((TransitEdge) model).getObject(), startPort, newPort);
            } else {
                edges.forEach(e -> e.addSignalpath(signalpath));
            }
        } else if (model instanceof PpvEdge) {
            Optional<PpvEdge> existing = edges.stream().filter(e -> e instanceof PpvEdge).map(e -> (PpvEdge) e).filter(e -> model.getObject().equals(e.getObject())).findAny();
            if (existing.isPresent()) {
                existing.get().addSignalpath(signalpath);
            } else {
                newEdge = new PpvEdge(((PpvEdge) model).getObject(), startPort, newPort);
            }
        }
        // Only a newly created edge needs adding here; existing edges already got the signalpath
        // above.
        if (newEdge != null) {
            integratedGraph.addEdge(newEdge);
            newEdge.addSignalpath(signalpath);
        }
    }

    /**
     * Creates a SignalpathGraph by merging the graphs of the signalpaths
     * selected for the given ports.
     *
     * @param rangierPorts the ports the signalpaths are selected for
     * @param portPorts this map is filled with the SignalpathGraph.PortInstancePort
     * of the merged graph for each PortInstance in rangierPorts.
     * @return a new SignalpathGraph
     * @throws SQLException on db errors
     */
    public SignalpathGraph mergeSignalpathGraphs(List<PortInstance> rangierPorts, Map<PortInstance, PortInstancePort> portPorts) throws SQLException {

        SignalPathDatabaseMethods calculateSwg = SignalPathDatabaseMethods.getInstance(database);
        SignalpathGraphMethods sgm = SignalpathGraphMethods.getInstance(database);

        // pick the signalpaths for the given ports.
        List<SelectedSignalpath> signalpaths = calculateSwg.getSelectedSwgs(rangierPorts, getOptions());
        // Keyed by SignalPath in selection order; if a signalpath is selected twice it keeps one
        // graph, and the later build replaces the earlier one.
        Map<SignalPath, SignalpathGraph> signalpathGraphs = new LinkedHashMap<>();
        for (SelectedSignalpath s : signalpaths) {
            signalpathGraphs.put(s.getSignalpath(),
                    sgm.buildSignalpathGraph(s.getSignalpath(), s.streamSpecialPorts().collect(Collectors.toList())));
        }
        // Each graph carries its signalpath as its object, which addEdges casts back to SignalPath
        // to record which signalpaths use a merged edge.
        signalpathGraphs.entrySet().forEach(e -> e.getValue().setObject(e.getKey()));

        SignalpathGraph integratedGraph = new SignalpathGraph(rangierPorts);
        // Maps each per-graph node to the merged node of the same port instance; addEdges uses it
        // to tell which neighbours are already merged, and the final loop reads it for the given
        // ports.
        Map<PortInstancePort, PortInstancePort> portPort = new LinkedHashMap<>();
        Map<SignalpathGraph, Collection<SignalpathEdge>> visited = new HashMap<>();
        // Pending ports per graph, in the order of signalpathGraphs, which decides the fallback
        // pick when no port is reachable.
        Map<SignalpathGraph, Collection<PortInstancePort>> nextPorts = new LinkedHashMap<>();

        for (SignalpathGraph g : signalpathGraphs.values()) {
            visited.put(g, new LinkedHashSet<>());
            nextPorts.put(g, new LinkedHashSet<>());
        }

        // start with the given ports contained in each graph.
        for (PortInstance p : rangierPorts) {
            for (SignalpathGraph g : signalpathGraphs.values()) {
                g.getNode(p).ifPresent(port -> nextPorts.get(g).add(port));
            }
        }

        // Cached candidates, computed again only after the list is drained, so several ports found
        // reachable at once are merged in successive rounds.
        List<PortInstance> reachable = new ArrayList<>(2);
        // Each round merges one port instance; the loop ends once cleanUp has removed every graph.
        while (!nextPorts.isEmpty()) {
            // drop graphs without further ports to visit
            cleanUp(nextPorts);

            if (reachable.isEmpty()) {
                // find all ports reachable from all signalpaths.
                reachable = nextPorts.entrySet().stream()
                        .flatMap(e -> e.getValue().stream())
                        .map(e -> e.getPortInstance())
                        .distinct()
                        .filter(e -> isReachable(e, nextPorts))
                        .collect(Collectors.toCollection(ArrayList::new));
            }

            PortInstance next = null;
            if (!reachable.isEmpty()) { // we have a reachable node
                // prefer a port whose transit edges are either all visited or none visited in every graph.
                next = reachable.stream()
                        .filter(p -> nextPorts.keySet().stream().allMatch(g -> tranistEdgeVisited(p, g, visited.get(g))))
                        .findFirst().orElse(reachable.get(0));
                reachable.remove(next);
            } else if (!nextPorts.keySet().isEmpty()) { // no plain reachable node: take the first port whose transit edges are either all visited or none visited.
                // Fallback when no pending port is pending in every graph that holds it: the first
                // pending port, in graph order, whose transit edges are visited consistently;
                // failing that, the first pending port of the first graph. The chosen port is
                // pending in at least one graph, so that graph's pending set shrinks.
                next = nextPorts.entrySet().stream().map(e -> e.getValue().stream().filter(p -> tranistEdgeVisited(p, e.getKey(), visited.get(e.getKey()))).findFirst()).filter(p -> p.isPresent()).map(p -> p.get())
                        .findFirst().orElse(nextPorts.entrySet().stream().findFirst().get().getValue().stream().findFirst().get()).getPortInstance();
            }
            // next stays null only when cleanUp left no graphs, and then the loop ends.
            if (next != null) {
                PortInstancePort newPort = new PortInstancePort(next);
                integratedGraph.addNode(newPort);
                for (Entry<SignalpathGraph, Collection<PortInstancePort>> e : nextPorts.entrySet()) {
                    // Each graph that has this port instance pending gets it merged into the same
                    // node, matched by port instance id.
                    Optional<PortInstancePort> graphPort = e.getValue().stream().filter(p -> p.getPortInstance().getId() == newPort.getPortInstance().getId()).findFirst();
                    if (graphPort.isPresent()) {
                        // Recorded before edges are copied and neighbours expanded, so ports
                        // merged later find this one in portPort.
                        portPort.put(graphPort.get(), newPort);
                        addEdges(integratedGraph, newPort, e.getKey(), graphPort.get(), portPort);
                        // Extends the walk in this graph to neighbours over unvisited edges, then
                        // removes the merged port from the pending set.
                        Collection<PortInstancePort> newNext = getNextPorts(e.getKey(), graphPort.get(), visited.get(e.getKey()));
                        nextPorts.get(e.getKey()).addAll(newNext);
                        e.getValue().remove(graphPort.get());
                    }
                }
            }
        }
        // Resolves each given port to its merged node through the first graph that contains it; a
        // port with no merged node, such as one found in no graph, gets a new isolated node, so
        // portPorts has an entry for every given port.
        for (PortInstance rangierPort : rangierPorts) {
            PortInstancePort graphPort = null;
            for (SignalpathGraph g : signalpathGraphs.values()) {
                Optional<PortInstancePort> port = g.getNode(rangierPort);
                if (port.isPresent()) {
                    graphPort = portPort.get(port.get());
                    break;
                }
            }
            if (graphPort == null) {
                graphPort = new PortInstancePort(rangierPort);
                integratedGraph.addNode(graphPort);
            }
            portPorts.put(rangierPort, graphPort);
        }

        return integratedGraph;
    }
}
