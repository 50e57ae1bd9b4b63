/*
 * Contract for computing a server frame's bounds from a components group, checking a group's
 * stored frame against the size limit, and giving the largest allowed frame.
 */
package de.daldavik.infocable.modules.schema.serverschema.boundscalculator.serverframebounds;

import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponentsGroup;

import java.awt.geom.Rectangle2D;

public interface ServerFrameBoundsCalculator
{
    public Rectangle2D.Double calculateBounds(ServerSchemeComponentsGroup serverSchemeComponentGroup);
    
    public boolean sizeOfFrameIsValid(ServerSchemeComponentsGroup serverSchemeComponent);
    
    public Rectangle2D.Double calculateMaxBounds();
}
