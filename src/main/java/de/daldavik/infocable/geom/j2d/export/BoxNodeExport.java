/*
 * Adjusts a box node's drawing for export. The Export is read from the graphics rendering hint;
 * unless it is a PrintExport, a fixed wide stroke is set. For a J2DBoxNode each fill shape's paint
 * is swapped for a single color, and the old paint is first registered with the Export when one is
 * present.
 */
package de.daldavik.infocable.geom.j2d.export;

import de.daldavik.cafm.geom.j2d.export.Export;
import de.daldavik.cafm.geom.j2d.export.NodeExport;
import de.daldavik.cafm.geom.j2d.export.PrintExport;
import de.daldavik.cafm.geom.j2d.model.FillShape;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.j2d.model.schema.J2DBoxNode;
import de.daldavik.cafm.geom.j2d.view.J2DView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;

public class BoxNodeExport  extends NodeExport {
  
  @Override
  public void substitute (Graphics2DPaintable node, Graphics2D graphics) {
    // amendments when {node} is a J2DBoxNode
    Object exportType = graphics.getRenderingHint (J2DView.KEY_GRAPHICS_EXPORTTYPE);
    // The export is null when the hint is missing or is not an Export.
    Export export =
      exportType instanceof Export ?
             (Export)exportType :
             null;
    // A missing export counts as not printing, so the wide stroke is set then too.
    if (!(export instanceof PrintExport)) {
        setDefaultStroke (graphics);
    }
    if (node instanceof J2DBoxNode) {
      J2DBoxNode bn = (J2DBoxNode)node;
      // paint tubestyle as simple linestyle
      for (FillShape s: bn.getFillShapes()) {
        setFsPaint (export, s);
      }
    }
  }
  
  /**
   * Picks the new color: gradients with colors give their average, a translucent Color becomes its
   * opaque version, an opaque Color is kept, and any other paint, or a gradient with no colors,
   * gets white at alpha 80.
   */
  private void setFsPaint (Export export, FillShape fs) {
    // set new color composed of avg rgba
    Paint old = fs.getPaint();
    
    if (export != null) {
      export.addPaint (fs,old);
    }
    Color newColor = new Color (255, 255, 255, 80);
    if (old instanceof LinearGradientPaint) {
       LinearGradientPaint lgp = (LinearGradientPaint)old;
       // getAverageColor
       if (lgp.getColors().length > 0) {
          newColor = getAverageColor (lgp);
       }
    } else if (old instanceof Color) {
      if (((Color)old).getTransparency() != Color.OPAQUE) {
          newColor = new Color (
            ((Color)old).getRed(),
            ((Color)old).getGreen(),
            ((Color)old).getBlue()
          );
      } else {
          newColor = (Color)old;
      }
    }  
    fs.setPaint (newColor);
  }
  
  /**
   * Integer mean of each channel over all gradient colors: (255,0,0,255) and (0,0,255,128) give
   * (127,0,127,191). The caller checks the array is not empty, so the division cannot be by zero.
   */
  private Color getAverageColor (LinearGradientPaint lgp) {
      int red = 0;
      int green = 0;
      int blue = 0;
      int alpha = 0;
      for (Color c: lgp.getColors()) {
          red += c.getRed();
          green += c.getGreen();
          blue += c.getBlue();
          alpha += c.getAlpha();
      }
      int length = lgp.getColors().length;
      red /= length;
      green /= length;
      blue /= length;
      alpha /= length;
      return new Color (red,green,blue, alpha);
  }

  /**
   * A fixed width of 100 that ignores the zoom; cap, join and dash fall back to BasicStroke
   * defaults.
   */
  @Override
  protected void setDefaultStroke (Graphics2D graphics) {
    // only linewidth
    graphics.setStroke (new BasicStroke (100));
  }

}
