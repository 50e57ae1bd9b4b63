/*
 * Holds the layout data together with the intermediate graphs of the column layout: split ports,
 * split graph, regular graph, its layering and its transformed form. Only layoutData is set at
 * construction. Every other field is null until its setter runs, and the reset methods return the
 * three regular-graph stages to that null state. No checks are made, so callers must read a stage
 * only after it is set.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model;

import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.algorithm.layering.LayerConverter;
import de.daldavik.infocable.modules.schema.layout.gridlayout.LDummyGraphTranformator;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.DoubleColumnLayoutPreparator;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.RegularGraphCreator;

import java.util.List;
import java.util.Map;

public class PreparedGraphs<L extends DoubleColumnLayoutPreparator.LayoutData> {

    private L layoutData;

    /**
     * Maps a SideLPort to a list of SideLPorts; null until setSplittedPorts is called.
     */
    private Map<SidePortLNode.SideLPort, List<SidePortLNode.SideLPort>> splittedPorts;
    private LGraph splitGraph;
    private RegularGraphCreator.RegularLGraph regularGraph;
    private LayerConverter.ConvertedLayering<LNode> regularLayering;
    private LDummyGraphTranformator.TransformedGraph transformedRegularGraph;

    public PreparedGraphs(L layoutData) {
        this.layoutData = layoutData;
    }

    public L getLayoutData() {
        return layoutData;
    }

    public Map<SidePortLNode.SideLPort, List<SidePortLNode.SideLPort>> getSplittedPorts() {
        return splittedPorts;
    }

    public void setSplittedPorts(Map<SidePortLNode.SideLPort, List<SidePortLNode.SideLPort>> splittedPorts) {
        this.splittedPorts = splittedPorts;
    }

    public LGraph getSplitGraph() {
        return splitGraph;
    }

    public void setSplitGraph(LGraph splitGraph) {
        this.splitGraph = splitGraph;
    }

    public RegularGraphCreator.RegularLGraph getRegularGraph() {
        return regularGraph;
    }

    /**
     * Clears only this field, so a layering or transformed graph built from an old regular graph
     * stays until it is reset as well.
     */
    public void resetRegularGraph() {
        this.regularGraph = null;
    }

    public void setRegularGraph(RegularGraphCreator.RegularLGraph regularGraph) {
        this.regularGraph = regularGraph;
    }

    public LayerConverter.ConvertedLayering<LNode> getRegularLayering() {
        return regularLayering;
    }

    public void resetRegularLayering() {
        this.regularLayering = null;
    }

    public void setRegularLayering(LayerConverter.ConvertedLayering<LNode> regularLayering) {
        this.regularLayering = regularLayering;
    }

    public LDummyGraphTranformator.TransformedGraph getTransformedRegularGraph() {
        return transformedRegularGraph;
    }

    public void resetTransformedRegularGraph() {
        this.transformedRegularGraph = null;
    }


    public void setTransformedRegularGraph(LDummyGraphTranformator.TransformedGraph transformedRegularGraph) {
        this.transformedRegularGraph = transformedRegularGraph;
    }
}
