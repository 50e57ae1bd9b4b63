/*
 * Renders rule texts whose font, alignment and underline come from a TextStyle. build either
 * adjusts the existing shape in place or rebuilds it. The choice depends on the font name
 * remembered when the shape was created and on the shape's font style. When Alt is held, getShapes
 * also returns the shapes of all rule texts under the same parent that share this node's rule text
 * group. Those shapes are ordered by rule attribute position.
 */
package de.daldavik.infocable.geom.j2d.model.node.text.rule;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.cafm.geom.scene.properties.TextHorizontalAlignment;
import de.daldavik.cafm.geom.scene.properties.TextVerticalAlignment;
import de.daldavik.core.util.ArrayUtil;
import de.daldavik.dxf.core.factory.DXFFontFactory;
import de.daldavik.ifca.core.ui.KeyPressTracker;
import de.daldavik.infocable.geom.app.model.text.factory.TextFactory;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextSymbolGroup;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DAbstractTextSceneSymbol;
import de.daldavik.infocable.model.instance.text.style.TextStyle;

import java.awt.Font;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class J2DRuleTextElementNode extends J2DAbstractTextSceneSymbol
{
  /**
   * Holds the style's font name at the time createTextShape last ran. build compares it with the
   * current style to decide between updating and rebuilding.
   */
  String textShapeCreatedWithTextStyleFontName;

  public J2DRuleTextElementNode( RuleTextDbObject ruleTextDbObject )
  {
    super( ruleTextDbObject );
  }

  /**
   * Build or update the textShape.<br>
   *
   * The {@link J2DTextShape} is recreated only if the font name or the font style of the {@link TextStyle} has changed.
   * Changes of font size, alignment and underline are applied to the existing shape.
   */
  @Override
  public void build()
  {
    J2DTextShape textShape = getTextShape();
    if ( Objects.isNull( textShape ) )
    {
      setTextShape( createTextShape() );
    }
    else
    {
      final TextStyle textStyle = ( ( RuleTextDbObject ) getInstance() ).getTextStyle();
      // The font style is compared with the shape's own font style, while the font name is
      // compared with the remembered name, not with the shape's font name.
      if ( textShapeCreatedWithTextStyleFontName.equals( textStyle.getFontName() ) &&
              textShape.getFontStyle() == textStyle.getFontStyle() )
      {
        // verify if font size has changed
        int textStyleFontSize = TextFactory.fontSize( this, getCanvasResolution() );
        if ( textShape.getFontSize() != textStyleFontSize )
        {
          textShape.setTextFont(
                  new Font( textShape.getFontName(), textStyle.getFontStyle(), textStyleFontSize )
          );
        }
        // check if alignment has changed
        TextHorizontalAlignment horizontal = DXFFontFactory.getHorizontalAlignment( textStyle.getAlignment() );
        if ( !textShape.getHorizontalAlignment().equals( horizontal ) )
        {
          textShape.setHorizontalAlignment( horizontal );
        }
        TextVerticalAlignment vertical = DXFFontFactory.getVerticalAlignment( textStyle.getAlignment() );
        if ( !textShape.getVerticalAlignment().equals( vertical ) )
        {
          textShape.setVerticalAlignment( vertical );
        }
        // check if font has underlined-flag changed
        if ( textShape.isFontUnderline() != textStyle.isUnderlined() )
        {
          textShape.setFontUnderline( textStyle.isUnderlined() );
        }
      }
      else
      {
        // A font name or style change rebuilds the whole shape, which also refreshes the text,
        // location, angle and remembered font name. The in-place branch above does not re-read
        // these.
        setTextShape( createTextShape() );
      }
    }
  }

  @Override
  protected J2DTextShape createTextShape()
  {
    RuleTextDbObject ruleTextElement = ( RuleTextDbObject ) getInstance();
    final TextStyle textStyle = ruleTextElement.getTextStyle();
    J2DTextShape textShape = new J2DTextShape( ruleTextElement.getText() );
    textShape.setTextFont( TextFactory.createFont2D( this, getCanvasResolution() ) );
    // Records the name for the next build comparison; it must be set whenever a shape is created,
    // or build cannot compare against it.
    textShapeCreatedWithTextStyleFontName = textStyle.getFontName();
    textShape.setAlignment( DXFFontFactory.getHorizontalAlignment( textStyle.getAlignment() ),
            DXFFontFactory.getVerticalAlignment( textStyle.getAlignment() )
    );
    textShape.setFontUnderline( textStyle.isUnderlined() );
    textShape.setLocation( getRelativeTranslation() );
    // Rule texts set a Y mirror flag and no scale, unlike the free and instance texts.
    textShape.setMirrorY( true );
    textShape.setAngle( getRelativeAngle() );
    return textShape;
  }

  public RuleTextSymbolGroup getRuleTextElementGroup()
  {
    return ( ( RuleTextDbObject ) getInstance() ).getRuleTextSymbolGroup();
  }

  @Override
  public Shape[] getShapes()
  {
    Shape[] shapes = super.getShapes();
    // The sibling shapes are added only while Alt is pressed, so the result changes with keyboard
    // state between calls.
    if ( KeyPressTracker.isKeyPressed( KeyEvent.VK_ALT ) )
    {
      for ( J2DRuleTextElementNode j2DRuleTextNode : getSiblings() )
      {
        // Each sibling must already have a built text shape. The shapes are appended one by one in
        // position order.
        shapes = ArrayUtil.addArray( shapes, new Shape[]{ j2DRuleTextNode.getTextShape().getShape() }, Shape.class );
      }
    }
    return shapes;
  }

  private List<J2DRuleTextElementNode> getSiblings()
  {
    // The siblings are children of the same parent that are rule text nodes with an equal rule
    // text group. When this node is among the parent's children, it matches as well.
    List<J2DRuleTextElementNode> siblings = Stream.of( getSceneGraphParent().getSceneGraphChildren() )
            .filter( J2DRuleTextElementNode.class::isInstance )
            .map( J2DRuleTextElementNode.class::cast )
            .filter( ruleLabel -> ruleLabel.getRuleTextElementGroup().equals( getRuleTextElementGroup() ) )
            .collect( Collectors.toList() );
    // The sort is ascending by rule attribute position. For example, positions 3, 1, 2 become 1,
    // 2, 3.
    siblings.sort( ( r1, r2 ) -> Integer.compare(
            (( RuleTextDbObject ) r1.getInstance() ).getRuleAttribute().getPosition(),
            (( RuleTextDbObject ) r2.getInstance() ).getRuleAttribute().getPosition()
            )
    );
    return siblings;
  }

  @Override
  public J2DNode clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
