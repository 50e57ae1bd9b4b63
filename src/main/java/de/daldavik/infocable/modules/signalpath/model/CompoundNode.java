/*
 * Groups SwgNodes that share one RootInstance into a single node with its own SwgEdge list. An
 * edge counts as incoming when the parent of its target node equals this compound, and as outgoing
 * when the parent of its source node does. The in and out ports are the distinct ports on those
 * ends. The node and edge lists are created on first access, the instance and locations come from
 * the root, and the expand, end and clicked flags are plain state changed through their setters.
 */
package de.daldavik.infocable.modules.signalpath.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Instance;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class CompoundNode implements NetInstance, EdgeNode<SwgNode, SwgEdge> {

    private RootInstance root;
    private List<SwgNode> nodes = null;
    private List<SwgEdge> edges = null;
    private boolean expand = false;
    private boolean end = false;
    private boolean clicked = false;

    public CompoundNode(RootInstance root) {
        this.root = root;
    }

    public Stream<SignalPath> streamSignalpaths() {
        return getNodes().stream()
                .flatMap(n -> n.streamSignalpaths())
                .distinct();
    }

    /**
     * Returns null when the root has no locations.
     */
    public Localization getLocation() {
        return streamLocations().findFirst().orElse(null);
    }

    public Stream<Localization> streamLocations() {
        return root.streamLocations();
    }

    /**
     * Returns null for an empty node list; otherwise returns the node at the end of the list.
     */
    public SwgNode getLastNode() {
        SwgNode snode = null;
        if (getNodes().size() > 0) {
            snode = getNodes().get(getNodes().size() - 1);
        }
        return snode;
    }

    public List<SwgNode> getNodes() {
        if (nodes == null) {
            nodes = new ArrayList<>(2);
        }
        return nodes;
    }

    private List<SwgEdge> getEdgeList() {
        if (edges == null) {
            edges = new ArrayList<>(2);
        }
        return edges;
    }

    public void addSwgEdge(SwgEdge edge) {
        getEdgeList().add(edge);
    }

    @Override
    public Stream<SwgEdge> streamEdges() {
        return getEdgeList().stream();
    }

    @Override
    public Stream<SwgEdge> streamEdgesIn() {
        return getEdgeList().stream()
                .filter(e -> e.getNodeOut().getParent().equals(this));
    }

    @Override
    public Stream<SwgEdge> streamEdgesOut() {
        return getEdgeList().stream()
                .filter(e -> e.getNodeIn().getParent().equals(this));
    }

    /**
     * Ports on the target side of incoming edges, each listed once.
     */
    public Stream<NodeInstancePort<SwgNode>> streamInPorts() {
        return streamEdgesIn().map(e -> e.getPoiOut()).distinct();
    }

    public Stream<NodeInstancePort<SwgNode>> streamOutPorts() {
        return streamEdgesOut().map(e -> e.getPoiIn()).distinct();
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    /**
     * Uses the first node's text, or Object's default when there are no nodes.
     */
    @Override
    public String toString() {
        String str = super.toString();
        if (getNodes().size() > 0) {
            str = getNodes().get(0).toString();
        }
        return str;
    }

    @Override
    public Instance getInstance() {
        return root.getInstance();
    }

    @Override
    public RootInstance getRootInstance() {
        return root;
    }

}
