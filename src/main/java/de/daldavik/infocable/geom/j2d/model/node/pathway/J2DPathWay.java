/*
 * Draws a path way as one polyline through the tkn locations of its sorted sections, in its own
 * line style. paintSymbol gets the model from the graphics context and calls the inherited
 * builder. The builder runs only when no shapes are cached, and it passes getLinePath's points to
 * createPathWaySymbolShapes. The cached polyline is drawn on a copy of the graphics. That copy
 * either takes the line style's attributes or keeps its stroke, thinned by the view's locality
 * scale. Point coordinates are multiplied by 100, the same factor J2DInstance applies to its
 * translations.
 */
package de.daldavik.infocable.geom.j2d.model.node.pathway;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.LineStyleWrapper;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.j2d.model.J2DIfcaModel;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

/**
 * J2DPathWay implements a path way symbol with an own line style.
 */
public class J2DPathWay extends J2DAbstractPathWay {

  /**
   * Default style: pink, zero width and an empty dash array.
   */
  private LineStyle lineStyle = new LineStyle(Color.PINK, 0.0f, new float[0]);

  public J2DPathWay(final PathWay pathWay) {
    super(pathWay);
  }

  @Override
  public LineStyle getLineStyle() {
    return lineStyle;
  }

  @Override
  public void setLineStyle(final LineStyle lineStyle) {
    this.lineStyle = lineStyle;
  }

  @Override
  public void paintSymbol(final Graphics2D graphics2D) {
    if (isVisible()) {
      J2DIfcaModel j2DIfcaModel = getJ2DIfcaModel(graphics2D);
      // With fewer than two resolved points the cache stays null, so the build is tried again on
      // the next paint.
      buildPathWaySymbolShapes(j2DIfcaModel);
      if (Objects.nonNull(getPathWaySymbolShapes())) {
        // Line style and stroke changes are made on a copy, leaving the caller's graphics
        // untouched.
        Graphics2D g = (Graphics2D) graphics2D.create();
        // line style
        try {
          if (J2DUtil.isUseAttributes(g)) {
            new LineStyleWrapper(getLineStyle(), true).assignAttributes(g);
          } else {
            recalculateStroke(g);
          }
          J2DUtil.graphicsSubstitution(this, g);
          Stream.of(getPathWaySymbolShapes()).forEach(g::draw);
        } catch (Throwable e) {
        }
      }
    }
  }

  private void recalculateStroke(Graphics2D graphics2D) {
    double localityScale = 1.0;
    // The hint counts only when it is a Double; any other value leaves the scale at 1.0.
    Object aHint = graphics2D.getRenderingHint(J2DView.KEY_J2DVIEW_LOCALITY_COMPONENT_SCALE);
    if (aHint instanceof Double) {
      localityScale = (Double) aHint;
    }
    // Only scales above 1 thin the stroke, e.g. a hint of 4.0 scales the current BasicStroke by
    // 0.25; other stroke types are left alone.
    if (localityScale > 1.0) {
      Stroke stroke = graphics2D.getStroke();
      if (stroke instanceof BasicStroke) {
        graphics2D.setStroke(J2DUtil.getScaledStroke((BasicStroke) stroke, 1d / localityScale));
      }
    }
  }

  @Override
  protected Point3d[] getLinePath(final J2DIfcaModel j2DIfcaModel) {
    // Sections contribute in sorted order: the start point is added only while the list is empty,
    // then each section's end point. Sections A-B and B-C give A, B, C.
    List<Point3d> linePath = new ArrayList<>(2);
    Consumer<Tkn> addLocationToLinePath = tkn ->
            Optional.ofNullable(getLocation(j2DIfcaModel, tkn))
                    .ifPresent(linePath::add);
    getInstance().getSortedPathWaySections().forEach(
            pathWaySection -> {
              if (linePath.isEmpty()) {
                addLocationToLinePath.accept(pathWaySection.getStartTkn());
              }
              addLocationToLinePath.accept(pathWaySection.getEndTkn());
            });
    return linePath.toArray(new Point3d[linePath.size()]);
  }

  @Override
  protected Shape[] createPathWaySymbolShapes(final Point3d[] pathPoints) {
    // Returns null, not an empty array, when no polyline can be formed.
    return Optional.ofNullable(createPathShape(pathPoints))
            .map(p2d -> new Shape[]{p2d})
            .orElse(null);
  }

  private Shape createPathShape(final Point3d[] pathPoints) {
    // A polyline needs at least two points.
    if (pathPoints.length < 2) {
      return null;
    }
    Path2D path2D = new Path2D.Double();
    IntStream.range(0, pathPoints.length)
            .forEach(i -> {
              if (i == 0) {
                // Only x and y are used, each times 100, e.g. (1.2, 3.4, z) becomes (120, 340).
                path2D.moveTo(pathPoints[i].getX() * 100.0, pathPoints[i].getY() * 100.0);
              } else {
                path2D.lineTo(pathPoints[i].getX() * 100.0, pathPoints[i].getY() * 100.0);
              }
            });
    return path2D;
  }

  @Override
  public J2DNode clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
