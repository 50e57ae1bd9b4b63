package de.daldavik.infocable.geom.app.view.text;

import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;

import java.util.Objects;

/**
 * Helper class for update the visibility of text symbol. 
 */
public interface TextSymbolUpdateVisibility {

    /**
     * Update the visibility of the text element based on database instance model.
     * Rule text is afterwards update to hide 'empty text elements'.
     *
     * @param textSymbol Text element, e.g. text display symbol.
     */
    static void updateVisibility(TextSymbol textSymbol) {
        TextDbObject textDbObject = textSymbol.getInstance();
        boolean visible = textDbObject.isVisible(textSymbol);
        // A rule text is only checked further when the instance already counts it as visible.
        if (visible && textDbObject instanceof RuleTextDbObject) {
            visible = isVisibleRuleText((RuleTextDbObject) textDbObject);
        }
        textSymbol.setVisible(visible);
    }

    /**
     * Static rule is created without wildcard or modifications of the text remain resolved to an fixed text content.
     *
     * @param ruleTextDbObject Rule text element.
     * @return True for static content of text symbol or resolved text variable has been changed.
     */
    static boolean isVisibleRuleText(RuleTextDbObject ruleTextDbObject) {
        // An unresolved rule text, whose text still equals its wildcard, is hidden unless the rule
        // is static.
        return ruleTextDbObject.isStatic() || !Objects.equals(ruleTextDbObject.getWildcard(), ruleTextDbObject.getText());
    }

}
