package de.daldavik.infocable.modules.connections.signalpaths.layout.model;

import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.schema.Layout;
import de.daldavik.infocable.modules.connections.signalpaths.layout.SignalpathMergeLayouter;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.PreparedGraphs;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Layout of a signal path merge; nodes maps graph nodes to their layout nodes, and preLayout holds
 * the computed layout until it is invalidated.
 */
public class SpMergeLayout implements Layout {


    private SignalpathPatchData patchData;
    private PreparedGraphs<SignalpathMergeLayouter.MergedLayoutData> preLayout;
    private Map<InstanceGraph.InstanceNode, SpInstanceNode> nodes;

    public SpMergeLayout(SignalpathPatchData patchData, Map<InstanceGraph.InstanceNode, SpInstanceNode> nodes) {
        this.patchData = patchData;
        this.nodes = nodes;
    }

    /**
     * Streamt alle Rangierport-Knoten der linken oder rechten Seite.
     *
     * @param left {@code true} für die linke Seite, {@code false} für die rechte Seite.
     */
    public Stream<SpInstanceNode> streamRangierPortNodes(boolean left) {
        // Looks up the parent of each patch port in nodes; a parent with no entry gives null in
        // the stream.
        return patchData.streamPatchPorts(left).map(p -> p.getParent()).map(n -> nodes.get(n));
    }

    /**
     * Streamt alle Knoten für die linke oder rechte Seite.
     *
     * @param left {@code true} für die linke Seite, {@code false} für die rechte Seite.
     */
    public Stream<SpInstanceNode> streamNodes(boolean left) {
        // Side is taken from the node's own flag, not from the patch data, so this can include
        // nodes that are not patch ports.
        return nodes.values().stream().filter(n -> n.isLeft() == left);
    }

    /**
     * Liefert den Layout-Knoten des angegebenen Rangierports.
     *
     * @param left {@code true} für die linke Seite, {@code false} für die rechte Seite.
     * @param port das rangierte Port-Objekt.
     */
    public Optional<SpInstanceNode> getRangierPortNode(boolean left, PortInstance port) {
        // Ports are matched by id, not by identity. The result is empty when no port matches; it
        // is also empty when the parent has no node, because map turns a null into empty.
        return patchData.streamPatchPorts(left).filter(p -> p. getPort().getId() == port.getId()).findFirst().map(p -> p.getParent()).map(n -> nodes.get(n));
    }

    @Override
    public SignalpathPatchData getSelection() {
        return patchData;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean hasLayout() {
        // A prepared layout alone is not enough; its layout data must also hold a graph.
        return preLayout != null && preLayout.getLayoutData().getGraph() != null;
    }

    @Override
    public void invalidateLayouts() {
        // Only drops the prepared layout; hasLayout then returns false until setPreLayout is
        // called again.
        preLayout = null;
    }

    public LGraph getLayoutGraph() {
        return preLayout != null ? preLayout.getLayoutData().getGraph() : null;
    }

    public PreparedGraphs<SignalpathMergeLayouter.MergedLayoutData> getPreLayout() {
        return preLayout;
    }

    public void setPreLayout(PreparedGraphs<SignalpathMergeLayouter.MergedLayoutData> preLayout) {
        this.preLayout = preLayout;
    }
}
