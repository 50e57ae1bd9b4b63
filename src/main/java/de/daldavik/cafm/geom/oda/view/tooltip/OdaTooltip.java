package de.daldavik.cafm.geom.oda.view.tooltip;

import com.opendesign.core.OdDbHandle;

import java.awt.Point;

/**
 * A tooltip of an entity of an ODA view: the entity, the text and the point of the canvas it is
 * shown at.
 */
public class OdaTooltip {

    private final OdDbHandle odDbHandle;

    private final String text;

    private final Point location;

    public OdaTooltip(OdDbHandle odDbHandle, String text, Point location) {
        this.odDbHandle = odDbHandle;
        this.text = text;
        // Copied because Point is mutable. A caller changing its own point later leaves the
        // tooltip unchanged.
        this.location = new Point(location);
    }

    public OdDbHandle getOdDbHandle() {
        return odDbHandle;
    }

    public String getText() {
        return text;
    }

    public Point getLocation() {
        // A copy again. show converts it to screen coordinates in place, which must not alter the
        // stored location.
        return new Point(location);
    }
}
