/*
 * Makes a rack's bounds cover its visible children as well as itself. The rack's own bounds are
 * joined with the bounds of each visible J2DTextSceneParent child, with or without text bounds as
 * asked. Other child types, hidden children and children with null bounds are skipped. With no
 * qualifying child the rack's own bounds are returned. Clones are new racks over the same instance
 * and symbol document.
 */
package de.daldavik.infocable.geom.j2d.model.node.instance;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DTextSceneParent;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.geom.Rectangle2D;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

/**
 * A rack instance whose bounds include the bounds of its visible children.
 */
public class J2DRack extends J2DInstance {

  public J2DRack(final Instance instance, final J2DDXFDocument symbol) {
    super(instance, symbol);
  }

  @Override
  public Rectangle2D getBounds2D(boolean addTextBounds) {
    Rectangle2D rackBounds2D = super.getBounds2D(addTextBounds);
    // Example: own bounds (0,0,10,10) and one child at (5,5,10,10) give the union (0,0,15,15).
    return getChildBounds2D(addTextBounds).map(rackBounds2D::createUnion).orElse(rackBounds2D);
  }

  private Optional<Rectangle2D> getChildBounds2D(boolean addTextBounds) {
    // Children are taken by index, from 0 to countChildren() - 1, in order; the reduce gives an
    // empty Optional when no child qualifies.
    return IntStream.range(0, countChildren())
            .mapToObj(this::getChild)
            .filter(j2DNode -> j2DNode instanceof J2DTextSceneParent
                    && ((J2DTextSceneParent<?>)j2DNode).isVisible())
            .map(j2DSceneNode -> ((J2DTextSceneParent<?>)j2DSceneNode).getBounds2D(addTextBounds))
            .filter(Objects::nonNull)
            .reduce((b1, b2) -> b1.createUnion(b2));
  }

  @Override
  public J2DNode clone() throws CloneNotSupportedException {
    return new J2DRack(getInstance(), getJ2DDXFDocument());
  }

}
