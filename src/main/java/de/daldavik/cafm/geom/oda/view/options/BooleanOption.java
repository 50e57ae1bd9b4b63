package de.daldavik.cafm.geom.oda.view.options;

/**
 * A view option that is switched on or off; it starts switched off.
 */
public abstract class BooleanOption extends AbstractOption<Boolean> {

    protected BooleanOption() {
        // Because the option starts at FALSE, only a first set to TRUE fires an event.
        super(Boolean.FALSE);
    }
}
