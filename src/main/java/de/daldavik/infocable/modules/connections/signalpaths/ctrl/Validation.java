/*
 * Checks whether a SignalpathPatchData is consistent. Every new connection must carry at least one
 * signal path. Existing paths at the patch ports must be replaced or carried on by a new or old
 * connection, and added paths must be complete according to the reachable connections. The
 * top-level isValid computes reachability once through PatchDataUtil and passes the map down to
 * the per-port checks. The check for old connections also looks at connections two transit steps
 * away from the patch port.
 */
package de.daldavik.infocable.modules.connections.signalpaths.ctrl;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.PatchDataUtil;
import de.daldavik.infocable.modules.connections.signalpaths.model.ReachablePpvs;
import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Validation {

    private static Validation instance;

    public static Validation getInstance() {
        if (instance == null)
            instance = new Validation();
        return instance;
    }

    private Validation() {
    }


    /**
     * An existing path is valid if another path replaces it. Otherwise it must appear on a new
     * connection at this port, or failing that on an old one; each check runs only when the one
     * before failed.
     */
    public boolean isValid(SignalpathPatchData data, InstanceGraph.InstanceNodePort patchPort, ExistingSignalpath signalpath){
        boolean valid = signalpath.getReplacing() != null;
        if (!valid){
            valid = isOnNewPpv(data, patchPort, signalpath.getExisting()); //auf neuen PPV definiert
            if (!valid){
                valid = isOnOldPpv(data, patchPort, signalpath.getExisting()); //auf alten PPV definiert
            }
        }
        return valid;
    }

    /**
     * Looks up reachability by the path's SignalPath. A path with no entry in the map is treated
     * as valid.
     */
    public boolean isValid(SignalpathPatchData data, InstanceGraph.InstanceNodePort patchPort, RenameableSignalpath signalpath, Map<SignalPath, ReachablePpvs.ReachableSignalpathPpvs> reachablePpvs){
        return Optional.ofNullable(reachablePpvs.get(signalpath.getSignalPath()))
                .map(r -> r.isComplete(patchPort))
                .orElse(true);
    }

    /**
     * True if any new connection with this port at either end carries the path among the signal
     * paths PatchDataUtil.streamAllSignalpaths reports for it.
     */
    private boolean isOnNewPpv(SignalpathPatchData data, InstanceGraph.InstanceNodePort patchPort, RenameableSignalpath signalpath){
        return data.streamNewPpvs()
                .filter(p -> p.getPpv().getPortInstance1().equals(patchPort.getPort()) || p.getPpv().getPortInstance2().equals(patchPort.getPort()))
                .flatMap(p -> PatchDataUtil.streamAllSignalpaths(data, p))
                .anyMatch(s -> s.equals(signalpath));
    }

    /**
     * For 1:n data, paths on existing connections whose first port is the patch port count. In
     * every case, the current paths of existing paths on transit-transit connections count as
     * well.
     */
    private boolean isOnOldPpv(SignalpathPatchData data, InstanceGraph.InstanceNodePort patchPort, RenameableSignalpath signalpath){
        Stream<RenameableSignalpath> oldStream = Stream.empty();
        if (data.isOneToN()){ //TODO sauberer validieren
            oldStream = data.streamExistingPpvs()
                    .filter(e -> e.getPpv().getPortInstance1().equals(patchPort.getPort()))
                    .flatMap(e -> e.streamSignalpaths());
        }

        oldStream = Stream.concat(
                oldStream,
                this.getOnTransitTransitPpv(data, patchPort).stream().map(e -> e.getCurrentSignalpath()));
        return oldStream.anyMatch(s -> s.equals(signalpath));
    }

    /**
     * The side graph is chosen by comparing the port with the left patch port, so any other port
     * uses the right graph. Transit-transit ports are neighbours of neighbours in the port's
     * transit graph, excluding the port itself. Example: port P has neighbour T, whose neighbours
     * are P and Q, which yields Q. The existing paths on the existing connections of Q's edges are
     * returned, and a list keeps duplicates.
     */
    private Collection<ExistingSignalpath> getOnTransitTransitPpv(SignalpathPatchData patchData, InstanceGraph.InstanceNodePort patchPort){
        boolean left = patchData.getLeftPatchPort().equals(patchPort);
        InstanceGraph graph = patchData.getGraph(left);
        InstanceGraph.InstanceTransitGraph transitGraph = patchPort.getParent().getGraph();
        Collection<InstanceGraph.InstanceNodePort> transitTransit = transitGraph.getAdjacentNodes(patchPort).stream()
                .flatMap(tp -> transitGraph.getAdjacentNodes(tp).stream())
                .filter(tp -> !tp.equals(patchPort))
                .collect(Collectors.toList());
        return transitTransit.stream()
                .flatMap(tp -> graph.getEdges(tp).stream())
                .filter(e -> patchData.getExistingPpv(e) != null)
                .flatMap(e -> patchData.getExistingPpv(e).streamExistingSignalpaths())
                .collect(Collectors.toList());
    }

    /**
     * True if any patch port on the chosen side has at least one existing path on such a
     * transit-transit connection.
     */
    public boolean isOnTransitTransitPpv(SignalpathPatchData patchData, boolean left){
        return patchData.streamPatchPorts(left).anyMatch(  p -> !this.getOnTransitTransitPpv(patchData, p).isEmpty());
    }



    public boolean isValid(SignalpathPatchData data){
        return isValid(data, PatchDataUtil.getReachablePpvs(data));
    }

    /**
     * Checks run in stages, each only while valid is still true. First every new connection must
     * hold at least one path. Then, except for INCOMPLETE_1_N data, the existing paths at the left
     * patch port are checked, then all existing paths at every right patch port. Last come the
     * added paths at all patch ports on both sides.
     */
    public boolean isValid(SignalpathPatchData data, Map<SignalPath, ReachablePpvs.ReachableSignalpathPpvs> reachablePpvs){
        boolean valid = data.streamNewPpvs().allMatch(
                p -> PatchDataUtil.streamAllSignalpaths(data, p).count() > 0);
        if (valid){
            if (!data.getType().equals(SignalpathPatchData.PatchType.INCOMPLETE_1_N)) //TODO an dieser Stelle mag das passen, aber später nicht!
                valid = existingAreValid(data, data.getLeftPatchPort());
            valid = valid && data.streamPatchPorts(false).allMatch(p -> allExistingAreValid(data, p));
            valid = valid && Stream.concat(
                            data.streamPatchPorts(true),
                            data.streamPatchPorts(false))
                    .allMatch(p -> additionalAreValid(data, p, reachablePpvs));
        }
        return valid;
    }



    private boolean existingAreValid(SignalpathPatchData data, InstanceGraph.InstanceNodePort port){

        // With no transit ports on the right, it is enough that the number of valid existing paths
        // reaches the number of new connections, and a port without existing paths passes.
        // Example: two new connections and three existing paths, two of them valid, gives 2 >= 2,
        // which passes. With transit ports on the right, every existing path must be valid.
        if (noRightTransitPorts(data)){
            Collection<Collection<ExistingSignalpath>> existingSignalpaths = existingSignalpaths(data, port);
            if (existingSignalpaths.isEmpty())
                return true;
            long countValidSignalpaths = existingSignalpaths.stream()
                    .flatMap(v -> v.stream())
                    .filter(es -> isValid(data, port, es))
                    .count();
            return countValidSignalpaths >= data.streamNewPpvs().count(); //links auf eigenen PPV und vorgängerdatum auf alten ppv; wenn es mindesten n existing PPV gibt, stimmts; funktioniert nicht im Falles eines 2xDV!!!
        } else return allExistingAreValid(data, port);
    }

    /**
     * Every existing path at the port must be valid. A port without existing paths passes.
     */
    private boolean allExistingAreValid(SignalpathPatchData data, InstanceGraph.InstanceNodePort port){
        return existingSignalpaths(data, port).stream()
                .flatMap(v -> v.stream())
                .allMatch(es -> isValid(data, port, es));
    }

    /**
     * True when no right patch port has an adjacent node in its transit graph, and also true when
     * there are no right patch ports at all.
     */
    private boolean noRightTransitPorts(SignalpathPatchData data){
        return data.streamPatchPorts(false).allMatch(p -> noTransitPorts(p));
    }

    private boolean noTransitPorts(InstanceGraph.InstanceNodePort patchPort){
        InstanceGraph.InstanceTransitGraph transitGraph = patchPort.getParent().getGraph();
        return transitGraph.getAdjacentNodes(patchPort).isEmpty();
    }

    private Collection<Collection<ExistingSignalpath>> existingSignalpaths(SignalpathPatchData data, InstanceGraph.InstanceNodePort port){
        return PatchDataUtil.getExistingSignalpaths(data, port.getPort()).values();
    }

    /**
     * Every additional path at the port must be complete according to reachablePpvs. A port
     * without additional paths passes.
     */
    private boolean additionalAreValid(SignalpathPatchData data, InstanceGraph.InstanceNodePort port, Map<SignalPath, ReachablePpvs.ReachableSignalpathPpvs> reachablePpvs){
        return PatchDataUtil.getAdditionalSignalpaths(data, port.getPort()).values().stream()
                .flatMap(v -> v.stream())
                .allMatch(s -> isValid(data, port, s, reachablePpvs));
    }

}
