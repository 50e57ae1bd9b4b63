/*
 * Renders one TknLocation as its CPF and ETG IDs, followed by the X, Y and Z coordinates of its
 * point in millimetres. TknInformation calls it for each location of a Tkn after sorting them by
 * CPF ID.
 */
package de.daldavik.infocable.geom.app.view.info.model;

import de.daldavik.cafm.geom.scene.model.info.IfcaModelInformation;
import de.daldavik.infocable.model.instance.tkn.TknLocation;

import javax.vecmath.Point3d;

public class TknLocationInformation implements IfcaModelInformation<TknLocation> {

    private TknLocationInformation(){}

    public static TknLocationInformation getInstance(){
        return TknLocationInformationHolder.INSTANCE;
    }

    private static class TknLocationInformationHolder {
        private static final TknLocationInformation INSTANCE = new TknLocationInformation();
    }

    @Override
    public String getInfo(TknLocation tknLocation) {
        // getLocation() must return a point, because all three coordinates are read from it.
        Point3d point3d = tknLocation.getLocation();
        return IfcaModelInformation.super.getInfo(tknLocation)
                + getNumberInfo("CPF_ID:", tknLocation.getCpfId())
                + getNumberInfo("ETG_ID:", tknLocation.getEtgId())
                + getDoubleInfo("X[mm]:",point3d.getX())
                + getDoubleInfo("Y[mm]:",point3d.getY())
                + getDoubleInfo("Z[mm]:",point3d.getZ());
    }

}
