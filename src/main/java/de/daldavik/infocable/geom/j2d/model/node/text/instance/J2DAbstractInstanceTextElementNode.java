/*
 * Creates the text shape for instance texts once, on the first build call, from the instance's
 * text, alignment, scale and font. The angle is worked out here rather than read from the
 * instance. The result is a fixed text angle minus the sum of the user model angles. The fixed
 * angle is 0 for net scenes and rack instances and MdlDrawingConstants.INSTALLATION_ANGLE
 * otherwise.
 */
package de.daldavik.infocable.geom.j2d.model.node.text.instance;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.dxf.core.factory.DXFFontFactory;
import de.daldavik.infocable.geom.app.db.MdlDrawingConstants;
import de.daldavik.infocable.geom.app.model.text.factory.TextFactory;
import de.daldavik.infocable.geom.app.model.text.instance.AbstractInstanceTextDbObject;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DAbstractTextSceneSymbol;
import de.daldavik.infocable.geom.util.IfcaPredicate;

import java.util.Objects;
import java.util.Optional;

/**
 * The class and its constructor are package-private, so only the instance text nodes in this
 * package extend it.
 */
abstract class J2DAbstractInstanceTextElementNode extends J2DAbstractTextSceneSymbol
{
  J2DAbstractInstanceTextElementNode( AbstractInstanceTextDbObject textElement )
  {
    super( textElement );
  }

  @Override
  public void build()
  {
    // The shape is built only once; later build calls leave it as it is.
    if ( Objects.isNull( getTextShape() ) )
    {
      setTextShape( createTextShape() );
    }
  }

  @Override
  protected J2DTextShape createTextShape()
  {
    J2DTextShape textShape = new J2DTextShape( getInstance().getText() );
    textShape.setTextFont( TextFactory.createFont2D( this, getCanvasResolution() ) );
    textShape.setAlignment( DXFFontFactory.getHorizontalAlignment( getInstance().getAlignment() ),
            DXFFontFactory.getVerticalAlignment( getInstance().getAlignment() )
    );
    textShape.setLocation( getRelativeTranslation() );
    // A null scale becomes 1, and Y gets the negated value. For example, 1.5 gives X 1.5 and Y
    // -1.5.
    double scale = Optional.ofNullable( (Double) getInstance().getScale() ).orElse( 1d );
    textShape.setScaleX( scale );
    textShape.setScaleY( -scale );
    textShape.setAngle( getRelativeAngle() );
    return textShape;
  }

  @Override
  public double getRelativeAngle()
  {
    // For example, a net scene text with user model angles summing to 30 gets a relative angle of
    // -30.
    return getInstanceTextAngle() - sumUserModelAngles();
  }

  private double getInstanceTextAngle()
  {
    // Texts in a net scene, or texts whose net object matches IS_RACK_INSTANCE, get no fixed
    // angle.
    if ( getInstance().isSceneType( SceneType.Net ) ||
            IfcaPredicate.IS_RACK_INSTANCE.test( getInstance().getTextNetObject() )
    )
    {
      return 0d;
    }
    return MdlDrawingConstants.INSTALLATION_ANGLE;
  }

  @Override
  public J2DNode clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
