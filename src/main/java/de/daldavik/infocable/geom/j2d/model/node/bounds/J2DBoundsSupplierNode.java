/*
 * Wraps a BoundsSupplier, which must be non-null, as a scene node that paints only a rectangle
 * around its border bounds. Painting happens only while the node is visible and draws on a copy of
 * the graphics context, using LINE_STYLE when the context asks for attributes. A clone is a new
 * node around the same supplier reference.
 */
package de.daldavik.infocable.geom.j2d.model.node.bounds;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.LineStyleWrapper;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.infocable.geom.app.model.symbol.BoundsSupplier;
import de.daldavik.infocable.geom.app.model.symbol.BoundsSupplierNode;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

/**
 * A J2DNode representing a BoundsSupplier.
 */
public class J2DBoundsSupplierNode extends J2DNode implements BoundsSupplierNode {

  private final BoundsSupplier delegate;

  public J2DBoundsSupplierNode(final BoundsSupplier boundsObject) {
    delegate = Objects.requireNonNull(boundsObject);
  }

  /**
   * Returns false for every rectangle.
   */
  public boolean intersects(final Rectangle2D rect) {
    return false;
  }

  @Override
  public BoundsSupplier getBoundsSupplier() {
    return delegate;
  }

  @Override
  public void paint(Graphics2D g) {
     if (isVisible()) {
    // Drawing on a copy keeps the line style set in paintBounds from leaking into the caller's
    // graphics state.
    final Graphics2D g2d = (Graphics2D) g.create();
    paintBounds(g2d);
     }
  }

  private void paintBounds(final Graphics2D graphics2D) {
    final Rectangle2D bounds = getBorderBounds2D();
    // With no border bounds nothing is drawn.
    if (bounds != null) {
      if ((J2DUtil.isUseAttributes(graphics2D))) {
        new LineStyleWrapper(LINE_STYLE, true).assignAttributes(graphics2D);
      }
      graphics2D.draw(bounds);
    }
  }

  @Override
  public J2DNode clone() throws CloneNotSupportedException {
    // Builds a fresh node rather than calling super.clone, so the clone shares the supplier but
    // none of the other node state.
    return new J2DBoundsSupplierNode(getBoundsSupplier());
  }
}
