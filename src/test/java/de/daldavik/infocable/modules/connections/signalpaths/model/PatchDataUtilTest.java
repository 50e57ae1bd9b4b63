/*
 * Builds a left graph with one existing connection between the patch port and another port, and
 * gives that connection a signal path added by hand. It also builds a right graph with one port
 * and a new connection from the patch port to that port. Both graphs go into the patch data, which
 * then serves the query for additional signal paths at the patch port. The added path must come
 * back under the patch port's node.
 */
package de.daldavik.infocable.modules.connections.signalpaths.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The signal paths that the merge dialog offers at a patch port besides those of the new
 * connection.
 */
class PatchDataUtilTest {

    /**
     * A signal path the user added to an existing connection at the patch port stays listed there.
     */
    @Test
    void anAddedSignalPathAtThePatchPortIsKept() {
        // Ports 1, 2 and 3 are the patch port, its existing partner on the left, and the port on
        // the right.
        PortInstance patchPort = new PortInstance(1);
        PortInstance otherPort = new PortInstance(2);
        PortInstance rightPort = new PortInstance(3);
        InstanceGraph left = new InstanceGraph(null);
        InstanceGraph.InstanceNodePort patchNodePort = new InstanceGraph.InstanceNodePort(patchPort,
                new InstanceGraph.InstanceNode(new Instance(11, "Switch 1", null)));
        InstanceGraph.InstanceNodePort otherNodePort = new InstanceGraph.InstanceNodePort(otherPort,
                new InstanceGraph.InstanceNode(new Instance(12, "Patchfeld 1", null)));
        Ppv existing = new Ppv(21, patchPort, otherPort);
        // The edge joins the two left node ports, and it also serves below as the key that maps to
        // the existing connection.
        InstanceGraph.InstancePpvEdge edge = new InstanceGraph.InstancePpvEdge(existing, patchNodePort, otherNodePort);
        left.addEdge(edge);
        InstanceGraph right = new InstanceGraph(null);
        InstanceGraph.InstanceNodePort rightNodePort = new InstanceGraph.InstanceNodePort(rightPort,
                new InstanceGraph.InstanceNode(new Instance(13, "PC 1", null)));

        // The existing connection starts with an empty list, so the only path it carries is the
        // one added next.
        ExistingPpv existingPpv = new ExistingPpv(existing, new ArrayList<>());
        RenameableSignalpath added = new RenameableSignalpath(new SignalPath(31, "SW-1"));
        existingPpv.addAdditionalSignalpath(added);
        // The map is keyed by graph edge, so the lookup only finds the existing connection through
        // this same edge object.
        Map<InstanceGraph.InstancePpvEdge, ExistingPpv> existingPpvs = new HashMap<>();
        existingPpvs.put(edge, existingPpv);
        Map<PortInstance, InstanceGraph.InstanceNodePort> rightPatchPorts = new HashMap<>();
        rightPatchPorts.put(rightPort, rightNodePort);
        List<NewPpv> newPpvs = new ArrayList<>();
        // The new connection runs from the patch port to the right port.
        newPpvs.add(new NewPpv(new Ppv(22, patchPort, rightPort), null));
        SignalpathPatchData data = new SignalpathPatchData(null, newPpvs, left, right, patchNodePort,
                rightPatchPorts, existingPpvs, SignalpathPatchData.PatchType.NORMAL);

        Map<InstanceGraph.InstanceNodePort, Collection<RenameableSignalpath>> additional =
                PatchDataUtil.getAdditionalSignalpaths(data, patchPort);

        // Comparing as sets ignores order and duplicates, so any collection holding only the added
        // path passes.
        assertEquals(Set.of(added), Set.copyOf(additional.get(patchNodePort)));
    }
}
