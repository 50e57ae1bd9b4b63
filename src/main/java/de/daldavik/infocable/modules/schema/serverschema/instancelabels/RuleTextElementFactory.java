/*
 * Creates a standalone rule text object carrying a given text, text style and owning group.
 */
package de.daldavik.infocable.modules.schema.serverschema.instancelabels;

import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextSymbolGroup;
import de.daldavik.infocable.model.instance.text.rule.RuleAttribute;
import de.daldavik.infocable.model.instance.text.style.TextStyle;

public class RuleTextElementFactory {

    private RuleTextElementFactory(){};


    public static RuleTextDbObject createDefaultRuleTextElement(String text, RuleTextSymbolGroup ruleTextSymbolGroup, TextStyle textStyle) {
        RuleAttribute ruleAttribute = new RuleAttribute("");
        // The style reaches the object through a new rule attribute passed to its constructor.
        ruleAttribute.setTextStyle(textStyle);
        RuleTextDbObject ruleTextDbObject = new RuleTextDbObject(null, -1L, -1L, ruleAttribute);
        ruleTextDbObject.setText(text);
        // The group is only referenced here. Adding the object to the group's list is left to the
        // caller, as createTextGroupText does.
        ruleTextDbObject.setRuleTextSymbolGroup(ruleTextSymbolGroup);
        return ruleTextDbObject;
    }
}
