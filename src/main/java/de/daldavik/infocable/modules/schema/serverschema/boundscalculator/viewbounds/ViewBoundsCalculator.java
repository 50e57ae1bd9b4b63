/*
 * Contract for the view rectangle inside a server frame, computed either from a components group
 * or from the frame's own bounds.
 */
package de.daldavik.infocable.modules.schema.serverschema.boundscalculator.viewbounds;

import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponentsGroup;

import java.awt.geom.Rectangle2D;

public interface ViewBoundsCalculator
{
    public Rectangle2D.Double calculateBound(ServerSchemeComponentsGroup serverSchemeComponent);
    
    public Rectangle2D.Double calculateBounds(Rectangle2D.Double boundOfFrame);
}
