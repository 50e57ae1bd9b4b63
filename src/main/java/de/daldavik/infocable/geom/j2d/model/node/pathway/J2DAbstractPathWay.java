package de.daldavik.infocable.geom.j2d.model.node.pathway;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.j2d.model.J2DIfcaModel;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

/**
 * J2DAbstractPathWay is an abstract class for implementing path ways like
 * J2DPathWay and J2DVirtualPathWay.
 */
public abstract class J2DAbstractPathWay extends J2DInstance {

  /**
   * Transient cache of the path shapes; null means not built yet.
   */
  private transient Shape[] pathWaySymbolShapes;

  J2DAbstractPathWay(final PathWay pathWay) {
    this(pathWay, null);
  }

  J2DAbstractPathWay(final PathWay pathWay, final J2DDXFDocument j2DDXFDocument) {
    super(pathWay, j2DDXFDocument);
  }

  @Override
  public PathWay getInstance() {
    return (PathWay) super.getInstance();
  }

  /**
   * Returns a {@link LineStyle}, i.e. the line attributes, of this path way.
   *
   * @return a {@link LineStyle}.
   */
  public LineStyle getLineStyle() {
    // No line style by default; subclasses with their own style override this and the setter.
    return null;
  }

  /**
   * Sets a {@link LineStyle}, i.e. the line attributes, of the path way.
   *
   * @param lineStyle a {@link LineStyle}.
   */
  public void setLineStyle(final LineStyle lineStyle) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Shape[] getShapes() {
    // the path way symbol shapes are built here, if they have not been built yet
    build();
    // If the build yields null, an empty array is returned instead.
    return Optional.ofNullable(getPathWaySymbolShapes()).orElse(new Shape[0]);
  }

  protected Shape[] getPathWaySymbolShapes() {
    return pathWaySymbolShapes;
  }

  @Override
  public void invalidate() {
    // Dropping the cached shapes before the superclass invalidates makes the next build use fresh
    // tkn locations.
    pathWaySymbolShapes = null;
    super.invalidate();
  }

  @Override
  protected void invalidateBounds() {
    super.invalidateBounds();
  }

  /**
   * Builds the pathway immediately, if necessary. Otherwise, a pathway is built
   * lazily during its painting.
   */
  @Override
  public void build() {
    // Uses the node's own scene model, which may be null for a detached node.
    buildPathWaySymbolShapes(getSceneModel());
  }

  protected void buildPathWaySymbolShapes(J2DIfcaModel j2DIfcaModel) {
    // Built only once per validity period; invalidate() resets the cache.
    if (Objects.isNull(pathWaySymbolShapes)) {
      pathWaySymbolShapes = createPathWaySymbolShapes(getLinePath(j2DIfcaModel));
    }
  }

  /**
   * Creates shapes of a path way symbol from {@code pathPoints}.
   *
   * @param pathPoints path points of the symbol.
   * @return an array with shapes.
   */
  protected Shape[] createPathWaySymbolShapes(Point3d[] pathPoints) {
    // Base version yields no shapes; subclasses decide how the path is drawn.
    return new Shape[]{};
  }

  /**
   * Returns an array of Point3d instances forming the path.
   *
   * @param j2DIfcaModel the {@link J2DIfcaModel} with path way creation properties.
   * @return an array of Point3d instances.
   */
  protected Point3d[] getLinePath(final J2DIfcaModel j2DIfcaModel) {
    // The two start and end locations of the path
    return Stream.of(getLocation(j2DIfcaModel, getInstance().getStartTkn()),
                    getLocation(j2DIfcaModel, getInstance().getEndTkn()))
            .filter(Objects::nonNull)
            .toArray(Point3d[]::new);
  }

  /**
   * Returns a location of a tkn in a coordinate system.
   *
   * @param j2DIfcaModel the {@link J2DIfcaModel} containing the location.
   * @param tkn a tkn which location shall be provided.
   * @return a Point3d instance defining the location.
   */
  protected Point3d getLocation(final J2DIfcaModel j2DIfcaModel, final Tkn tkn) {
    // A detached node has no model and therefore no location.
    if (Objects.isNull(j2DIfcaModel)) {
      return null;
    }
    return j2DIfcaModel
            .getCompFileTknLocation(tkn)
            .map(TknLocation::getLocation)
            .orElse(null);
  }

  protected void invalidateInstance() {
  }

  @Override
  public void paint(final Graphics2D g) {
    // Unlike J2DInstance, angle and translation are never validated, because path geometry is
    // built from absolute tkn locations.
    if (isVisible()) {
      // no validation of angle and translation, unlike J2DInstance
      paintSymbol(g);
      paintChildren(g);
    }
  }

  @Override
  public J2DNode clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
