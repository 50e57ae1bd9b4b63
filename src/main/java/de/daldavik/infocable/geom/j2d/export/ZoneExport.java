/*
 * Adjusts the Graphics2D used to export zone nodes so that thin outlines stay visible and a white
 * drawing colour becomes black.
 */
package de.daldavik.infocable.geom.j2d.export;

import de.daldavik.cafm.geom.j2d.export.NodeExport;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.j2d.view.J2DView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public class ZoneExport extends NodeExport {
	
	public void substitute(Graphics2DPaintable substitutionGraphics2DPaintable, Graphics2D substitutionGraphics2D) {
		setDefaultStroke(substitutionGraphics2D);
		if (Color.WHITE.equals(substitutionGraphics2D.getColor())) {
			substitutionGraphics2D.setColor(Color.BLACK);
		}
	}

	@Override
	protected void setDefaultStroke(Graphics2D substitutionGraphics2D) {
		// Expects the current stroke to be a BasicStroke; any other Stroke fails this cast.
		BasicStroke basicStroke = (BasicStroke) substitutionGraphics2D.getStroke();
		float strokeWidth =  basicStroke.getLineWidth();
		// Only strokes narrower than 0.2 are replaced, by 0.5 / zoom, keeping the cap, join, miter
		// limit and dash pattern. For example, with zoom 100 a width of 0.1 becomes 0.005.
		if (strokeWidth < 0.2) {
			double zoom = 10000.0;
			Object zoomObject = substitutionGraphics2D.getRenderingHint(J2DView.KEY_J2DVIEW_ZOOM); 
			if (zoomObject instanceof Double) {
				zoom = ((Double) zoomObject).doubleValue();
			}
			strokeWidth = 0.5F / (float) zoom;
			basicStroke = new BasicStroke(strokeWidth, basicStroke.getEndCap(), basicStroke.getLineJoin(), basicStroke.getMiterLimit(), basicStroke.getDashArray(), basicStroke.getDashPhase());
			substitutionGraphics2D.setStroke(basicStroke);
		}
	}

}
