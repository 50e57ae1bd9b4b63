package de.daldavik.infocable.modules.schema.serverschema.pathbuilder;

import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.shortestpath.NeighbourValidator;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.simpleorthogonalpath.NoValidPathFound;

import java.util.List;

/**
 * Builds a path of grid components from a source to a target on a grid of rectangles. The
 * validator decides which neighbours may be entered; the invalidator marks the rectangles a path
 * takes.
 */
public interface PathBuilder<E extends PathComponent> {

    /**
     * @return the components from the source to the target, both included
     * @throws NoValidPathFound if the target cannot be reached
     */
    List<E> computePath(E source, E target, J2DRectangleServerSchema[][] rectangles) throws NoValidPathFound;

    /**
     * Decides which neighbour components computePath may enter.
     */
    void setValdidator(NeighbourValidator<E> valdidator);

    /**
     * Marks the rectangles a computed path takes, so that later paths on the same array avoid
     * them.
     */
    void setInvalidator(RectangleInvalidator<E> invalidator);
}
