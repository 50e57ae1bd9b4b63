/*
 * Shortens a rule text node's text to the longest prefix whose rendered height stays below a
 * limit, measuring each prefix by rebuilding the node.
 */
package de.daldavik.infocable.modules.schema.serverschema.instancelabels;

import de.daldavik.infocable.geom.j2d.model.node.text.rule.J2DRuleTextElementNode;

import java.awt.geom.Rectangle2D;

public class MaxStringCalculator {


    public J2DRuleTextElementNode cutStringInNode(J2DRuleTextElementNode node, double maxHeightLeft) {
        boolean stringFits = true;
        String textOrginale = node.getInstance().getText();
        // Grows the prefix one character at a time. An empty text skips the loop and returns the
        // node unchanged.
        for (int sizeOfString = 0; stringFits & sizeOfString < textOrginale.length(); sizeOfString++) {
            String text = textOrginale.substring(0, (sizeOfString + 1));
            node.getInstance().setText(text);
            node.getTextShape().setText(text);
            node.build();
            Rectangle2D boundsOfTextshape = node.getTextShape().getBounds2D(false);
            if (boundsOfTextshape.getHeight() >= maxHeightLeft) {
                stringFits = false;
                text = node.getInstance().getText();
                // Drops back to the prefix one character shorter. For example, with text ABCD
                // reaching the limit at ABC (sizeOfString 2), the text becomes AB. If no prefix
                // reaches the limit, the full text stays.
                text = text.substring(0, sizeOfString);
                node.getInstance().setText(text);
                node.getTextShape().setText(text);
            }
        }
        return node;
    }

}
