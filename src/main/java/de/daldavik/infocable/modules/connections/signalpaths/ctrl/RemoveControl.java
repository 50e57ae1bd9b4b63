/*
 * Undoes signal-path assignments in a SignalpathPatchData. It clears replacement links on existing
 * paths, removes paths added to new connections (NewPpv) and to existing connections
 * (ExistingPpv), and follows the connection graph to strip a path from the connections it was
 * propagated to. Every public method returns whether anything changed. The removeNewSignalpath
 * overloads cooperate: the stream variant removes the path from the selected new connections, then
 * either removes it everywhere or walks outward through the graph from each affected connection's
 * second port. One lazily created instance is shared.
 */
package de.daldavik.infocable.modules.connections.signalpaths.ctrl;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExpandedSignalpaths;
import de.daldavik.infocable.modules.connections.signalpaths.model.NewPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.PatchDataUtil;
import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RemoveControl {

    private static RemoveControl instance;

    public static RemoveControl getInstance() {
        if (instance == null)
            instance = new RemoveControl();
        return instance;
    }

    private RemoveControl() {
    }

    /**
     * Reports true if any of the three steps changed data. Each call is written before "|| bRet",
     * so short-circuit evaluation never skips a step.
     */
    public boolean removeAllConnections(SignalpathPatchData data, ExistingSignalpath signalpath){
        boolean bRet = resetReplaceing(signalpath);
        bRet = removeReplaceing(data, signalpath.getExisting()) || bRet;
        bRet = removeNewSignalpath(data, signalpath.getExisting()) || bRet;
        return bRet;
    }

    /**
     * Returns whether a replacement was set. The field is cleared in every case.
     */
    public boolean resetReplaceing(ExistingSignalpath existing){
        boolean reset = existing.getReplacing() != null;
        existing.setReplacing(null);
        return reset;
    }

    /**
     * Clears replacing on every existing path, in any existing connection, that replaces the given
     * path. The terminal count() forces the whole traversal so peek runs for each match, and a
     * count above zero means at least one was cleared.
     */
    private boolean removeReplaceing(SignalpathPatchData data, RenameableSignalpath signalpath){
        return data.streamExistingPpvs().flatMap(e -> e.streamExistingSignalpaths())
                .filter(e -> signalpath.equals(e.getReplacing()))
                .peek(e -> e.setReplacing(null))
                .count() > 0;
    }

    /**
     * Works like the private variant, but only on the existing paths PatchDataUtil finds at
     * target. The null filter comes before equals because equals is called on the replacing value.
     */
    public boolean removeReplaceing(SignalpathPatchData data, PortInstance target, RenameableSignalpath signalpath){
        return PatchDataUtil.getExistingSignalpaths(data, target).values().stream()
                .flatMap(v -> v.stream())
                .filter(e -> e.getReplacing() != null)
                .filter(e -> e.getReplacing().equals(signalpath))
                .peek(e -> e.setReplacing(null))
                .count() > 0;
    }

    public boolean removeNewPpvSignalpath(SignalpathPatchData data, RenameableSignalpath signalpath){
        return removeNewSignalpath(data, data.streamNewPpvs(), signalpath);
    }

    /**
     * Restricts removal to new connections whose underlying Ppv is contained in ppvs, matched by
     * Ppv equality.
     */
    public boolean removeNewSignalpath(SignalpathPatchData data, Collection<Ppv> ppvs, RenameableSignalpath signalpath){
        return removeNewSignalpath(data, data.streamNewPpvs().filter(p -> ppvs.contains(p.getPpv())), signalpath);
    }

    /**
     * Removes the path from each NewPpv in the stream that held it and collects those connections.
     * If no other new connection still carries the path, it is removed from all new and existing
     * connections at once. Otherwise removal walks the graph only from the second port of each
     * affected connection, so the path survives on the other new connections. Example: path S sits
     * on new connections A and B, and the stream holds only A. B still carries S, so S is stripped
     * only downstream of A's second port.
     */
    public boolean removeNewSignalpath(SignalpathPatchData data, Stream<NewPpv> ppvs, RenameableSignalpath signalpath){
        Collection<NewPpv> signalpathPpvs = ppvs
                .filter(p -> p.removeSignalpath(signalpath))
                .collect(Collectors.toSet());
        boolean bRet = !signalpathPpvs.isEmpty();

        if (!data.streamNewPpvs()
                .filter(p -> !signalpathPpvs.contains(p))
                .anyMatch(p -> p.streamSignalpaths()
                        .anyMatch(s -> s.equals(signalpath)))
        )
            bRet = removeNewSignalpath(data, signalpath) || bRet;
        else
            bRet = signalpathPpvs
                    .stream()
                    .map(p -> p.getPpv())
                    .map(p -> p.getPortInstance2())
                    .map(p -> removeNewSignalpath(data, p, signalpath))
                    .collect(Collectors.toSet())
                    .contains(true) || bRet;

        return bRet;
    }

    /**
     * Looks for the patch port of targetPort on the left side first, then on the right, and uses
     * the graph of the side where it was found. Removal proceeds in rounds: each round strips the
     * path from the existing connections leaving the current ports' transit groups and yields
     * those connections' end ports, until a round removes nothing. The result is whether the first
     * round removed anything; a port found on neither side returns false.
     */
    public boolean removeNewSignalpath(SignalpathPatchData data, PortInstance targetPort, RenameableSignalpath signalpath){
        boolean bRet = false;
        Optional<InstanceGraph.InstanceNodePort> port = data.getPatchPort(targetPort, true);
        boolean targetLeft = port.isPresent();
        if (!targetLeft)
            port = data.getPatchPort(targetPort,false);
        if (port.isPresent()){
            InstanceGraph graph = data.getGraph(targetLeft);
            Collection<InstanceGraph.InstanceNodePort> nextPorts = removeNewSignalpath(data, graph, port.get(), signalpath);
            bRet = !nextPorts.isEmpty();
            while (!nextPorts.isEmpty())
                nextPorts = nextPorts.stream().flatMap(p -> removeNewSignalpath(data, graph, p, signalpath).stream()).collect(Collectors.toSet());
        }
        return bRet;
    }

    /**
     * Strips the path from every new and every existing connection. Results are collected into a
     * set before contains(true), so every removal runs instead of stopping at the first success as
     * anyMatch would.
     */
    private boolean removeNewSignalpath(SignalpathPatchData data, RenameableSignalpath signalpath){
        boolean bRet = data.streamNewPpvs()
                .map(n -> n.removeSignalpath(signalpath))
                .collect(Collectors.toSet()).contains(true);

        return data.streamExistingPpvs()
                .map(e -> e.removeAdditionalSignalpath(signalpath))
                .collect(Collectors.toSet()).contains(true) || bRet;
    }

    /**
     * For each port in p's transit group, takes its edges in the given side graph and removes the
     * path from each edge's existing connection. It returns the end ports of the edges where
     * removal succeeded, which become the next round's ports.
     */
    private Collection<InstanceGraph.InstanceNodePort> removeNewSignalpath(SignalpathPatchData patchData, InstanceGraph graph, InstanceGraph.InstanceNodePort p, RenameableSignalpath signalpath){
        return p.getParent().getGraph().getTransitGroup(p).stream()
                .flatMap(tp -> graph.getEdges(tp).stream())
                .filter(e -> patchData.getExistingPpv(e) != null)
                .filter(e -> patchData.getExistingPpv(e).removeAdditionalSignalpath(signalpath))
                .map(e -> e.getEndPort())
                .collect(Collectors.toSet());

    }

    /**
     * Takes the chain that expanded.removeLast yields for the path's SignalPath and removes the
     * path from each connection in it. Returns false when no chain is present or nothing was
     * removed.
     */
    public boolean removeLast(ExpandedSignalpaths expanded, RenameableSignalpath signalpath){
        boolean removed = false;
        Optional<Collection<ExistingPpv>> ppvs = expanded.removeLast(signalpath.getSignalPath());
        if (ppvs.isPresent())
            removed = ppvs.get().stream().map(e -> e.removeAdditionalSignalpath(signalpath)).collect(Collectors.toSet()).contains(true);
        return removed;
    }



}
