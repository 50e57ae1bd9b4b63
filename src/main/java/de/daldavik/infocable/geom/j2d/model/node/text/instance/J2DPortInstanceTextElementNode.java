/*
 * Instance text node for port instances. Before the shared build runs, it sets the instance's
 * scale from the global port text scale. Its translation is the inherited relative translation
 * plus the centre of the parent port symbol's DXF bounds.
 */
package de.daldavik.infocable.geom.j2d.model.node.text.instance;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.geom.app.model.text.instance.PortInstanceTextDbObject;
import de.daldavik.infocable.geom.app.options.model.PortInstanceTextScale;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfcaSymbol;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;

import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class J2DPortInstanceTextElementNode extends J2DAbstractInstanceTextElementNode
{
  public J2DPortInstanceTextElementNode( PortInstanceTextDbObject portInstanceTextElement )
  {
    super( portInstanceTextElement );
  }

  @Override
  public void build()
  {
    // The scale is written only when no shape exists yet, so a changed global scale does not reach
    // an already built shape.
    if ( Objects.isNull( getTextShape() ) )
    {
      // This overwrites the instance's stored scale so that the inherited createTextShape reads
      // the port scale.
      getInstance().setScale( PortInstanceTextScale.getInstance().getScale() );
      super.build();
    }
  }

  @Override
  public Point3d getRelativeTranslation()
  {
    Point3d point3d = super.getRelativeTranslation();
    // The parent is cast to J2DPortInstance. If there is no parent or no DXF document, no offset
    // is added. For example, a relative point (10, 5) with a bounds centre of (3, 4) becomes (13,
    // 9).
    Optional.ofNullable( ( J2DPortInstance ) getSceneGraphParent() ).map( J2DIfcaSymbol::getJ2DDXFDocument )
            .filter( Objects::nonNull )
            .map( j2DDXFDocument -> j2DDXFDocument.getBounds2D( false ) )
            .ifPresent( symbolBounds2d -> {
              point3d.setX( point3d.getX() + symbolBounds2d.getCenterX() );
              point3d.setY( point3d.getY() + symbolBounds2d.getCenterY() );
            } );
    return point3d;
  }

  @Override
  public J2DNode clone() throws CloneNotSupportedException
  {
    return new J2DPortInstanceTextElementNode( ( PortInstanceTextDbObject ) getInstance() );
  }
}
