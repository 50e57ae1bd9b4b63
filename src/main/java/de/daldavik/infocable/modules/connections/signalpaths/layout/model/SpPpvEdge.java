/*
 * Layout edge between two SpInstanceNode ports that carries an ExistingPpv and exposes both its
 * existing and its additional signal paths.
 */
package de.daldavik.infocable.modules.connections.signalpaths.layout.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingPpv;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;
import de.daldavik.infocable.modules.signalpath.model.CablePPV;
import de.daldavik.infocable.modules.signalpath.model.NodeInstancePort;

import java.util.stream.Stream;

public class SpPpvEdge extends CableEdge<SpInstanceNode> {

    private ExistingPpv signalpaths;
    /**
     * False unless setNewPpvs(true) is called.
     */
    private boolean newPpvs;

    public SpPpvEdge(CablePPV cable, NodeInstancePort<SpInstanceNode> poiIn, NodeInstancePort<SpInstanceNode> poiOut, ExistingPpv signalpaths) {
        super(cable, poiIn, poiOut);
        this.signalpaths = signalpaths;
        // Registers the edge with the parent nodes of both ports, so constructing an edge already
        // links it into the graph.
        poiIn.getParent().addEdge(this);
        poiOut.getParent().addEdge(this);
    }

    public ExistingPpv getExistingPpv() {
        return signalpaths;
    }

    public boolean isNewPpvs() {
        return newPpvs;
    }

    public void setNewPpvs(boolean newPpvs) {
        this.newPpvs = newPpvs;
    }


    @Override
    public Stream<SignalPath> streamSignalPaths() {
        // Existing entries contribute their current signal path and additional entries their own,
        // with existing ones first in the stream.
        return Stream.concat(signalpaths.streamExistingSignalpaths().map(e -> e.getCurrentSignalpath().getSignalPath()), signalpaths.streamAdditionalSignalpaths().map(s -> s.getSignalPath()));
    }

}
