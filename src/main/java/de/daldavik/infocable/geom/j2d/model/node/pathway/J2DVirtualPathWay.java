/*
 * Shows a virtual path way as copies of the symbol document at each resolved point of the
 * inherited start-to-end line path. Those points come from the model's tkn location support in 2D.
 * Both paintSymbol and createPathWaySymbolShapes place each copy the same way: translate to the
 * point, then scale by getScale. Points without a location are dropped, so one or no copy may be
 * shown.
 */
package de.daldavik.infocable.geom.j2d.model.node.pathway;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.infocable.geom.j2d.model.J2DIfcaModel;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class J2DVirtualPathWay extends J2DAbstractPathWay {

  public J2DVirtualPathWay(final PathWay pathWay, J2DDXFDocument j2DDXFDocument) {
    super(pathWay, j2DDXFDocument);
  }

  @Override
  public void paintSymbol(final Graphics2D graphics2D) {
    if (isVisible()) {
      // With a null model every location is null, the path is empty and nothing is painted.
      J2DIfcaModel j2DIfcaModel = getJ2DIfcaModel(graphics2D);
      // paints the symbol at every point of the path
      for (final Point3d point : getLinePath(j2DIfcaModel)) {
        // A fresh copy per point keeps one point's translation and scaling from adding up with the
        // next.
        final Graphics2D g = (Graphics2D) graphics2D.create();
        J2DUtil.graphicsSubstitution(this, g);
        // Translating before scaling keeps the point itself fixed. A symbol point (1,0) with scale
        // 2 at path point (10,5) lands at (12,5).
        g.translate(point.getX(), point.getY());
        g.scale(getScale(), getScale());
        super.paintSymbol(g);
      }
    }
  }

  @Override
  protected Shape[] createPathWaySymbolShapes(final Point3d[] pathPoints) {
    // Without a symbol document each transform yields null, which is filtered out, leaving an
    // empty array.
    return Arrays.stream(createAffineTransforms(pathPoints))
            .map(this::createVirtualPathWayEndSymbol)
            .filter(Objects::nonNull)
            .toArray(Shape[]::new);
  }

  private AffineTransform[] createAffineTransforms(final Point3d[] points) {
    return Arrays.stream(points)
            .map(point -> {
              AffineTransform tx = new AffineTransform();
              // Same translate-then-scale order as paintSymbol, so cached shapes and painted
              // symbols coincide.
              tx.translate(point.getX(), point.getY());
              tx.scale(getScale(), getScale());
              return tx;
            })
            .toArray(AffineTransform[]::new);
  }

  private Shape createVirtualPathWayEndSymbol(final AffineTransform tx) {
    return Optional.ofNullable(getJ2DDXFDocument())
            .map(J2DDXFDocument::getShape)
            .map(tx::createTransformedShape)
            .orElse(null);
  }

  @Override
  protected Point3d getLocation(final J2DIfcaModel j2DIfcaModel, final Tkn tkn) {
    // If the model has no tkn location support the point is null and is dropped from the path.
    // A detached node has no model and therefore no location.
    if (Objects.isNull(j2DIfcaModel)) {
      return null;
    }
    return j2DIfcaModel
            .getTknLocationSupport()
            .map(s -> s.getLocation2D(tkn, true))
            .orElse(null);
  }

  @Override
  public J2DNode clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
