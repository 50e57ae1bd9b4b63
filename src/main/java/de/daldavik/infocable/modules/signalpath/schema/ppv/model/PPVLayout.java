/*
 * Holds the outcome of a PPV layout run: the selection it was built from, its nodes and its
 * creation time. Once setGraphs is called, it also holds the prepared graphs for each layout.
 * Graph queries treat a missing list as having no layout.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.model;

import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.infocable.model.schema.Layout;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.PreparedGraphs;
import de.daldavik.infocable.modules.signalpath.schema.ppv.PPVLayouter;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PPVLayout implements Layout {
    private PPVSelection object;
    private Collection<PPVNode> ppvNodes;
    private LocalDateTime timeStamp;
    private List<PreparedGraphs<PPVLayouter.PPVLayoutData>> layouts;
    public PPVLayout(PPVSelection object, Collection<PPVNode> ppvNodes) {
        super();
        this.object = object;
        this.ppvNodes = ppvNodes;
        this.timeStamp = LocalDateTime.now();
    }

    public Collection<PPVNode> getPPVNodes() {
        return ppvNodes;
    }

    public boolean hasPreLayouts(){
        return layouts != null;
    }

    public List<LGraph> getGraphs() {
        // Returns null before setGraphs; otherwise it returns only the non-null graphs, so the
        // list can be empty even when layouts are set.
        return layouts != null ? layouts.stream().map(l -> l.getLayoutData().getGraph()).filter(g -> g!=null).collect(Collectors.toList()) : null;
    }

    public void setGraphs(List<PreparedGraphs<PPVLayouter.PPVLayoutData>> layouts) {
        this.layouts = layouts;
    }

    public Stream<PreparedGraphs<PPVLayouter.PPVLayoutData>> streamPreLayouts() {
        // Needs setGraphs to have been called with a non-null list, so check hasPreLayouts first.
        return layouts.stream();
    }

    public LocalDateTime getTimeStamp() {
        return timeStamp;
    }

    @Override
    public PPVSelection getSelection() {
        return object;
    }

    @Override
    public void invalidateLayouts() {

    }

    @Override
    public boolean hasLayout() {
        // True only when layouts are set and at least one of them carries a non-null graph.
        return layouts !=null && !getGraphs().isEmpty() ;
    }

    @Override
    public boolean isLoading() {
        return false ;
    }
}
