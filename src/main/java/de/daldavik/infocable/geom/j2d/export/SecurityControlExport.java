/*
 * Turns a J2DControl's fill shapes into opaque single-color drawing, only when the export hint is
 * a PrintExport. For each fill shape the line style color loses its alpha, and the fill paint
 * becomes a brightened solid color. That color comes from a plain Color, the first color of a
 * GradientPaint, or the first color of a MultipleGradientPaint. The line color and fill paint are
 * each registered with the export via addPaint.
 */
package de.daldavik.infocable.geom.j2d.export;

import de.daldavik.cafm.geom.j2d.export.Export;
import de.daldavik.cafm.geom.j2d.export.NodeExport;
import de.daldavik.cafm.geom.j2d.export.PrintExport;
import de.daldavik.cafm.geom.j2d.model.FillShape;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.core.util.ColorUtil;
import de.daldavik.infocable.geom.j2d.model.node.J2DControl;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;

public class SecurityControlExport extends NodeExport {

  private static final double FACTOR = 0.7;
  
  @Override
  public void substitute (Graphics2DPaintable node, Graphics2D graphics) {
    Object exportType = graphics.getRenderingHint (J2DView.KEY_GRAPHICS_EXPORTTYPE);
    Export export =
      exportType instanceof Export ?
             (Export)exportType :
             null;
    if ((export instanceof PrintExport) &&
        (node instanceof J2DControl)) {
       J2DControl control = (J2DControl)node;
       control.getFillShapes().forEach (s -> {
          substituteLineStyle (export, s);
          substituteFillPaint (export, s);
       });
    }
  }

  /**
   * The old color is read before setColor, so addPaint records the original color, alpha included,
   * even though it is called after the change.
   */
  private void substituteLineStyle (Export export, FillShape fs) {
      LineStyle ls = fs.getLineStyle();
      Color old = fs.getLineStyle().getColor();
      ls.setColor(new Color (old.getRed(), old.getGreen(), old.getBlue()));
      export.addPaint (ls, old);
   }
   
  /**
   * The old paint is registered before any change; a paint of another type, such as a texture, is
   * registered but left as it is.
   */
  private void substituteFillPaint (Export export, FillShape fs) {
      Paint old = fs.getPaint();
      export.addPaint (fs, old);
      if (old instanceof Color) {
         substituteColor (fs, (Color)old);
      } else if (old instanceof GradientPaint) {
         substituteGradientPaint (fs, (GradientPaint) old);
      } else if (old instanceof MultipleGradientPaint) {
         substituteMultipleGradientPaint (fs, (MultipleGradientPaint)old);
      }
  }
  /**
   * Only the gradient's start color is used; the end color is ignored.
   */
  private void substituteGradientPaint (FillShape fs, GradientPaint paint) {
      Color color = paint.getColor1();
      substituteColor (fs, color);
  }

  private void substituteMultipleGradientPaint (FillShape fs,
                                                MultipleGradientPaint paint) {
      // only the first gradient color is used
      Color[] colors = paint.getColors();
      // An empty color array leaves the fill paint unchanged.
      if (colors.length > 0) {
            substituteColor (fs, colors[0]);
      }
  }
  
  /**
   * The shape gets a solid paint made by ColorUtil.brighter from the given color, replacing any
   * gradient.
   */
  private void substituteColor (FillShape fs, Color color) {
        Color  subst = ColorUtil.brighter (color);
        fs.setPaint (subst);
   }

}
