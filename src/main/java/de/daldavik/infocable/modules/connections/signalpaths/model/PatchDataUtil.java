/*
 * Computes, for a pending patch described by SignalpathPatchData, three things: which signal paths
 * already run through a patch port and the other ports of its TP group, which signal paths the new
 * PPVs add there, and which existing PPVs further along a side's graph must also carry a signal
 * path. Each lookup first searches for the patch port on the left side and then on the right, then
 * works in that side's InstanceGraph. A port's neighbours in its parent's graph are treated as its
 * TP group. The reachability walks and the expansion walks share getTransitPpvs and the private
 * getReachablePpvs verdict, so both judge a port the same way. Only the expansion walks change
 * state, by adding the signal path to ExistingPpv objects.
 */
package de.daldavik.infocable.modules.connections.signalpaths.model;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class PatchDataUtil {
    
    private PatchDataUtil(){        
    }
    
    /**
     * Collects, per group port, the existing signal paths of its existing PPVs and skips ports
     * with none. It then keeps at the patch port only the paths not also present at another group
     * port. Example: if A sits at the patch port and at group port X, and B sits only at the patch
     * port, the patch port keeps {B} and X keeps {A}. If every path at the patch port is shared,
     * its entry is dropped.
     */
    public static Map<InstanceGraph.InstanceNodePort, Collection<ExistingSignalpath>> getExistingSignalpaths(SignalpathPatchData data, PortInstance patchPort){
        
        Map<InstanceGraph.InstanceNodePort, Collection<ExistingSignalpath>> existingSpMap = new LinkedHashMap<>();
        
        for (Map.Entry<InstanceGraph.InstanceNodePort, Collection<ExistingPpv>> e: getExistingPpvs(data, patchPort).entrySet()){
            Collection<ExistingSignalpath> value = e.getValue().stream()
                    .flatMap(ppv -> ppv.streamExistingSignalpaths())
                    .collect(Collectors.toSet());
            if (!value.isEmpty())
                existingSpMap.put(e.getKey(), value);
        }
        
        // The patch port has no entry when none of its PPVs carry existing signal paths, and then
        // no pruning happens.
        InstanceGraph.InstanceNodePort pp = existingSpMap.keySet().stream().filter(e -> e.getPort().equals(patchPort)).findFirst().orElse(null);
        
        if (pp != null){
            // alle sp, die am Patch-Port anliegen, sind ExistingSignalpath:
            Collection<ExistingSignalpath> ppSignalpaths = existingSpMap.remove(pp);
            // SP, die auch an anderen Ports der TP-Gruppe anliegen, werden am Patch-Port entfernt:
            Collection<ExistingSignalpath> all = existingSpMap.entrySet().stream()
                    .filter(e -> !e.getKey().equals(pp))
                    .flatMap(e -> e.getValue().stream())
                    .collect(Collectors.toSet());
            // The entry was removed above and is only put back when something remains, so a
            // surviving patch-port entry becomes the last key of the LinkedHashMap.
            ppSignalpaths.removeAll(all);
            if (!ppSignalpaths.isEmpty()){
                existingSpMap.put(pp, ppSignalpaths);
            }
            
        }
        
        return existingSpMap;
    }
    
    /**
     * Returns an empty map unless data.getPatchPort finds the port. Without existing PPVs in the
     * group, the patch port alone gets every signal path of the new PPVs that end at it, possibly
     * an empty set. Otherwise each group port gets its existing PPVs' additional signal paths. The
     * patch port also gets the new PPVs' paths, minus anything that exists underneath an existing
     * signal path or is listed as additional at another port.
     */
    public static Map<InstanceGraph.InstanceNodePort, Collection<RenameableSignalpath>> getAdditionalSignalpaths(SignalpathPatchData data, PortInstance patchPort){
        Map<InstanceGraph.InstanceNodePort, Collection<RenameableSignalpath>> additionalSpMap = new LinkedHashMap<>();
        Map<InstanceGraph.InstanceNodePort, Collection<ExistingPpv>> existingPpvs = getExistingPpvs(data, patchPort);
        Optional<InstanceGraph.InstanceNodePort> p = data.getPatchPort(patchPort);
        if (p.isPresent()){
            if (existingPpvs.isEmpty()){
                additionalSpMap.put(p.get(), data.streamNewPpvs()
                    .filter(ppv -> ppv.getPpv().getPortInstance1().equals(patchPort) || ppv.getPpv().getPortInstance2().equals(patchPort))
                    .flatMap(ppv -> ppv.streamSignalpaths())
                    .collect(Collectors.toSet()));
            } else {

                // Additional: Die unabhängig von neuen Verbindungen vorhandenen:
                for (Map.Entry<InstanceGraph.InstanceNodePort, Collection<ExistingPpv>> e: existingPpvs.entrySet()){
                    Collection<RenameableSignalpath> value = e.getValue().stream()
                            .flatMap(ppv -> ppv.streamAdditionalSignalpaths())
                            .collect(Collectors.toSet());
                    if (!value.isEmpty())
                        additionalSpMap.put(e.getKey(), value);
                }

                // SP der neuen PPV am Patch-Port, ohne die bereits vorhandenen:
                Collection<RenameableSignalpath> rs = data.streamNewPpvs()
                        .filter(ppv -> ppv.getPpv().getPortInstance1().equals(patchPort) || ppv.getPpv().getPortInstance2().equals(patchPort))
                        .flatMap(ppv -> ppv.streamSignalpaths())
                        .collect(Collectors.toCollection(HashSet::new));

                // Underlying signal paths of the existing PPVs plus the additional ones already
                // collected at the other ports. The patch port entry must not repeat any of these.
                Collection<RenameableSignalpath> signalpaths = existingPpvs.values().stream()
                        .flatMap(v -> v.stream())
                        .flatMap(ppv -> ppv.streamExistingSignalpaths())
                        .map(v -> v.getExisting())
                        .collect(Collectors.toCollection(HashSet::new));
                signalpaths.addAll(additionalSpMap.entrySet().stream().filter(e -> !e.getKey().equals(p.get())).flatMap(e -> e.getValue().stream()).collect(Collectors.toSet()));
                // Example: the new paths are {A, C}, A is the underlying path of an existing
                // signal path, and C is additional at port X. Then rs becomes empty and C stays
                // only at X.
                rs.removeAll(signalpaths);

                Collection<RenameableSignalpath> value = additionalSpMap.get(p.get());
                // When the patch port had no additional paths of its own, its entry is created
                // here, so it is appended after the other ports in map order.
                if (value == null){
                    value = new HashSet<>();
                    additionalSpMap.put(p.get(), value);
                } else {
                    value.removeAll(signalpaths);
                }
                value.addAll(rs);


            }
        }
        
        return additionalSpMap;
    }
    
    /**
     * @return die am patchPort und an den übrigen Ports seiner TP-Gruppe anliegenden, vorhandenen PPV.
     */
    private static Map<InstanceGraph.InstanceNodePort, Collection<ExistingPpv>> getExistingPpvs(SignalpathPatchData data, PortInstance patchPort){
        Map<InstanceGraph.InstanceNodePort, Collection<ExistingPpv>> existingPpvMap = new LinkedHashMap<>();
        
        // Patch-Port zuerst auf der linken, dann auf der rechten Seite suchen:
        Optional<InstanceGraph.InstanceNodePort> inp = data.getPatchPort(patchPort, true);
        // left records which side matched, so that data.getGraph(left) below reads the graph of
        // that same side.
        boolean left = inp.isPresent();
        if (!left)
            inp = data.getPatchPort(patchPort, false);
        
        if (inp.isPresent()){      
            InstanceGraph graph = data.getGraph(left);
            // auch die anderen Ports der gleichen TP-Gruppe berücksichtigen:
            
            Collection<InstanceGraph.InstanceNodePort> tpGroup = new ArrayList<>(inp.get().getParent().getGraph().getAdjacentNodes(inp.get()));
            // The group is the port's neighbours plus the port itself, added last, so the patch
            // port comes last in the LinkedHashMap when it has PPVs.
            tpGroup.add(inp.get());
            for (InstanceGraph.InstanceNodePort p1: tpGroup){
                // Only edges returned by graph.getEdges for the port count, and edges without an
                // ExistingPpv are dropped. getTransitPpvs, by contrast, also takes edges ending at
                // the port.
                Collection<ExistingPpv> ppvs = graph.getEdges(p1).stream()
                        .map(e -> data.getExistingPpv(e))
                        .filter(e -> e != null)
                        .collect(Collectors.toSet());
                if (!ppvs.isEmpty())
                    existingPpvMap.put(p1, ppvs);
            }
        }
        return existingPpvMap;
    }
    
    /**
     * @return die SPs des neuen PPV und die vorhandenen SPs, die an beiden Seiten des PPV anliegen.
     */
    public static Stream<RenameableSignalpath> streamAllSignalpaths(SignalpathPatchData data, NewPpv ppv) {
        // distinct removes the duplicate when a path of the new PPV also exists at both of its
        // ends.
        return Stream.concat(ppv.streamSignalpaths(), streamLeftRightSignalpaths(data, ppv)).distinct();
    }
            
    /**
     * Yields the existing signal paths present at both endpoints of the new PPV. The set of
     * endpoint-1 paths filters the endpoint-2 stream, so the result follows endpoint 2's order.
     * Example: endpoint 1 has {A, B} and endpoint 2 has {B, C}, which gives only B.
     */
    public static Stream<RenameableSignalpath> streamLeftRightSignalpaths(SignalpathPatchData data, NewPpv ppv) {
        Collection<RenameableSignalpath> left = streamSignalpaths(data, ppv.getPpv().getPortInstance1())
                .collect(Collectors.toCollection(LinkedHashSet::new));
        
        return streamSignalpaths(data, ppv.getPpv().getPortInstance2())
                .filter(sp -> left.contains(sp));
    }
    
    /**
     * Liefert die aktuellen und zusätzlichen SP der am patchPort anliegenden, vorhandenen PPV.
     */
    private static Stream<RenameableSignalpath> streamSignalpaths(SignalpathPatchData data, PortInstance patchPort) {
        // For an ExistingSignalpath this streams its current signal path, whereas
        // getAdditionalSignalpaths compares with getExisting. distinct removes paths seen on
        // several PPVs or group ports.
        return getExistingPpvs(data, patchPort).entrySet().stream().flatMap(e -> e.getValue().stream())
                .flatMap(p -> Stream.concat(
                        p.streamExistingSignalpaths().map(e -> e.getCurrentSignalpath()),
                        p.streamAdditionalSignalpaths()))
                .distinct();
    }

    /**
     * Keys are the SignalPath of each distinct RenameableSignalpath on any new PPV. If two of them
     * share one SignalPath, the later put replaces the earlier result.
     */
    public static Map<SignalPath, ReachablePpvs.ReachableSignalpathPpvs> getReachablePpvs(SignalpathPatchData data) {        
        Map<SignalPath, ReachablePpvs.ReachableSignalpathPpvs> reachable = new HashMap<>();
        Collection<RenameableSignalpath> signalpaths = data.streamNewPpvs().flatMap(p -> p.streamSignalpaths()).collect(Collectors.toSet());
        for (RenameableSignalpath sp: signalpaths)
            reachable.put(sp.getSignalPath(), getReachablePpvs(data, sp));
        return reachable;
    }
    
    /**
     * A side counts as the source of the signal path when any existing PPV on it already carries
     * the path as an existing signal path, compared by the underlying SignalPath.
     */
    private static boolean isFromSide(SignalpathPatchData data, boolean left, SignalPath signalpath){
        return data.streamExistingPpvs(left)
                .flatMap(e -> e.streamExistingSignalpaths()).map(e -> e.getExisting().getSignalPath())
                .anyMatch(s -> s.equals(signalpath));
    }
    
    /**
     * Only sides that do not already carry the signal path are searched. The left side is searched
     * only from the first matching new PPV, because reachLeft is cleared after the first loop
     * pass; the right side is searched from each one. Example: with two matching new PPVs and
     * neither side carrying the path, there is one left search and two right searches.
     */
    private static ReachablePpvs.ReachableSignalpathPpvs getReachablePpvs(SignalpathPatchData data, RenameableSignalpath signalpath){
        ReachablePpvs.ReachableSignalpathPpvs allReachables = new ReachablePpvs.ReachableSignalpathPpvs(signalpath.getSignalPath());
        Collection<NewPpv> newPpvs = data.streamNewPpvs().filter(p -> streamAllSignalpaths(data, p).anyMatch(s -> s.equals(signalpath))).collect(Collectors.toList());
        
        if (!newPpvs.isEmpty()){
            boolean reachLeft = !isFromSide(data, true, signalpath.getSignalPath());
            boolean reachRight = !isFromSide(data, false, signalpath.getSignalPath());
            for (NewPpv ppv: newPpvs){
                if (reachLeft)
                    getReachablePpvs(allReachables, data, ppv, true, signalpath);
                if (reachRight)
                    getReachablePpvs(allReachables, data, ppv, false, signalpath);
                reachLeft = false;
            }
        }
        
        return allReachables;
    }
    
    // Sucht den Patch-Port des PPV auf der gegebenen Seite und startet dort die Suche.
    private static void getReachablePpvs(ReachablePpvs.ReachableSignalpathPpvs allReachables, SignalpathPatchData data, NewPpv ppv, boolean left, RenameableSignalpath signalpath){
        // Takes any patch port on the side that is either endpoint of the new PPV, and searches
        // nothing when there is none. Each start gets a fresh visited set, so separate starts may
        // walk the same ports again.
        InstanceGraph.InstanceNodePort patchPort = data.streamPatchPorts(left).filter(p ->
                        p.getPort().equals(ppv.getPpv().getPortInstance1()) || p.getPort().equals(ppv.getPpv().getPortInstance2()))
                .findAny().orElse(null);
        if (patchPort != null){
            getReachablePpvs(allReachables, data, data.getGraph(left), patchPort, patchPort, signalpath, new HashSet<>());
        }
    }
  
    /**
     * Depth-first walk in which visited.add returns false for a port already seen, which stops
     * cycles. A verdict is recorded only when it lists at least one reachable PPV, so ports whose
     * transit PPVs all carry the path leave no trace. The walk moves on only over existing PPVs
     * that already carry the path, to both their start and end ports.
     */
    private static void getReachablePpvs(ReachablePpvs.ReachableSignalpathPpvs allReachables, SignalpathPatchData data, InstanceGraph graph, InstanceGraph.InstanceNodePort patchPort, InstanceGraph.InstanceNodePort p, RenameableSignalpath signalpath, Collection<InstanceGraph.InstanceNodePort> visited){
        if (visited.add(p)){
            Map<InstanceGraph.InstanceNodePort, Collection<InstanceGraph.InstancePpvEdge>> ppvs = getTransitPpvs(graph, p);
            ReachablePpvs reachable = getReachablePpvs(data, graph, patchPort, p, ppvs, signalpath);
            if (reachable.streamReachablePpvs().count() > 0)
                allReachables.addReachablePpv(reachable);

            // Weiter über die Endpunkte aller anliegenden PPV, die die SP enthalten:
            Collection<InstanceGraph.InstanceNodePort> nextPorts = ppvs.values().stream().flatMap(v -> v.stream())
                    .filter(e -> data.getExistingPpv(e) != null && data.getExistingPpv(e).streamSignalpaths().anyMatch(s -> s.equals(signalpath)))
                    .flatMap(e -> Stream.of(e.getStartPort(), e.getEndPort())).collect(Collectors.toList());
            for (InstanceGraph.InstanceNodePort n: nextPorts)
                getReachablePpvs(allReachables, data, graph, patchPort, n, signalpath, visited);
        }
    }

    /**
     * Returns an empty list and changes nothing when eppv already carries the path. Otherwise the
     * path is added to eppv before the walks, so the walks see eppv as carrying it, continue
     * through its ports and never add it a second time. The side rules match the reachability
     * search: endpoint 1 is expanded only for the first matching new PPV, endpoint 2 for each.
     */
    public static Collection<ExistingPpv> expandSignalpath(SignalpathPatchData data, RenameableSignalpath signalpath, ExistingPpv eppv){
        Collection<ExistingPpv> ppvs = new ArrayList<>(2);
        // Wenn der PPV schon existiert, aber bisher nicht mit der Sp, erweitern wir ihn:
        if (!eppv.streamSignalpaths().anyMatch(s -> s.equals(signalpath))){
            eppv.addAdditionalSignalpath(signalpath);
            ppvs.add(eppv);
            // Dann expandieren wir alle Ports, wo die Sp einen neuen PpV fortsetzt:
            Collection<NewPpv> newPpvs = data.streamNewPpvs().filter(p -> streamAllSignalpaths(data, p).anyMatch(s -> s.equals(signalpath))).collect(Collectors.toList());
            boolean expandLeft = !isFromSide(data, true, signalpath.getSignalPath());
            boolean expandRight = !isFromSide(data, false, signalpath.getSignalPath());
            for (NewPpv ppv: newPpvs){
                if (expandLeft){
                    ppvs.addAll(PatchDataUtil.expandSignalpath(data, signalpath, ppv.getPpv().getPortInstance1()));
                }
                if (expandRight){
                    ppvs.addAll(PatchDataUtil.expandSignalpath(data, signalpath, ppv.getPpv().getPortInstance2()));
                }
                expandLeft = false;                    
            }
        }
        return ppvs;
    }
    
    /**
     * If the port is on neither side, p is null. Then no walk is made and the empty list is
     * returned.
     */
    public static Collection<ExistingPpv> expandSignalpath(SignalpathPatchData data, RenameableSignalpath signalpath, PortInstance patchPort){
        Collection<ExistingPpv> chain = new ArrayList<>(2);
        boolean left = true;
        InstanceGraph.InstanceNodePort p = data.getPatchPort(patchPort, left).orElse(null);
        if (p == null){
            left = false;
            p = data.getPatchPort(patchPort, left).orElse(null);
        }
        if (p == null)
            return chain;
        InstanceGraph graph = data.getGraph(left);
        expandSignalpath(data, p, graph, signalpath, p, new HashSet<>(), chain); 
        
        return chain;
    }
    
    /**
     * Same walk as the reachability search. At each port whose verdict is not optional, it adds
     * the path to the chosen PPVs and appends those to chain.
     */
    private static void expandSignalpath(SignalpathPatchData data, InstanceGraph.InstanceNodePort patchPort, InstanceGraph graph, RenameableSignalpath signalpath, InstanceGraph.InstanceNodePort p, Collection<InstanceGraph.InstanceNodePort> visited, Collection<ExistingPpv> chain){
        if (visited.add(p)){
            // PPV an den übrigen Ports der TP-Gruppe von p:
            Map<InstanceGraph.InstanceNodePort, Collection<InstanceGraph.InstancePpvEdge>> ppvs = getTransitPpvs(graph, p);
            ReachablePpvs reachable = getReachablePpvs(data, graph, patchPort, p, ppvs, signalpath);
            if (!reachable.isOptional()){
                // Stays empty unless a rule below matches. With several reachable PPVs and no
                // single multiport, only the PPVs at a multiport already carrying the path on some
                // but not all PPVs are taken. If several ports match, toAdd holds those of the
                // last port in the HashMap's unspecified order.
                Stream<ExistingPpv> toAdd = Stream.empty();
                // reachable enthält nur die ppv, die die Sp nicht enthalten:
                if (reachable.streamReachablePpvs().count() == 1 || (ppvs.size() == 1 && isMultiPort(data.getDatabase(), ppvs.keySet().iterator().next().getPort()))
                        ){
                    // genau ein erreichbarer PPV oder ein einzelner Mehrfachport: alle erreichbaren PPV erweitern
                    toAdd = reachable.streamReachablePpvs();
                } else {
                    // sonst nur die PPV an Mehrfachports erweitern, an denen die Sp bereits anliegt:
                    for (Map.Entry<InstanceGraph.InstanceNodePort, Collection<InstanceGraph.InstancePpvEdge>> e: ppvs.entrySet()){
                        // All existing PPVs at this transit port are gathered, including those
                        // already carrying the path; the filter before chain.addAll removes those.
                        Collection<ExistingPpv> eppv = e.getValue().stream().map(edge -> data.getExistingPpv(edge)).filter(x -> x != null).collect(Collectors.toSet());
                        if (isSignalpathOnMultiPort(data.getDatabase(), e.getKey(), eppv, signalpath)){
                            // Wenn an dem MultiPort ein die Sp enthaltender PPV ist, auch die anderen besetzten PPV auswerten!                            
                            toAdd = eppv.stream();
                        }
                    }
                    
                }
                // PPV, die die Sp noch nicht enthalten, um die Sp erweitern:
                chain.addAll(toAdd
                        .filter(e -> e.streamSignalpaths().noneMatch(s -> s.equals(signalpath)))
                        .peek(e -> e.addAdditionalSignalpath(signalpath))
                        .collect(Collectors.toList()));
            }    
            
            // Weiter über die Endpunkte aller anliegenden PPV, die die SP enthalten:
            Collection<InstanceGraph.InstanceNodePort> nextPorts = ppvs.values().stream().flatMap(v -> v.stream())
                    .filter(e -> data.getExistingPpv(e) != null && data.getExistingPpv(e).streamSignalpaths().anyMatch(s -> s.equals(signalpath)))
                    .flatMap(e -> Stream.of(e.getStartPort(), e.getEndPort())).collect(Collectors.toList());            
            // nextPorts is computed after the extension above, so the walk also continues through
            // PPVs that just received the path.
            for (InstanceGraph.InstanceNodePort np: nextPorts)
                expandSignalpath(data, patchPort, graph, signalpath, np, visited, chain);
        }
    }

    /**
     * The transit ports are p's neighbours in its parent's graph. For each one, the edges starting
     * and ending there in the side graph are gathered, and ports without edges are left out. An
     * empty map therefore means no neighbour has a PPV.
     */
    private static Map<InstanceGraph.InstanceNodePort, Collection<InstanceGraph.InstancePpvEdge>> getTransitPpvs(InstanceGraph graph, InstanceGraph.InstanceNodePort p){
        Collection<InstanceGraph.InstanceNodePort> transitPorts = p.getParent().getGraph().getAdjacentNodes(p);
        Map<InstanceGraph.InstanceNodePort, Collection<InstanceGraph.InstancePpvEdge>> ppvs = new HashMap<>();
        for (InstanceGraph.InstanceNodePort tp: transitPorts){
            Collection<InstanceGraph.InstancePpvEdge> edges = Stream.concat(graph.getEdges(tp).stream(), graph.getEdgesEndingAt(tp).stream())
            .collect(Collectors.toList());
            if (!edges.isEmpty())
                ppvs.put(tp, edges);
        }
        return ppvs;
    }
    
    /**
     * The verdict at p is optional when there are no transit PPVs, when p is a neighbour of the
     * patch port, or when any transit PPV already carries the path. A multiport carrying the path
     * on some PPVs but not on others overrides all three and makes the verdict mandatory. Example:
     * neighbour X has PPV a carrying the path and neighbour Y has b without it, neither being a
     * multiport. The verdict is optional, and b is still listed as reachable.
     */
    private static ReachablePpvs getReachablePpvs(SignalpathPatchData data, InstanceGraph graph, InstanceGraph.InstanceNodePort patchPort, InstanceGraph.InstanceNodePort p, Map<InstanceGraph.InstanceNodePort, Collection<InstanceGraph.InstancePpvEdge>> ppvs, RenameableSignalpath signalpath){
        
        
        boolean optional = ppvs.isEmpty();
        
        optional = optional || p.getParent().getGraph().getAdjacentNodes(p).stream().anyMatch(tp -> tp.equals(patchPort));
        optional = optional || ppvs.values().stream().flatMap(v -> v.stream()).map(e -> data.getExistingPpv(e))
                .filter(e -> e != null)
                .flatMap(e -> e.streamSignalpaths())
                .anyMatch(s -> s.equals(signalpath));
        
        optional = optional && ppvs.entrySet().stream().noneMatch(e -> isSignalpathOnMultiPort(data, e.getKey(), e.getValue(), signalpath));
        
        // nur die unbesetzten PPV sind relevant:
        ReachablePpvs reachable = new ReachablePpvs(patchPort, p, signalpath.getSignalPath());
        reachable.setOptional(optional);
        // Whatever the verdict, the list holds only the transit PPVs that lack the path.
        reachable.addReachablePpvs(
                ppvs.values().stream()
                        .flatMap(v -> v.stream())
                        .map(e -> data.getExistingPpv(e))
                        .filter(e -> e != null)
                        .filter(e -> e.streamSignalpaths().noneMatch(s -> s.equals(signalpath)))
                        .collect(Collectors.toList())
        );
        
        return reachable;
    }
    
    /**
     * Resolves the edges to existing PPVs, dropping edges that have none, before the check below.
     */
    private static boolean isSignalpathOnMultiPort(SignalpathPatchData data, InstanceGraph.InstanceNodePort port, Collection<InstanceGraph.InstancePpvEdge> ppvs, RenameableSignalpath sp){    
        return isSignalpathOnMultiPort(data.getDatabase(), port, ppvs.stream().map(ppv -> data.getExistingPpv(ppv)).filter(e -> e != null).collect(Collectors.toSet()), sp);
    }
    
    /**
     * True only for a multiport where at least one PPV carries the path and at least one does not.
     * Example: a carries it and b does not, which gives true; if both carry it or neither does,
     * the result is false.
     */
    private static boolean isSignalpathOnMultiPort(IfcaDatabase db, InstanceGraph.InstanceNodePort port, Collection<ExistingPpv> ppvs, RenameableSignalpath sp){    
        // 1. Es ist ein Mehrfachport.
        boolean multiPort = isMultiPort(db, port.getPort());
        // 2. ein PPV enthält die Sp...
        multiPort = multiPort && ppvs.stream().anyMatch(p -> p.streamSignalpaths().anyMatch(s -> s.equals(sp)));
        // 3. und ein anderer PPV enthält sie nicht:
        multiPort = multiPort && ppvs.stream().anyMatch(p -> p.streamSignalpaths().noneMatch(s -> s.equals(sp)));
        return multiPort;
    }

    /**
     * The maximum occupancy is only the fallback. A successful database lookup replaces it with
     * the current occupancy count, and a SQLException is logged and leaves the fallback in place.
     * Example: a maximum of 4 with 1 current connection gives false.
     */
    private static boolean isMultiPort(IfcaDatabase db, PortInstance poi) {
        boolean multi = poi.getMaxOccupied() > 1;
        try {
            ConnectionMethods cm = ConnectionMethods.getInstance(db);
            multi = cm.getOccupancyCount(poi) > 1;
        } catch (SQLException ex) {
            Logger.getLogger(PatchDataUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return multi;
    }
    
}
