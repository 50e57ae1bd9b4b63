/*
 * Computes the shift that centres a rectangle in a view: half the spare space minus the
 * rectangle's current origin. Example: view width 1000, component x 50, width 400 gives 250.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator.unsystematic;

import java.awt.geom.Rectangle2D;

public class InputTransformerUtil {
	
	public static double calculateMoveX(Rectangle2D.Double boundsOfView, Rectangle2D.Double boundsOfComponent) {
		return ((boundsOfView.getWidth() - boundsOfComponent.getWidth()) / 2 - boundsOfComponent.getX());
	}
	
	public static double calculateMoveY(Rectangle2D.Double boundsOfView, Rectangle2D.Double boundsOfComponent) {
		return ((boundsOfView.getHeight() - boundsOfComponent.getHeight()) / 2 - boundsOfComponent.getY());
	}

}
