package de.daldavik.cafm.geom.j2d.view.picking;

import java.awt.Shape;

/**
 * Something that can be picked by its shapes in world coordinates.
 */
public interface Pickable2D {

    /**
     * @return the pick shapes in world coordinates
     */
    Shape[] getShapes();

    /**
     * This is kept apart from getShapes, so a thing may have shapes and still not be pickable.
     */
    boolean isPickable();

    void setPickable(boolean pickable);
}
