/*
 * Paints a node label as the parent class does and, when the cross flag is set, strikes the text
 * through with a wide, partly transparent horizontal line at the vertical centre of the text
 * bounds.
 */
package de.daldavik.infocable.modules.connections.signalpaths.j2d.model;

import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;

import javax.vecmath.Point3d;

/**
 * Knotenbeschriftung, deren Text optional durchgestrichen dargestellt wird.
 */
public class DecoratedNodeLabel<T> extends J2DInstanceNodeLabel<T> {

   /**
    * Defaults to false, so a label is painted without the strike-through until setCross(true) is
    * called.
    */
   private boolean cross;   

   public DecoratedNodeLabel(T o, double deltaX, J2DTextShape textShape, Image image, double imgScale) {
      this(o, new Point3d(), deltaX, textShape, image, imgScale);
   }

   public DecoratedNodeLabel(T o, Point3d originPoint3d, double deltaX, J2DTextShape textShape, Image image, double imgScale) {
      super(o, originPoint3d, deltaX, textShape, image, imgScale);
   }

   public boolean isCross() {
      return cross;
   }

   public void setCross(boolean cross) {
      this.cross = cross;
   }

   @Override
   protected void paintImpl(Graphics2D g) {
      super.paintImpl(g);

      if (isCross()) {
         // Works on a copy of the graphics context so the colour and stroke set below do not carry
         // over to g or to later painting.
         Graphics2D gl = (Graphics2D)g.create();
         if (J2DUtil.isUseAttributes(g)) {
            gl.setColor(Color.black);
         }

         Rectangle2D bounds = getTextShape().getBounds2D(false);
         Color color = gl.getColor();
         // Keeps the current RGB but sets alpha to 180 of 255, so the text stays partly visible
         // under the line.
         gl.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 180));
         gl.setStroke(new BasicStroke(500f));
         // Coordinates are truncated to int, and the line spans the full text width from minX to
         // maxX.
         gl.drawLine((int) bounds.getMinX(), (int)bounds.getCenterY(), (int) bounds.getMaxX(), (int) bounds.getCenterY());
      }
   }

}
