/*
 * Graph node built on an Instance and its RootInstance, holding the edges that touch it in an
 * insertion-ordered set. Whether an edge counts as incoming or outgoing is decided on each call by
 * which end of the edge is this node, so inverting an edge changes the result without updating the
 * node. Equality is identity, and the hash comes from the instance id, so equal nodes hash alike.
 */
package de.daldavik.infocable.modules.signalpath.model;

import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.instance.Instance;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.stream.Stream;

@SuppressWarnings("unchecked")
public class AbstractNode<T extends NodeInstance, S extends CableEdge<T>> extends AbstractNetObject implements EdgeNode<T, S>, NetInstance {

    private final Instance instance;
    private final RootInstance root;
    private final Collection<S> edges;

    public AbstractNode(Instance instance, RootInstance root) {
        this.instance = instance;
        this.root = root;
        this.edges = new LinkedHashSet<>(2);
    }

    @Override
    public long getId() {
        return getInstance().getId();
    }

    @Override
    public String getName() {
        return getInstance().getName();
    }

    @Override
    public Instance getInstance() {
        return instance;
    }

    @Override
    public RootInstance getRootInstance() {
        return root;
    }

    @Override
    public Stream<S> streamEdges() {
        return edges.stream();
    }

    @Override
    public Stream<S> streamEdgesIn() {
        // Incoming edges are those whose out node, the target, is this node.
        return streamEdges()
                .filter(e -> e.getNodeOut().equals(this));
    }

    @Override
    public Stream<S> streamEdgesOut() {
        return streamEdges()
                .filter(e -> e.getNodeIn().equals(this));
    }

    /**
     * The set ignores an edge that is equal, by the edge's equals, to one already held.
     */
    public void addEdge(S edge) {
        edges.add(edge);
    }

    @Override
    public boolean equals(Object obj) {
        return Objects.nonNull(obj) && this == obj;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 41 * hash + Objects.hashCode(this.getId());
        return hash;
    }
}
