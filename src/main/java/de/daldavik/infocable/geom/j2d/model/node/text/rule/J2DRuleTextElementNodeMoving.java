/*
 * Copies of an existing rule text symbol that share its db object and scene model, made visible at
 * once and keeping a reference to the source symbol. createTextShape replaces the relative
 * location and angle set by the parent with the node's own translation and angle.
 */
package de.daldavik.infocable.geom.j2d.model.node.text.rule;

import de.daldavik.cafm.geom.j2d.model.J2DModel;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;

public class J2DRuleTextElementNodeMoving extends J2DRuleTextElementNode
{
  private TextSymbol j2dRuleTextElementNode;

  public J2DRuleTextElementNodeMoving( TextSymbol ruleTextElementNode )
  {
    super( ( RuleTextDbObject ) ruleTextElementNode.getInstance() );
    // The scene model is taken from the source symbol, which must be a J2DModel for the cast to
    // hold.
    setSceneModel( ( J2DModel ) ruleTextElementNode.getSceneModel() );
    setVisible( true );
    j2dRuleTextElementNode = ruleTextElementNode;
  }

  @Override
  protected J2DTextShape createTextShape()
  {
    J2DTextShape textShape = super.createTextShape();
    // This replaces the relative location chosen by the parent with the node's own translation,
    // and the angle likewise.
    textShape.setLocation( getTranslation() );
    textShape.setAngle( getAngle() );
    return textShape;
  }

  public TextSymbol getJ2DRuleTextElementNode()
  {
    return j2dRuleTextElementNode;
  }
}
