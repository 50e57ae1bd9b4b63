package de.daldavik.infocable.geom.j2d.model.core;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DPickable;
import de.daldavik.cafm.geom.j2d.model.J2DSVGNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.j2d.view.picking.Pickable2D;
import de.daldavik.infocable.geom.app.model.node.LandingSupplier;
import de.daldavik.infocable.geom.j2d.model.verticalaccess.J2DRoutingNode;
import de.daldavik.infocable.model.verticalaccess.Landing;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

/**
 * An abstract landing that is supported by a J2DView / "Scene".
 */
public abstract class J2DLanding extends J2DPickable implements LandingSupplier, J2DRoutingNode {
  private final Landing landing;
  /**
   * Null until build and again after reset.
   */
  private J2DTransformGroup childDTransformGroup;

  /**
   * Constructor for J2DLanding.
   *
   * @param landing a {@link Landing}
   */
  public J2DLanding(Landing landing) {
    this.landing = landing;
  }

  /**
   * Creates an SVG node with its origin at the centre of the given size.
   *
   * @param url a {@link URL}
   * @param size a {@link Dimension}
   * @return a {@link J2DSVGNode}
   */
  protected J2DSVGNode createNode(URL url, Dimension size) {
    // Example: 900x900 gives origin (450, -450, 0).
    Point3d origin = new Point3d((size.getWidth() * 0.5), (-size.getHeight() * 0.5), 0d);
    return new J2DSVGNode(url, size, origin);
  }

  /**
   * Removes the built child nodes, so they are created again on the next {@link #build()}.
   */
  public void reset() {
    if (childDTransformGroup != null) {
      childDTransformGroup.removeFromSceneGraphParent();
    }
    childDTransformGroup = null;
  }

  /** {@inheritDoc} */
  @Override
  public String getName() {
    return this.landing.getName();
  }

  /** {@inheritDoc} */
  @Override
  public Landing getInstance() {
    return this.landing;
  }

  /**
   * Builds the child nodes once, translated to the location of the landing.
   */
  public void build() {
    // Builds only once; reset is needed before changed nodes are built again.
    if (childDTransformGroup == null) {
      this.childDTransformGroup = new J2DTransformGroup();
      // Translated to the landing location.
      childDTransformGroup.setTranslation(new Point3d(landing.getLocation()));
      List<J2DNode> nodes = getNodes();
      nodes.forEach(n -> childDTransformGroup.addChild(n));
      addChild(this.childDTransformGroup);
    }
  }

  @Override
  public Shape[] getShapes() {
    build();
    Shape[] shapes;
    if (childDTransformGroup != null) {
      AffineTransform at = new AffineTransform();
      // Matches the scale of 100 used in paint, so picking lines up with the drawing.
      at.scale(100, 100);
      shapes = getShapes(childDTransformGroup).stream()
        .map(s -> at.createTransformedShape(s))
        .toArray(Shape[]::new);
    } else {
      shapes = new Shape[0];
    }
    return shapes;
  }

  private List<Shape> getShapes(J2DGroup group) {
    List<Shape> shapeList = new LinkedList<>();
    J2DNode c;
    for (int i = 0; i < group.countChildren(); i++) {
      c = group.getChild(i);
      // Pickables are checked first, so a pickable group gives its own shapes and is not walked
      // into.
      if (c instanceof J2DPickable) {
        shapeList.addAll(Arrays.asList(((Pickable2D) c).getShapes()));
      } else if (c instanceof J2DSVGNode) {
        shapeList.add(((J2DSVGNode) c).getOutline());
      } else if (c instanceof J2DGroup) {
        shapeList.addAll(getShapes((J2DGroup) c));
      }
    }
    return shapeList;
  }

  /**
   * The child nodes of this landing.
   *
   * @return the nodes to be added on {@link #build()}
   */
  protected abstract List<J2DNode> getNodes();

  /**
   * Paint the {@link J2DLanding} on the {@link Graphics2D}, scaled by 100.
   *
   * @param g a {@link Graphics2D}. Has to be not {@code null}.
   */
  @Override
  public void paint(Graphics2D g) {
    build();
    Graphics2D gd = (Graphics2D) g.create();
    gd.scale(100, 100);
    // Children are painted on the scaled copy.
    J2DUtil.setPaintChildren(gd, true);
    super.paint(gd);
    // Without attributes only the outlines are drawn, unscaled, on the original graphics.
    if (!J2DUtil.isUseAttributes(g)) {
      Stream.of(getShapes()).forEach(s -> g.draw(s));
    }
  }

  /** {@inheritDoc} */
  @Override
  public J2DNode clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
