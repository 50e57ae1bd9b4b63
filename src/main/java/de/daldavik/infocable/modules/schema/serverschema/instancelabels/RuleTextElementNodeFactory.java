/*
 * Wraps a rule text object in a drawable node placed at a translation point at scale 1.
 */
package de.daldavik.infocable.modules.schema.serverschema.instancelabels;

import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.j2d.model.node.text.rule.J2DRuleTextElementNode;

import javax.vecmath.Point3d;

public class RuleTextElementNodeFactory {


    public static J2DRuleTextElementNode createDefaultRuleTextElement(RuleTextDbObject ruleTextElement, Point3d translationPoint) {
        J2DRuleTextElementNode j2DPortInstanceTextNode = new J2DRuleTextElementNode(ruleTextElement);
        j2DPortInstanceTextNode.setScale(1);
        j2DPortInstanceTextNode.setTranslation(translationPoint);
        j2DPortInstanceTextNode.setVisible(true);
        // build runs last, after scale, translation and visibility are set. Callers measure the
        // node's text shape right after receiving it.
        j2DPortInstanceTextNode.build();
        return j2DPortInstanceTextNode;
    }
}
