/*
 * Supplies one shared, lazily created text symbol control whose text-object predicate narrows the
 * inherited test to PortFreeTextDbObject instances.
 */
package de.daldavik.infocable.geom.app.options.util.port;

import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.PortFreeTextDbObject;
import de.daldavik.infocable.geom.app.options.util.TextSymbolControlAdapter;

import java.util.function.Predicate;

/**
 * Baueinheitengebundene freie Texte
 */
public class PortFreeTextSymbolControl extends TextSymbolControlAdapter {

    private PortFreeTextSymbolControl() {
        super();
    }

    public static PortFreeTextSymbolControl getInstance() {
        return PortFreeTextSymbolControlHolder.INSTANCE;
    }

    private static class PortFreeTextSymbolControlHolder {

        /**
         * The JVM initialises this holder only when getInstance first reads INSTANCE, so the
         * control is created once, on first use, without explicit locking.
         */
        private static final PortFreeTextSymbolControl INSTANCE = new PortFreeTextSymbolControl();
    }

    @Override
    public Predicate<TextDbObject> predicateTextObject() {
        // Both tests must pass, and the instanceof check runs only when the inherited predicate
        // has already accepted the text.
        return super.predicateTextObject()
                .and(PortFreeTextDbObject.class::isInstance);
    }
}
