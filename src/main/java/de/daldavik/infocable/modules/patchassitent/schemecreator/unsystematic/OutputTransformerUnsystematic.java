/*
 * Reverses the centring shift stored in a ComponentInput by subtracting moveX and moveY, mapping
 * points and rectangles in view coordinates back to the component's original coordinates; sizes
 * are kept. Example: moveX 250 turns x 300 back into 50.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator.unsystematic;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class OutputTransformerUnsystematic {

	public static Point2D.Double calculatePoint(Point2D.Double point,ComponentInput inputForLabelPositioner) {
		return new Point2D.Double(point.getX() - inputForLabelPositioner.getMoveX(),point.getY() - inputForLabelPositioner.getMoveY());
	
	}

	public static Rectangle2D.Double calculateRectangle(
			Rectangle2D.Double boundsOfPortGroup,
			ComponentInput inputForLabelPositioner) {
		return new Rectangle2D.Double(boundsOfPortGroup.getX() - inputForLabelPositioner.getMoveX(),
				boundsOfPortGroup.getY() - inputForLabelPositioner.getMoveY(),
				boundsOfPortGroup.getWidth(),
				boundsOfPortGroup.getHeight());
	}
}
