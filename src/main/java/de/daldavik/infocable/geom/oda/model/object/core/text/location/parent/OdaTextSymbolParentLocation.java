/*
 * Supplies the location, in meters, of the element a text symbol belongs to.
 */
package de.daldavik.infocable.geom.oda.model.object.core.text.location.parent;

import javax.vecmath.Point3d;

public interface OdaTextSymbolParentLocation {

    
    Point3d getTextParentLocationInMeter();

}
