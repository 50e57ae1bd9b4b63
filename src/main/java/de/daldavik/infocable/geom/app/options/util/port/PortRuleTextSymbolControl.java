/*
 * Supplies one shared, lazily created text symbol control whose text-object predicate accepts only
 * rule texts attached to a port instance, on top of the inherited test.
 */
package de.daldavik.infocable.geom.app.options.util.port;

import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.options.util.TextSymbolControlAdapter;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.function.Predicate;

/**
 * Zustandsabhängiger Text für Baueinheiten
 */
public class PortRuleTextSymbolControl extends TextSymbolControlAdapter {

    private PortRuleTextSymbolControl() {
        super();
    }

    public static PortRuleTextSymbolControl getInstance() {
        return PortRuleTextSymbolControlHolder.INSTANCE;
    }

    private static class PortRuleTextSymbolControlHolder {

        /**
         * The holder class is initialised only on the first getInstance call, which makes creation
         * lazy and happens once.
         */
        private static final PortRuleTextSymbolControl INSTANCE = new PortRuleTextSymbolControl();
    }

    @Override
    public Predicate<TextDbObject> predicateTextObject() {
        // A text passes only if the inherited predicate accepts it, it is a RuleTextDbObject, and
        // its net object is a PortInstance; a null net object fails the instanceof test and is
        // rejected.
        return super.predicateTextObject()
                .and(textObject -> (textObject instanceof RuleTextDbObject
                        && textObject.getTextNetObject() instanceof PortInstance));
    }
}
