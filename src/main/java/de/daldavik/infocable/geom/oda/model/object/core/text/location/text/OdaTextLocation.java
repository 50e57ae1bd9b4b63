/*
 * Extends the parent location with what placing a text needs: its height in meters, the block
 * reference scale factors, and shifting a point by the virtual null.
 */
package de.daldavik.infocable.geom.oda.model.object.core.text.location.text;

import com.opendesign.core.OdGeScale3d;

import de.daldavik.infocable.geom.oda.model.object.core.text.location.parent.OdaTextSymbolParentLocation;

import javax.vecmath.Point3d;

public interface OdaTextLocation extends OdaTextSymbolParentLocation{
    void subOdaVirtualNull(Point3d point3dInMeter);
    OdGeScale3d getBlockReferenceScaleFactors();
    double getTextHeightM();
}
