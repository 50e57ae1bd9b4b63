/*
 * Applies the inherited default stroke before a node is painted for export; the node, colors and
 * paints stay unchanged.
 */
package de.daldavik.infocable.geom.j2d.export;

import de.daldavik.cafm.geom.j2d.export.NodeExport;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;

import java.awt.Graphics2D;

public class OpeningExport extends NodeExport {
  
  @Override
  public void substitute(Graphics2DPaintable node, Graphics2D graphics){
    setDefaultStroke (graphics);
  }
  
}
