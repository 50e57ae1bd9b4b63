/*
 * An edge between two PPV nodes that carries a cable and can hold its own set of signal paths.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;
import de.daldavik.infocable.modules.signalpath.model.CablePPV;
import de.daldavik.infocable.modules.signalpath.model.NodeInstancePort;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.stream.Stream;

public class PPVEdge extends CableEdge<PPVNode> {
    private Collection<SignalPath> swgs;

    public PPVEdge(CablePPV cable, NodeInstancePort<PPVNode> poiIn, NodeInstancePort<PPVNode> poiOut) {
       super(cable,poiIn,poiOut);
       // The edge registers itself with both ports' parent nodes, so each node lists it as soon as
       // it is built.
       poiIn.getParent().addEdge(this);
       poiOut.getParent().addEdge(this);
    }

    @Override
    public Stream<SignalPath> streamSignalPaths(){
        // The inherited paths are streamed until addSignalPath is first called; after that, only
        // the added paths are streamed.
        if (swgs == null){
            return super.streamSignalPaths();
        }else{
            return swgs.stream();
        }
    }

    public void addSignalPath(SignalPath swg) {
        if (swgs == null){
            // Insertion order is kept, and a path added twice is stored once.
            swgs = new LinkedHashSet<>();
        }
        swgs.add(swg);
    }
}
