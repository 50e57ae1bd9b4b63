package de.daldavik.infocable.model.infrastructure.zone;

import javax.vecmath.Point3d;

/**
 * Root of attributes of a zone that affect how the zone is displayed as text.
 */
public interface ZoneTextAttributes {

    /**
     * @return the center point of the zone text box
     */
    Point3d getTextLocation();

    /**
     * @param textLocation the new center point of the attribute text box
     */
    void setTextLocation( Point3d textLocation );

    /**
     * @return the angle by which the text is to be rotated (around the center point of the text field)
     */
    double getTextAngle();

    /**
     * @param textAngle the new angle by which the text is to be rotated
     */
    void setTextAngle( double textAngle );

    /**
     * @return the height of the text to be displayed
     */
    int getTextHeightMM();

    /**
     * @param textHeightMM the new height of the text to be displayed
     */
    void setTextHeightMM( int textHeightMM );

    /**
     * Sets the attributes that affect how a zone's text is to be displayed.
     * 
     * @param location the location within the site map
     * @param angle    the angle by which the zone's text is to be rotated
     * @param height   the height of the text
     */
    default void setZoneTextAttributes( Point3d location, double angle, int height ) {
        // The three setters run in this order, each through the implementation, so any validation
        // or change notification in them applies here as well.
        setTextLocation( location );
        setTextAngle( angle );
        setTextHeightMM( height );
    }

    /**
     * @return this object
     */
    default ZoneTextAttributes getZoneTextAttributes() {
        // No copy is made; changing the returned object changes this zone's text attributes
        // directly.
        return this;
    }
}
