package de.daldavik.infocable.modules.schema.serverschema.pathbuilder;

import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;

import java.util.List;

/**
 * Marks the rectangles of the grid that a path occupies, so that later paths avoid them.
 */
public interface RectangleInvalidator<E extends PathComponent> {

    /**
     * Marks the rectangles of a whole path.
     */
    void invalidateRectangles(List<E> path, J2DRectangleServerSchema[][] rectangles);

    /**
     * Marks the rectangle of a single component.
     */
    void invalidateRectangle(E component, J2DRectangleServerSchema[][] rectangles);
}
