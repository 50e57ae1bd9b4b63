/*
 * Contract for computing a server scheme's layout: the full bounds for a components group, plus,
 * separately, the port-area rectangle and the rectangle around it.
 */
package de.daldavik.infocable.modules.schema.serverschema.boundscalculator;

import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponentsGroup;

import java.awt.geom.Rectangle2D;

public interface BoundsForServerSchemeCalculator {
		
	public BoundsForServerScheme calculateBounds(ServerSchemeComponentsGroup serverSchemeComponentGroup);
	
	public Rectangle2D.Double calculateBoundsAroundPortArea(ServerSchemeComponentsGroup serverSchemeComponent);
	
	public Rectangle2D.Double calculateBoundsOfPortArea(ServerSchemeComponentsGroup serverSchemeComponent);
}
