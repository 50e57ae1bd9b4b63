/*
 * Builds the 2D drawing of a stair landing as a list of SVG nodes. The list holds a 900x900 base
 * icon picked by stair type, an optional down arrow, an optional up arrow and an optional warning
 * sign for barring. Subclasses choose these through the four abstract getters, and getNodes reads
 * each getter once per call. Each optional node is wrapped in its own J2DTransformGroup that
 * places it relative to the base icon.
 */
package de.daldavik.infocable.geom.j2d.model.core;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DSVGNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.infocable.model.verticalaccess.Landing;
import de.daldavik.infocable.model.verticalaccess.StairType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

public abstract class J2DStairLanding extends J2DLanding {


  public J2DStairLanding(final Landing landing) {
    super(landing);
  }


  protected abstract StairType getStairType();

  protected abstract ArrowType getUpArrow();

  protected abstract ArrowType getDownArrow();

  protected abstract BarType getBarType();


  @Override
  protected List<J2DNode> getNodes() {
    // The capacity of 2 is only a starting size; the list grows to hold up to four nodes: base
    // icon, down arrow, up arrow and warning sign.
    final List<J2DNode> nodes = new ArrayList<>(2);
    // The base icon goes first, so every overlay follows it in list order.
    nodes.add(createSVGNode());

    J2DNode arrowDown = createArrowNode(getDownArrow());
    final J2DNode arrowUp = createArrowNode(getUpArrow());

    // createArrowNode returns null for arrow kinds it has no image for, and that is how "no arrow"
    // is expressed here.
    if (arrowDown != null) {
      final J2DTransformGroup trfGroup = new J2DTransformGroup();
      // An angle of Math.PI turns the arrow by 180 degrees, so the down arrow points opposite to
      // the up arrow, which stays unrotated.
      trfGroup.setAngle(Math.PI);
      trfGroup.setTranslation(new Point3d(100.0, 150.0, 0.0));
      trfGroup.addChild(arrowDown);
      arrowDown = trfGroup;
      nodes.add(arrowDown);
    }

    if (arrowUp != null) {
      final J2DTransformGroup trfGroup = new J2DTransformGroup();
      trfGroup.setTranslation(new Point3d(300.0, 170.0, 0.0));
      trfGroup.addChild(arrowUp);
      nodes.add(trfGroup);
    }

    // The warning sign is shifted by negative offsets, placing it above and left of the base
    // icon's origin.
    final J2DNode barredNode = createBarredNode(getBarType());
    if (barredNode != null) {
      final J2DTransformGroup trfGroup = new J2DTransformGroup();
      trfGroup.setTranslation(new Point3d(-200.0, -300.0, 0.0));
      trfGroup.addChild(barredNode);
      nodes.add(trfGroup);
    }
    return nodes;
  }


  protected J2DSVGNode createSVGNode() {
    final StairType type = getStairType();
    // The resource path is built from the stair type's icon name plus ".svg"; a null stair type
    // throws a NullPointerException here.
    return createNode(IfcaImg.class.getResource("/de/daldavik/infocable/ressources/" + type.getIconName().getIconName() + ".svg"), new Dimension(900, 900));
  }


  protected J2DSVGNode createArrowNode(final ArrowType type) {
    J2DSVGNode node = null;
    final Dimension dim = new Dimension(300, 300);
    // Only the two usable and not-usable kinds yield a 300x300 node; any other value falls to
    // default and returns null. A null type throws a NullPointerException at the switch.
    switch (type) {
      case NOT_USABLE_ARROW:
        node = createNode(IfcaImg.class.getResource("/de/daldavik/infocable/ressources/modules/routing/arrow-nu.svg"), dim);
        break;
      case USABLE_ARROW:
        node = createNode(IfcaImg.class.getResource("/de/daldavik/infocable/ressources/modules/routing/arrow-u.svg"), dim);
        break;
      default:
        break;
    }
    return node;
  }

  protected J2DSVGNode createBarredNode(final BarType type) {
    J2DSVGNode node = null;
    final Dimension dim = new Dimension(700, 700);
    // COMPLETELY_BARRED maps to the red sign and PARTLY_BARRED to the yellow one, both 700x700;
    // any other value returns null, so no sign is drawn.
    switch (type) {
      case COMPLETELY_BARRED:
        node = createNode(IfcaImg.class.getResource("/de/daldavik/infocable/ressources/modules/routing/warning-red.svg"), dim);
        break;
      case PARTLY_BARRED:
        node = createNode(IfcaImg.class.getResource("/de/daldavik/infocable/ressources/modules/routing/warning-yellow.svg"), dim);
        break;
      default:
        break;
    }
    return node;
  }

  @Override
  public J2DNode clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
