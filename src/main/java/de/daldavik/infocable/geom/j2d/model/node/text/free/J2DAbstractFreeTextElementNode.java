/*
 * Builds the text shape for free text elements once, on the first build call, and reuses it on
 * later calls. createTextShape reads the text and alignment from the free text db object, gets the
 * font from TextFactory, and takes location and angle from the inherited relative values. The
 * stored scale is used, or 1 if none is set. It is multiplied further when the text is an instance
 * text of a PortInstance.
 */
package de.daldavik.infocable.geom.j2d.model.node.text.free;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.dxf.core.factory.DXFFontFactory;
import de.daldavik.infocable.geom.app.model.text.factory.TextFactory;
import de.daldavik.infocable.geom.app.model.text.free.AbstractFreeTextDbObject;
import de.daldavik.infocable.geom.app.options.model.PortInstanceTextScale;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DAbstractTextSceneSymbol;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.Objects;
import java.util.Optional;

public abstract class J2DAbstractFreeTextElementNode extends J2DAbstractTextSceneSymbol
{
  /**
   * The constructor is package-private, so concrete subclasses must live in this package.
   */
  J2DAbstractFreeTextElementNode( AbstractFreeTextDbObject abstractFreeTextElement )
  {
    super( abstractFreeTextElement );
  }

  @Override
  public void build()
  {
    // The shape is created only when none exists, so later build calls keep the existing shape and
    // never re-read changed text, alignment or scale.
    if ( Objects.isNull( getTextShape() ) )
    {
      setTextShape( createTextShape() );
    }
  }

  @Override
  protected J2DTextShape createTextShape()
  {
    AbstractFreeTextDbObject freeTextElement = ( AbstractFreeTextDbObject ) getInstance();
    J2DTextShape textShape = new J2DTextShape( freeTextElement.getText() );
    textShape.setTextFont( TextFactory.createFont2D( this, getCanvasResolution() ) );
    textShape.setAlignment( DXFFontFactory.getHorizontalAlignment( freeTextElement.getAlignment() ),
            DXFFontFactory.getVerticalAlignment( freeTextElement.getAlignment() )
    );
    textShape.setLocation( getRelativeTranslation() );
    // A missing scale falls back to 1. For example, null with no port factor gives X scale 1 and Y
    // scale -1, while a stored 2 gives 2 and -2.
    double scale = Optional.ofNullable( (Double) getInstance().getScale() ).orElse( 1d );
    // apply an additional scale, if the text is an instance text of a PortInstance
    if ( getInstance().getTextNetObject() instanceof PortInstance && ( ( AbstractFreeTextDbObject ) getInstance() ).isInstanceText() )
    {
      // The global port text factor multiplies the stored scale. For example, a stored 2 with a
      // factor of 0.5 gives 1.
      scale *= PortInstanceTextScale.getInstance().getScale();
    }
    textShape.setScaleX( scale );
    textShape.setScaleY( -scale );
    textShape.setAngle( getRelativeAngle() );
    return textShape;
  }

  @Override
  public J2DNode clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
