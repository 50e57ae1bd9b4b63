/*
 * Holds one result of a reachability check for one signal path, started from a patch port and
 * looking at endPort. The result lists the existing PPVs there that do not carry the path yet and
 * says whether extending them can be skipped. ReachableSignalpathPpvs collects these results for
 * one signal path, grouped by patch port, and tells whether all of them are optional.
 */
package de.daldavik.infocable.modules.connections.signalpaths.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class ReachablePpvs {
    
    private InstanceGraph.InstanceNodePort patchPort;
    private InstanceGraph.InstanceNodePort endPort;
    private SignalPath signalpath;
    /**
     * The LinkedHashSet keeps insertion order and keeps a PPV added twice only once.
     */
    private Collection<ExistingPpv> reachable;
    /**
     * Stays false until setOptional is called; PatchDataUtil sets it right after construction.
     */
    private boolean optional;
    
    public ReachablePpvs(InstanceGraph.InstanceNodePort patchPort, InstanceGraph.InstanceNodePort endPort, SignalPath signalpath){
        this.patchPort = patchPort;
        this.endPort = endPort;
        this.signalpath = signalpath;
        this.reachable = new LinkedHashSet<>();
    }
    
    public SignalPath getSignalpath(){
        return signalpath;
    }
    
    /**
     * @return true, wenn die erreichbaren PPV nicht um die Sp erweitert werden müssen.
     */
    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }
  
    public Stream<ExistingPpv> streamReachablePpvs(){
        return reachable.stream();
    }
    
    public void addReachablePpvs(Collection<ExistingPpv> ppvs){
        reachable.addAll(ppvs);
    }

    public InstanceGraph.InstanceNodePort getPatchPort() {
        return patchPort;
    }

    public InstanceGraph.InstanceNodePort getEndPort() {
        return endPort;
    }
    
    public static class ReachableSignalpathPpvs{
        
        private SignalPath signalpath;
        private Map<InstanceGraph.InstanceNodePort, Collection<ReachablePpvs>> rPpvsByPatchPort;

        public ReachableSignalpathPpvs(SignalPath signalpath) {
            this.signalpath = signalpath;
            this.rPpvsByPatchPort = new HashMap<>();
        }
        
        public void addReachablePpvs(Collection<ReachablePpvs> ppvs){
            ppvs.forEach(p -> addReachablePpv(p));
        }
        
        /**
         * Results are grouped under their patch port, with a set per port created on first use.
         * Since equals is not overridden here, the same result object added twice is kept once,
         * while equal-looking separate objects are both kept.
         */
        public void addReachablePpv(ReachablePpvs ppvs){
            Collection<ReachablePpvs> r = rPpvsByPatchPort.get(ppvs.getPatchPort());
            if (r == null){
                r = new LinkedHashSet<>();
                rPpvsByPatchPort.put(ppvs.getPatchPort(), r);
            }
            r.add(ppvs);
        }

        public SignalPath getSignalpath() {
            return signalpath;
        }

        public Stream<ReachablePpvs> streamReachablePpvs(){
            return rPpvsByPatchPort.values().stream().flatMap(v -> v.stream());
        }
        
        public Stream<ReachablePpvs> streamReachablePpvs(InstanceGraph.InstanceNodePort patchPort){
            return Optional.ofNullable(rPpvsByPatchPort.get(patchPort)).map(v -> v.stream()).orElse(Stream.empty());
        }
        
        /**
         * allMatch on an empty stream is true, so a signal path with no recorded results counts as
         * complete. The same holds for the per-port variant when the port has no entry.
         */
        public boolean isComplete(){
            return streamReachablePpvs().allMatch(r -> r.isOptional());
        }
        
        public boolean isComplete(InstanceGraph.InstanceNodePort patchPort){
            return streamReachablePpvs(patchPort).allMatch(r -> r.isOptional());
        }

        
    }
    
}
