package de.daldavik.infocable.modules.signalpath.db.methods;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.connect.PpvMethods;
import de.daldavik.infocable.database.methods.connect.SignalPathMethods;
import de.daldavik.infocable.database.methods.instance.PhoneInstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.TransitPortMethods;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.modules.signalpath.db.model.CalculateSwgOptions;
import de.daldavik.infocable.modules.signalpath.db.model.SignalpathGraph;
import de.daldavik.infocable.modules.signalpath.db.model.SignalpathGraph.PortInstancePort;
import de.daldavik.infocable.modules.signalpath.db.model.SignalpathGraph.PpvEdge;
import de.daldavik.infocable.modules.signalpath.model.SelectedSignalpath;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SignalpathGraphMethods extends IfcaDatabaseMethods {

    public static SignalpathGraphMethods getInstance(Database database) {
        // Instances are cached per Database, so every caller on the same database shares one
        // object.
        SignalpathGraphMethods m = database.getDatabaseMethods(SignalpathGraphMethods.class);
        if (m == null)
            database.addDatabaseMethods(m = new SignalpathGraphMethods(database));
        return m;
    }

    public SignalpathGraphMethods(Database database) {
        super(database);
    }

    /**
     * Gibt alle Geräteports zurück, deren Verbindungen innerhalb
     * der übergebenen Signalwege liegen und die nur mit PPVs zu anderen
     * PortInstances verbunden sind. Die Rückgabe-PortInstances bilden
     * also die "äußeren" Enden der übergebenen Signalwege.
     * @param signalpath Signalwege
     * @return PortInstances
     * @throws SQLException
     */
    public Collection<PortInstance> getEndPorts(SignalPath signalpath) throws SQLException {
        return getEndPorts(buildSignalpathGraph(signalpath, Collections.emptyList()));
    }

    /**
     * Baut einen Graphen für den Signalweg auf, beachtet ebenfalls die
     * Spinne des übergeordneten (Eltern)Signalwegs.
     * @param signalpath
     * @param portInstances
     * @return
     * @throws SQLException
     */
    public SignalpathGraph buildSignalpathGraph(SignalPath signalpath, Collection<PortInstance> portInstances) throws SQLException {
        IfcaDatabase db = getDatabase();
        PpvMethods ppvMethods = PpvMethods.getInstance(db);
        SignalPathMethods signalPathMethods = SignalPathMethods.getInstance(db);
        LinkedHashSet<Ppv> ppvs = new LinkedHashSet<>();
        // The LinkedHashSet drops duplicate PPVs and keeps the database order, which decides the
        // order in which edges and nodes are inserted.
        ppvs.addAll(ppvMethods.getPpvsFromSignalPath(signalpath));
        SignalpathGraph graph = new SignalpathGraph(null);
        Map<Long, SignalpathGraph.PortInstancePort> portMap = new LinkedHashMap<>();
        // Seeds portMap so that these ports reuse the same node objects that the PPV edges will
        // reference.
        for (PortInstance p : portInstances)
            getPortInstancePort(p, portMap);
        addEdges(graph, ppvs, signalpath, portMap);
        
        // The parent path's PPVs share the same portMap, so ports shared with the parent become
        // one node. This adds the parent's spinne to the graph.
        Optional<SignalPath> parent = signalPathMethods.getParentSignalpath(signalpath);
        if (parent.isPresent())
            addEdges(graph, ppvMethods.getPpvsFromSignalPath(parent.get()), parent.get(), portMap);
        return graph;
    }
    
    private void addEdges(SignalpathGraph graph, Collection<Ppv> ppvs, SignalPath signalpath, Map<Long, SignalpathGraph.PortInstancePort> portMap) throws SQLException {
        // The result is discarded. The call only loads phone instances for the signal path before
        // the edges are built.
        initPhoneInstances(signalpath);
        ppvs.stream()
                .map((Ppv ppv1) -> {
                    SignalpathGraph.PortInstancePort p1 = getPortInstancePort(ppv1.getPortInstance1(), portMap);
                    SignalpathGraph.PortInstancePort p2 = getPortInstancePort(ppv1.getPortInstance2(), portMap);
                    return new SignalpathGraph.PpvEdge(ppv1, p1, p2);
                })
                .map((SignalpathGraph.PpvEdge ppvEdge) -> {
                    ppvEdge.addSignalpath(signalpath);
                    return ppvEdge;
                })
                .forEachOrdered((SignalpathGraph.PpvEdge ppvEdge) -> {
                    graph.addEdge(ppvEdge);
                });
        
        // Transit edges are added only after all PPV edges, so that every PPV endpoint is already
        // in portMap when its partners are looked up.
        for (Ppv ppv : ppvs) {
            addTransitEdges(graph, ppv.getPortInstance1(), portMap);
            addTransitEdges(graph, ppv.getPortInstance2(), portMap);
        }
    }
    
    private void initPhoneInstances(SignalPath signalpath) throws SQLException {
        PhoneInstanceMethods phoneInstanceMethods = PhoneInstanceMethods.getInstance(getDatabase());
        phoneInstanceMethods.getPhoneInstances(signalpath);
    }
    
    /*
     * Fügt alle Transitverbindungen dem Graphen hinzu, die von
     * poi ausgehen. Dabei wird das Gegenende nur hinzugefügt,
     * wenn selbiges sich in portMap befindet.
     */
    private void addTransitEdges(SignalpathGraph graph, PortInstance poi, Map<Long, SignalpathGraph.PortInstancePort> portMap) throws SQLException {
        TransitPortMethods transitPortMethods = TransitPortMethods.getInstance(getDatabase());
        // poi is always in portMap here, because addEdges has already created nodes for both ends
        // of every PPV before this runs.
        SignalpathGraph.PortInstancePort port = portMap.get(poi.getId());
        Collection<PortInstance> transitPorts = transitPortMethods.getTransitPorts(poi);
        if (transitPorts != null) {
            for (PortInstance tp : transitPorts) {
                SignalpathGraph.PortInstancePort tPort = portMap.get(tp.getId());
                // A transit edge is only added when its other end is already a node of this graph,
                // so transit connections never pull in foreign ports. The checks in both
                // directions prevent a duplicate when the partner port later runs this same
                // method.
                if (tPort != null && graph.getEdges(port, tPort).isEmpty() && graph.getEdges(tPort, port).isEmpty())
                    graph.addEdge(new SignalpathGraph.TransitEdge(port.getPortInstance().getParentInstance(), port, tPort));
            }
        }
    }
    
    /**
     * Liefert den PortInstancePort zur PortInstance aus portMap
     * und legt ihn bei Bedarf dort an.
     * @param poi
     * @param portMap
     * @return 
     */
    private SignalpathGraph.PortInstancePort getPortInstancePort(PortInstance poi, Map<Long, SignalpathGraph.PortInstancePort> portMap) {
        SignalpathGraph.PortInstancePort port = portMap.get(poi.getId());
        if (port == null) {
            port = new SignalpathGraph.PortInstancePort(poi);
            portMap.put(poi.getId(), port);
        }
        return port;
    }
    
    /**
     * Baut einen Graphen für den Signalweg host und dessen Kinderwege auf.
     * Bei mehreren Kinderwegen werden die Verbindungen von host und die
     * zusätzlichen Verbindungen jedes Kinderwegs aufgenommen.
     * Bei höchstens einem Kinderweg wird der Graph des Kinderwegs bzw.
     * von host aufgebaut.
     * @param host
     * @param children
     * @param poi
     * @return
     * @throws SQLException
     */
    public SignalpathGraph buildMuxSignalpathGraph(SignalPath host, Collection<SignalPath> children, PortInstance poi) throws SQLException {
        SignalpathGraph graph = null;
        if (children.size() > 1) {
        graph = new SignalpathGraph(null);
        PpvMethods ppvMethods = PpvMethods.getInstance(getDatabase());
        Map<Long, SignalpathGraph.PortInstancePort> hostPortMap = new LinkedHashMap<>();
        Collection<Ppv> parentPpvs = ppvMethods.getPpvsFromSignalPath(host);
            if (poi != null) getPortInstancePort(poi, hostPortMap);
        addEdges(graph, parentPpvs, host, hostPortMap);
            // Each child starts from a copy of the host's port nodes and is then cleared again.
            // Ports of different children that are not on the host therefore do not share nodes,
            // while shared host ports do.
            Map<Long, SignalpathGraph.PortInstancePort> childMap = new HashMap<>();
            for (SignalPath child : children) {
            childMap.putAll(hostPortMap);
                LinkedHashSet<Ppv> ppvs = new LinkedHashSet<>();
            ppvs.addAll(ppvMethods.getPpvsFromSignalPath(child));
            // Only the child's PPVs that are not already on the host are added, so host edges are
            // not duplicated.
            ppvs.removeAll(parentPpvs);
            addEdges(graph, ppvs, child, childMap);
            childMap.clear();
        }
        }
        else {
            List<PortInstance> ports = new ArrayList<>(2);
            if (poi != null) ports.add(poi);
            // A single child builds its own graph, which also picks up its parent's PPVs. With no
            // children, host is used.
            if (children.size() == 1) graph = buildSignalpathGraph(children.iterator().next(), ports);
            else graph = buildSignalpathGraph(host, ports);
        }
        return graph;
    }
    
    /**
     * Gerichteten Graphen an übergebender PortInstance starten lassen.
     * @param sHead
     * @param children
     * @param ocom
     * @return
     * @throws SQLException 
     */
    public SignalpathGraph getOrientedSignalpathGraph(SelectedSignalpath sHead, Collection<SignalPath> children, CalculateSwgOptions ocom) throws SQLException {
        return getOrientedSignalpathGraph(sHead, children,
                ocom.getPPVDirection(), ocom.isSpinne(), !ocom.isDirected(), true);
    }
    
    /**
     * Orientierung des Graphen an übergebender PortInstance.
     * @param swgHead PortInstances der Kinderwege und Start/Kopf des Graphen
     * @param children Kinderwege
     * @param optional Optionale Location, Lage der PPVs
     * @param sspinne Spinne (Spinnenansicht)
     * @param nonDirect Nicht gerichtet (innerhalb von PPVs)
     * @param searchEnd Wenn true, wird ausgehend von der PortInstance ein En
     * gesucht.
     * @return 
     */
    public SignalpathGraph getOrientedSignalpathGraph(SelectedSignalpath swgHead, Collection<SignalPath> children, Optional<Location> optional, boolean sspinne, boolean nonDirect, boolean searchEnd) throws SQLException {
        SignalpathGraph graph = getSignalpathGraph(swgHead.getSignalpath(), children, swgHead.getFirstPort(), optional, sspinne, nonDirect);
        PortInstance poi = swgHead.getFirstPort();
        if (searchEnd) {
            if (children.size() > 1) poi = getMuxEnd(graph, poi);
            else {
                List<PortInstance> ports = swgHead.streamSpecialPorts().collect(Collectors.toList());
                poi = getSignalpathEnd(graph, ports);
            }
        }
        if (poi != null) {
            // In the multi-child case the found mux end becomes the only special port of the
            // selection.
            if (children.size() > 1) {
                swgHead.clearSpecialPorts();
                swgHead.addSpecialPort(poi);
            }
            orientGraph(graph, poi);
        }
        else graph = new SignalpathGraph(null);
        return graph;
    }
    
    /**
     * Gerichteten Graphen an übergebender PortInstance starten lassen.
     * @param graph Ungerichteter Graph
     * @param poi PortInstance, an der die Orientierung beginnt.
     */
    private void orientGraph(SignalpathGraph graph, PortInstance poi) {
        Optional<SignalpathGraph.PortInstancePort> portPort = graph.getNode(poi);
        if (portPort.isPresent()) {
            Collection<SignalpathGraph.SignalpathEdge> visited = new LinkedHashSet<>();
            Collection<SignalpathGraph.SignalpathEdge> toReverse = new LinkedHashSet<>();
            LinkedList<SignalpathGraph.PortInstancePort> nextPorts = new LinkedList<>();
            // This is a breadth-first walk from poi. Each edge is taken only once, through
            // visited. Outgoing edges are followed as they are, while incoming edges are queued
            // for reversal so that all edges end up pointing away from poi. The loop ends when the
            // queue is empty, where pollFirst returns null.
            for (SignalpathGraph.PortInstancePort port = portPort.get(); port != null; port = nextPorts.pollFirst()) {
                visited.addAll(graph.getEdges(port).stream()
                        .filter(e -> !visited.contains(e))
                        .peek(e -> nextPorts.add(e.getEndNode()))
                        .collect(Collectors.toSet()));
                visited.addAll(graph.getEdgesEndingAt(port).stream()
                        .filter(e -> !visited.contains(e))
                        .peek(e -> nextPorts.add(e.getStartNode()))
                        .peek(e -> toReverse.add(e))
                        .collect(Collectors.toList()));
            }
            // The edge is removed before it is reversed and added back after. The graph presumably
            // indexes edges by their end nodes, so reversing an edge while it is still in the
            // graph would leave those indexes stale.
            toReverse.forEach(e -> graph.removeEdge(e));
            toReverse.forEach(e -> e.reverseEdge());
            toReverse.forEach(e -> graph.addEdge(e));
        }
    }
    
    /**
     * Ermittle das "äußere" En des übergebenen Graphen.
     * Bei mehreren möglichen Enden wird das gewählt,
     * welches am höchsten kategorisiert ist.
     * @param graph Graph (ungerichtet)
     * @param ports Anhaltspunkte, um am Ende zu suchen.
     * Sind mehrere Enden gleichwertig im Geräteobjekt-Bezug,
     * wird aus den Anhaltspunkten ein "äußereres" genommen.
     * @return "Äußeres" En des Graphen
     */
    private PortInstance getSignalpathEnd(SignalpathGraph graph, List<PortInstance> ports) {
        Collection<PortInstance> extendedClicked = new LinkedHashSet<>();
        extendedClicked.addAll(ports);
        for (PortInstance p : ports) {
            extendedClicked.addAll(getTransitPorts(graph, p));
        }
        // The lowest value from getEndPortComparator wins: active devices first, then other types,
        // distribution frames, sockets and finally terminal devices. Clicked ports and their
        // transit partners come next, and the parent instance id breaks any remaining tie. If
        // there are no end ports, the first clicked port is used, and after that any node at all.
        PortInstance poi = getEndPorts(graph).stream().min(getEndPortComparator(extendedClicked)).orElse(null);
        if (poi == null) {
            poi = extendedClicked.stream().findFirst().orElse(null);
        }
        if (poi == null) {
            poi = graph.streamNodes().findAny().map(p -> p.getPortInstance()).orElse(null);
        }
        return poi;
    }
    
    /*
     * Erstelle Vergleicher für PortInstances, die auf eine
     * bevorzugte an potentiellen Enden abzielt.
     */
    private Comparator<PortInstance> getEndPortComparator(Collection<PortInstance> clicked) {
        return (PortInstance p1, PortInstance p2) -> {
            Structure str1 = p1.getParentInstance().getCatalogObject().getStructure();
            Structure str2 = p2.getParentInstance().getCatalogObject().getStructure();
            // Equal structures skip getValue. Unequal structures of the same category also compare
            // as 0 and fall through to the clicked and id tiebreakers.
            int comp = str1.equals(str2) ? 0 : Integer.compare(getValue(str1), getValue(str2));
            if (comp == 0) {
                if (clicked.contains(p1)) {
                    if (!clicked.contains(p2)) comp = -1;
                }
                else if (clicked.contains(p2)) comp = 1;
            }
            if (comp == 0) {
                comp = Long.compare(p1.getParentInstance().getId(), p2.getParentInstance().getId());
            }
            return comp;
        };
    }
    
    /*
     * Gibt einen Wert zurück, der sich an der Kategorisierung
     * von str orientiert.
     */
    private int getValue(Structure str) {
        // The starting value is always overwritten. The ranking is AKTIV=1, other=2, VERTEILER=3,
        // DOSE=4, ENDGERAET=5.
        int val = Integer.MAX_VALUE;
        if (str.isType("ENDGERAET")) {
            val = 5;
        }
        else if (str.isType("DOSE")) {
            val = 4;
        }
        else if (str.isType("VERTEILER")) {
            val = 3;
        }
        else if (str.isType("AKTIV")) {
            val = 1;
        }
        else {
            val = 2;
        }
        return val;
    }
    
    private Collection<PortInstance> getTransitPorts(SignalpathGraph graph, PortInstance poi) {
        Collection<PortInstance> transitPorts = null;
        SignalpathGraph.PortInstancePort p = graph.getNode(poi).orElse(null);
        if (p != null) {
            // Collects the ports at the far end of each transit edge, in both directions, that
            // touches poi.
            transitPorts = Stream.concat(graph.streamTransitEdges(p), graph.streamTransitEdgesEndingAt(p))
                    .flatMap(e -> Stream.of(
                            e.getStartNode().getPortInstance(),
                            e.getEndNode().getPortInstance()))
                    .filter(tp -> !tp.equals(poi))
                    .collect(Collectors.toList());
        }
        else transitPorts = Collections.emptyList();
        return transitPorts;
    }
    
    /**
     * Gebe alle PortInstances zurück, deren Verbindungen innerhalb
     * des Graphen liegen und die nur mit PPVs verbunden sind.
     * Die Rückgabe-PortInstances bilden die "äußeren" Enden
     * des übergebenen Graphen.
     * @param graph
     * @return 
     */
    public Collection<PortInstance> getEndPorts(SignalpathGraph graph) {
        // A node counts as an end when every incident edge, incoming or outgoing, is a PpvEdge. A
        // node with no edges at all also passes, because allMatch on an empty stream is true.
        return graph.getNodes().stream()
                .filter((SignalpathGraph.PortInstancePort p) -> Stream.concat(graph.getEdges(p).stream(), graph.getEdgesEndingAt(p).stream())
                .allMatch((SignalpathGraph.SignalpathEdge e) -> e instanceof SignalpathGraph.PpvEdge))
                .map(p -> p.getPortInstance())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
    
    /**
     * A given poi is returned unchanged. Otherwise the first node is taken that has a PPV edge
     * whose signal paths all have children, meaning a PPV that belongs only to host-level paths.
     * The early return inside the loop exits once a match is set. The result can be null when no
     * node qualifies.
     */
    private PortInstance getMuxEnd(SignalpathGraph graph, PortInstance poi) {
        if (poi == null) {
            for (SignalpathGraph.PortInstancePort p : graph.getNodes()) {
                if (poi != null) return poi;
                if (Stream.concat(graph.getEdges(p).stream(), graph.getEdgesEndingAt(p).stream())
                        .filter(e -> e instanceof SignalpathGraph.PpvEdge)
                        .anyMatch(e -> e.streamSignalpaths().allMatch(s -> s.getChildCount() > 0)))
                    poi = p.getPortInstance();
            }
        }
        return poi;
    }
    
    /**
     * Berechne Graph (gerichtet, nicht gerichtet, spinne, nicht spinne, lage).
     * Wenn der Signalweg Kinderwege besitzt, wird der Graph immer als Spinne
     * ungerichtet berechnet.
     * Wenn kein poi angegeben wird, ist es auch ungerichtet.
     * @param swgHead
     * @param children
     * @param ocom
     * @return
     * @throws SQLException 
     */
    public SignalpathGraph getSignalpathGraph(SelectedSignalpath swgHead, Collection<SignalPath> children, CalculateSwgOptions ocom) throws SQLException {
        return getSignalpathGraph(swgHead.getSignalpath(), children, swgHead.getFirstPort(),
                ocom.getPPVDirection(), ocom.isSpinne(), !ocom.isDirected());
    }
    
    /**
     * Berechne Graph (gerichtet, nicht gerichtet, spinne, nicht spinne, lage).
     * Wenn der Signalweg Kinderwege besitzt, wird der Graph immer als Spinne
     * ungerichtet berechnet.
     * Wenn kein poi angegeben wird, ist es auch ungerichtet.
     * @param host
     * @param children
     * @param poi
     * @param optional
     * @param sspinne
     * @param nonDirect
     * @return
     * @throws SQLException 
     */
    public SignalpathGraph getSignalpathGraph(SignalPath host, Collection<SignalPath> children, PortInstance poi, Optional<Location> optional, boolean sspinne, boolean nonDirect) throws SQLException {
        // Without a start port there is nothing to orient from, so the graph is forced into an
        // undirected spinne with no location filter. Children force the same settings, because a
        // graph combined from several child paths has no single direction.
        if (poi == null) {
            sspinne = true;
            optional = Optional.empty();
            nonDirect = true;
        }
        if (!children.isEmpty()) {
            sspinne = true;
            optional = Optional.empty();
            nonDirect = true;
        }
        SignalpathGraph graph = buildMuxSignalpathGraph(host, children, poi);
        graph = getValidGraph(graph, poi, optional, !nonDirect, sspinne);
        return graph;
    }
    
    /*
     * Ausgehend von aktiver Port wird ein gültiger Graph zurückgegeben,
     * der die entsprechenden Anforderungen erfüllt (Lage, Richtung,
     * Spinne). Ist kein poi angegeben oder nicht im Graphen enthalten,
     * wird der übergebene Graph unverändert zurückgegeben.
     * @param graph
     * @param poi
     * @param optional
     * @param directed
     * @param spinne
     * @return
     */
    private SignalpathGraph getValidGraph(SignalpathGraph graph, PortInstance poi, Optional<Location> optional, boolean directed, boolean spinne) {
        SignalpathGraph validGraph = null;
        if (poi == null) {
            optional = Optional.empty();
            spinne = true;
            directed = false;
        }
        else if (!spinne) {
            directed = true;
        }
        // Only the fully unrestricted case (spinne, undirected, no location) can reuse the raw
        // graph. Every other combination must be rebuilt from poi.
        if (spinne && !directed && !optional.isPresent()) {
          validGraph = graph;  
        }
        else {
            Optional<PortInstancePort> portPort = graph.getNode(poi);
            // If poi is not a node of the graph, the graph is returned unchanged instead of an
            // empty one.
            if (portPort.isPresent()) {
                validGraph = getValidGraph(graph, portPort.get(), optional, directed, spinne);
            }
            else {
                validGraph = graph;
            }
        }
        return validGraph;
    }
    
    /*
     * Erstelle Graph ausgehend von port. Die Transitkanten am Startport
     * werden nur hinzugefügt, wenn ihr Gegenende in ppvDir liegt.
     * @param graph
     * @param port
     * @param ppvDir
     * @param directed
     * @param spinne
     * @return
     */
    private SignalpathGraph getValidGraph(SignalpathGraph graph, PortInstancePort port, Optional<Location> ppvDir, boolean directed, boolean spinne) {
        // Copies graph into a new SignalpathGraph and fills it by walking outward from port. The
        // source graph is only read here, apart from the edges that are added to the copy.
        SignalpathGraph validGraph = new SignalpathGraph(graph);
        Collection<PortInstancePort> nextPorts = new LinkedHashSet<>();
        nextPorts.addAll(addTransitEdges(port, graph, validGraph, ppvDir));
        // In undirected mode, transit edges are followed one more hop, so ports reached through
        // two transit connections join the start set. The start port itself is skipped so that it
        // is not expanded again.
        if (!directed) {
            List<PortInstancePort> transitTransit = new ArrayList<>(2);
            for (PortInstancePort p : nextPorts) {
                if (p != port) transitTransit.addAll(addTransitEdges(p, graph, validGraph, ppvDir));
            }
            nextPorts.addAll(transitTransit);
        }
        // The start port only gets PPV edges when it lies in the requested location. With no
        // location it is always included.
        if (checkLocation(port, ppvDir)) nextPorts.add(port);
        // Without spinne, only the PPV edges that touch the start set are taken, one level deep,
        // with no further traversal.
        if (!spinne) {
            for (PortInstancePort p : nextPorts) {
                graph.streamPpvEdges(p).forEach(e -> validGraph.addEdge(e));
                graph.streamPpvEdgesEndingAt(p).forEach(e -> validGraph.addEdge(e));
            }
        }
        else {
            Collection<Ppv> visitedPpv = new LinkedHashSet<>();
            if (!directed) {
                Collection<PortInstancePort> visitedPorts = new LinkedHashSet<>();
                // The first round follows only PPV edges so that transit edges at the start set
                // are not added twice. Every later round follows both transit and PPV edges until
                // no new ports appear. visitedPorts stops ports from being revisited, so the loop
                // ends.
                nextPorts = addEdges(nextPorts, visitedPpv, visitedPorts, graph, validGraph, false, true);
                while (!nextPorts.isEmpty()) {
                    nextPorts = addEdges(nextPorts, visitedPpv, visitedPorts, graph, validGraph, true, true);
                }
            }
            else {
                // Directed mode keeps separate visited sets for the PPV step and the transit step.
                // A port reached by transit can then still be expanded over PPVs, and the reverse,
                // which makes the walk alternate PPV and transit hops.
                Collection<PortInstancePort> visitedTPorts = new LinkedHashSet<>();
                Collection<PortInstancePort> visitedPPorts = new LinkedHashSet<>();
                while (!nextPorts.isEmpty()) {
                    nextPorts = addEdges(nextPorts, visitedPpv, visitedPPorts, graph, validGraph, false, true);
                    nextPorts = addEdges(nextPorts, visitedPpv, visitedTPorts, graph, validGraph, true, false);                }
            }
        }
        return validGraph;
    }
    
    /*
     * Fügt dem validGraph Kanten hinzu, die von Ports in nextPorts ausgehen und
     * liefert die Enden der hinzugefügten Kanten zurück (nicht in visited besitzt).
     * Enden, die bereits besucht wurden, werden ignoriert.
     * PPV-Enden, die bereits besucht wurden, werden ignoriert (visitedPpv).
     */
    private Collection<PortInstancePort> addEdges(Collection<PortInstancePort> nextPorts, Collection<Ppv> visitedPpv, Collection<PortInstancePort> visited, SignalpathGraph graph, SignalpathGraph validGraph, boolean transit, boolean ppv) {
        // The result leaves out every port already in visited, including ports added to visited
        // earlier in this same call. An empty result therefore means the traversal is finished.
        Collection<PortInstancePort> nextNextPorts = new LinkedHashSet<>();
        for (PortInstancePort p : nextPorts) {
            visited.add(p);
            // The location filter is always empty here. Only the first hop from the start port, in
            // getValidGraph, is restricted by location.
            if (transit) nextNextPorts.addAll(addTransitEdges(p, graph, validGraph, Optional.empty()));
            if (ppv) nextNextPorts.addAll(addPpvEdges(p, graph, validGraph, visitedPpv));
        }
        nextNextPorts.removeAll(visited);
        return nextNextPorts;
    }
    
    private Collection<PortInstancePort> addTransitEdges(PortInstancePort port, SignalpathGraph graph, SignalpathGraph validGraph, Optional<Location> ppvDir) {
        Collection<PortInstancePort> nextPorts = new LinkedHashSet<>();
        nextPorts.addAll(graph.streamTransitEdges(port)
                .filter(e -> checkLocation(e.getEndNode(), ppvDir))
                .peek(e -> validGraph.addEdge(e))
                .map(e -> e.getEndNode())
                .distinct()
                .collect(Collectors.toList()));
        nextPorts.addAll(graph.streamTransitEdgesEndingAt(port)
                .filter(e -> checkLocation(e.getStartNode(), ppvDir))
                .peek(e -> validGraph.addEdge(e))
                .map(e -> e.getStartNode())
                .distinct()
                .collect(Collectors.toList()));
        return nextPorts;
    }
    
    private Collection<PortInstancePort> addPpvEdges(PortInstancePort port, SignalpathGraph graph, SignalpathGraph validGraph, Collection<Ppv> visitedPpv) {
        Collection<PortInstancePort> nextPorts = new LinkedHashSet<>();
        // A PPV is recorded by its Ppv object rather than by its edge, so one connection seen from
        // either end is added only once.
        Collection<PpvEdge> newEdges = graph.streamPpvEdges(port).filter(e -> !visitedPpv.contains(e.getObject())).peek(e -> validGraph.addEdge(e)).collect(Collectors.toList());
        visitedPpv.addAll(newEdges.stream().map(e -> e.getObject()).collect(Collectors.toSet()));
        nextPorts.addAll(newEdges.stream().map(e -> e.getEndNode()).collect(Collectors.toList()));
        newEdges = graph.streamPpvEdgesEndingAt(port).filter(e -> !visitedPpv.contains(e.getObject())).peek(e -> validGraph.addEdge(e)).collect(Collectors.toList());
        visitedPpv.addAll(newEdges.stream().map(e -> e.getObject()).collect(Collectors.toSet()));
        nextPorts.addAll(newEdges.stream().map(e -> e.getStartNode()).collect(Collectors.toList()));
        return nextPorts;
    }
    
    private boolean checkLocation(PortInstancePort port, Optional<Location> ppvDir) {
        return checkLocation(port.getPortInstance(), ppvDir);
    }
    
    /*
     * Prüft, ob übergebene PortInstance sich in optionaler Lage befindet.
     * Ohne Lage ist das Ergebnis immer true.
     */
    private boolean checkLocation(PortInstance port, Optional<Location> ppvDir) {
        // An empty Optional accepts every port. With a location, the port must lie exactly in that
        // location, compared by equals.
        return ppvDir.map(l -> l.equals(port.getLocation())).orElse(true);
    }
}
