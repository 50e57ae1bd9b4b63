/*
 * Shared text heights, colours and a spacing value for the server schema labels.
 */
package de.daldavik.infocable.modules.schema.serverschema.instancelabels;

import java.awt.Color;

public class StyleConstants {

    private StyleConstants(){};

    protected static final int TEXT_HEIGHT = 5;
    protected static final int TEXT_HEIGHT_HORIZONTAL = 5;
    protected static final int TEXT_HEIGHT_OF_VON_NACH_HORIZONTAL = 5;
    protected static final int TEXT_HEIGHT_OF_VON_NACH = 5;

    protected static final Color COLOR_FOR_PORT_TEXT = Color.BLACK;
    /**
     * The three counter colours are initialised from COLOR_FOR_PORT_TEXT, so changing it changes
     * all four.
     */
    protected static final Color COLOR_FOR_COUNTERCOMPONENT_TEXT = COLOR_FOR_PORT_TEXT;
    protected static final Color COLOR_FOR_COUNTERRACK_TEXT = COLOR_FOR_PORT_TEXT;
    protected static final Color COLOR_FOR_COUNTERPORT_TEXT = COLOR_FOR_PORT_TEXT;

    public static final double MIN_SPACE_BETWEEN_BOUNDS_AND_TEXT = 400d;
}
