/*
 * Combines several symbols into one. It paints them in the given order onto the same graphics
 * context and merges all their pick shapes into a single flat array.
 */
package de.daldavik.infocable.geom.j2d.model.symbol;

import de.daldavik.cafm.geom.j2d.view.picking.Pickable2D;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;

public final class PaintableAndPickableContainer implements PaintableAndPickable2D, Iterable<PaintableAndPickable2D> {
    
    private final Collection<PaintableAndPickable2D> paintableAndPickables;

    public PaintableAndPickableContainer(PaintableAndPickable2D... ps) {
        // A null argument array gives an empty container. Otherwise the list is a fixed-size view
        // of the given array, so later changes to that array show through.
        paintableAndPickables = Optional.ofNullable(ps).map(Arrays::asList).orElse(Collections.emptyList());
    }

    @Override
    public Iterator<PaintableAndPickable2D> iterator() {
        return paintableAndPickables.iterator();
    }

    @Override
    public void paint(Graphics2D g) {
        forEach(paintableAndPickable -> paintableAndPickable.paint(g));
    }

    @Override
    public Shape[] getShapes() {
        return paintableAndPickables.stream().
                map(Pickable2D::getShapes).
                flatMap(Arrays::stream).
                toArray(Shape[]::new);
    }
}
