// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** The view class the devices create; adds the screen corners and the linetype scale. */
public class OdGsViewImpl extends OdGsView {

    private double linetypeScaleMultiplier = 1.0;

    protected OdGsViewImpl(OdGsDevice device) {
        super(device);
    }

    public static OdGsViewImpl cast(Object object) {
        return object instanceof OdGsViewImpl ? (OdGsViewImpl) object : null;
    }

    /** The device corner (xmin, ymin) of the view. */
    public OdGePoint2d dcScreenMin() {
        OdGsDCRect rect = device().size();
        return new OdGePoint2d(rect.xmin(), rect.ymin());
    }

    /** The device corner (xmax, ymax) of the view. */
    public OdGePoint2d dcScreenMax() {
        OdGsDCRect rect = device().size();
        return new OdGePoint2d(rect.xmax(), rect.ymax());
    }

    public double linetypeScaleMultiplier() {
        return linetypeScaleMultiplier;
    }

    public void setLinetypeScaleMultiplier(double multiplier) {
        this.linetypeScaleMultiplier = multiplier;
    }
}
