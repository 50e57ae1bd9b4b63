package de.daldavik.cafm.geom.j2d.model.schema;

/**
 * A node of a schema drawing a node of a graph.
 */
public interface J2DGraphNode {
}
