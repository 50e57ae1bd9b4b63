package de.daldavik.infocable.geom.j2d.export;

import de.daldavik.cafm.geom.j2d.export.NodeExport;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;

import java.awt.Graphics2D;

public class TknExport extends NodeExport {

	/**
	 * Applies only the inherited default stroke to the Graphics2D and leaves the paintable itself
	 * untouched.
	 */
	public void substitute(Graphics2DPaintable substitutionGraphics2DPaintable, Graphics2D substitutionGraphics2D) {
		setDefaultStroke(substitutionGraphics2D);
	}
}
