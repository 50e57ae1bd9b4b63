/*
 * Extends the scheme bounds with one further rectangle, the bounds of an upper panel, kept in a
 * field that the setter replaces with the given object.
 */
package de.daldavik.infocable.modules.patchassitent.boundscalculator;

import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsForScheme;

import java.awt.geom.Rectangle2D;

public class BoundsForPatchAssistent extends BoundsForScheme {

    /**
     * Stays null until setBoundsOfUpperPanel is called; nothing here derives it from the other
     * bounds.
     */
    private Rectangle2D.Double boundsOfUpperPanel;

    public Rectangle2D.Double getBoundsOfUpperPanel() {
        return boundsOfUpperPanel;
    }


    public void setBoundsOfUpperPanel( Rectangle2D.Double boundOfUpperPanel) {
        this.boundsOfUpperPanel = boundOfUpperPanel;
    }

    @Override
    public BoundsForScheme copy() {
        return null;
    }

    @Override
    public BoundsForScheme rotateBounds90Degree() {
        return null;
    }
}
