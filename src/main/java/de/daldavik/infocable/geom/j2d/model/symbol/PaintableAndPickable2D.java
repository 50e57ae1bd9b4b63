package de.daldavik.infocable.geom.j2d.model.symbol;

import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.j2d.view.picking.Pickable2D;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

/**
 * Interface for java2d-Objects that can be painted onto Graphics2D (e.g. as an i
 * maged in the EditView of SyMaBuilder) and also can be picked with the mouse.
 */
public interface PaintableAndPickable2D extends Graphics2DPaintable, Pickable2D {
    
    /**
     * specifies the color to be used for the symbol in 2D-views.
     * @return the color to be used for the symbol in 2D-views.
     */
    public default List<Color> getColors() {
        // An empty list makes labels painted by J2DPaintablePickable use their red fallback.
        return Collections.emptyList();
    }
    
    /**
     * specifies whether the symbol can be picked in 2D-views.
     * @return whether the symbol can be picked in 2D-views.
     */
    @Override
    public default boolean isPickable() {
        // Pickable by default; implementations must override setPickable too if they want to
        // change this.
        return true;
    }
    
    /**
     * specifies whether the symbol can be picked in 2D-views or not.
     * @param pickable  whether the symbol can be picked in 2D-views or not.
     */
    @Override
    public default void setPickable(boolean pickable) {
        // The default is read-only, so calling this on any implementation that does not override
        // it throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }


}
