/*
 * Prepares line drawing for export by first thinning hairline strokes to fit the view zoom and
 * then switching yellow to dark orange and white to black.
 */
package de.daldavik.infocable.geom.j2d.export;

import de.daldavik.cafm.geom.j2d.export.NodeExport;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.j2d.view.J2DView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public class LineExport extends NodeExport {

  @Override
  public void substitute(Graphics2DPaintable node, Graphics2D graphics){
    setDefaultStroke (graphics);
    setColor (graphics);
  }
  
  /**
   * dark orange for yellow, black for white
   * @param graphics 
   */
  private void setColor (Graphics2D graphics) {
    Color c = graphics.getColor();
    if (c.equals (Color.YELLOW)) {
        graphics.setColor (Color.ORANGE.darker());
    } else 
    if (c.equals (Color.WHITE)) {
        graphics.setColor (Color.BLACK);
    }
  }
  
  @Override
  protected void setDefaultStroke (Graphics2D graphics) {
    // Assumes the current stroke is a BasicStroke; any other stroke makes this cast throw
    // ClassCastException.
    BasicStroke stroke = (BasicStroke)graphics.getStroke();
    float lineWidth = stroke.getLineWidth();
    // Only strokes at most 1 wide are replaced. Width is 0.5 divided by the zoom hint: zoom 100
    // gives 0.005, and without a Double hint the 10000 default gives 0.00005. Cap, join, miter and
    // dash are carried over.
    if (lineWidth <= 1d) {
       double scale = 10000d;
       Object zHint = graphics.getRenderingHint(J2DView.KEY_J2DVIEW_ZOOM);
       if (zHint instanceof Double) {
          scale = (Double)zHint;
       }
       float width = 0.5f / (float)scale;
       stroke = new BasicStroke (width,
                                    stroke.getEndCap(),
                                    stroke.getLineJoin(),
                                    stroke.getMiterLimit(),
                                    stroke.getDashArray(),
                                    stroke.getDashPhase());
       graphics.setStroke (stroke);
    }
  }
  
}
