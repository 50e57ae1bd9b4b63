/*
 * Node contract that exposes the node's edges as streams: every edge touching it, and those
 * entering or leaving it.
 */
package de.daldavik.infocable.modules.signalpath.model;

import java.util.stream.Stream;

public interface EdgeNode<T extends NodeInstance, S extends CableEdge<T>> extends NodeInstance {

    public Stream<S> streamEdges();

    public Stream<S> streamEdgesIn();

    public Stream<S> streamEdgesOut();
}
