/*
 * Renders free texts whose net object may be a path way. When it is, paint shifts the drawing to
 * the path way's midpoint at paint time instead of storing that offset in the shape. Painting goes
 * through a copy of the Graphics2D, so the translation never reaches the caller's graphics.
 */
package de.daldavik.infocable.geom.j2d.model.node.text.free;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.infocable.geom.app.model.text.free.InstanceFreeTextDbObject;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySectionUtil;

import java.awt.Graphics2D;

import javax.vecmath.Point3d;

public class J2DInstanceFreeTextElementNode extends J2DAbstractFreeTextElementNode
{
  public J2DInstanceFreeTextElementNode( InstanceFreeTextDbObject instanceFreeTextElement )
  {
    super( instanceFreeTextElement );
  }

  @Override
  public J2DNode clone() throws CloneNotSupportedException
  {
    // Constructs a new node around the same db object instead of calling super.clone.
    return new J2DInstanceFreeTextElementNode( ( InstanceFreeTextDbObject ) getInstance() );
  }

  @Override
  public void paint( Graphics2D g )
  {
    Graphics2D clonedGraphics2D = ( Graphics2D ) g.create();
    // Only path way texts are shifted; all other texts are painted at their unchanged position.
    if ( getInstance().getTextNetObject() instanceof PathWay )
    {
      setRelativePathWayTextElementLocation( clonedGraphics2D );
    }
    super.paint( clonedGraphics2D );
  }

  private void setRelativePathWayTextElementLocation( Graphics2D graphics2D )
  {
    Locality locality = LocalityUtil.getSceneModelLocality( ( SceneModel ) getSceneModel() );
    final Point3d tranlationPoint = PathWaySectionUtil.getPathWayMidPoint3dMM( locality, ( PathWay ) getInstance().getTextNetObject() );
    // The midpoint is multiplied in place by the canvas resolution before translating. For
    // example, (100, 50) with resolution 2 becomes a translation of (200, 100).
    tranlationPoint.scale( getCanvasResolution() );
    graphics2D.translate( tranlationPoint.getX(), tranlationPoint.getY() );
  }
}
