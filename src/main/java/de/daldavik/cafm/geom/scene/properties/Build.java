package de.daldavik.cafm.geom.scene.properties;

/**
 * An object whose geometry is built on demand from its model data.
 */
public interface Build {

    /**
     * Builds or rebuilds the geometry from the model data.
     */
    void build();
}
