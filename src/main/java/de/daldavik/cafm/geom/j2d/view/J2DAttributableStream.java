package de.daldavik.cafm.geom.j2d.view;

import de.daldavik.cafm.geom.j2d.model.J2DAttributes;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;

import java.util.Objects;
import java.util.stream.Stream;

/**
 * Nodes that are painted with the same attributes.
 */
public class J2DAttributableStream {

    private final J2DAttributes attributes;
    /**
     * The stream is kept as given and can be linked only once. A second call to getJ2DNodes throws
     * IllegalStateException.
     */
    private final Stream<? extends SceneGraphNode> nodes;

    public J2DAttributableStream(J2DAttributes attributes, Stream<? extends SceneGraphNode> nodes) {
        this.attributes = Objects.requireNonNull(attributes);
        this.nodes = Objects.requireNonNull(nodes);
    }

    public J2DAttributes getAttributes() {
        return attributes;
    }

    /**
     * @return the Java2D nodes of the stream; the stream can be read once
     */
    public Stream<J2DNode> getJ2DNodes() {
        // Nodes that are not Java2D nodes are dropped without notice.
        return nodes.filter(J2DNode.class::isInstance).map(J2DNode.class::cast);
    }
}
