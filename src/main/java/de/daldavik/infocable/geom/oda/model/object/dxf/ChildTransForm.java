/*
 * Holds the extra transform of a child DXF reference relative to its parent: a scale point, a
 * translation and a rotation. The defaults are unit scale, zero translation and zero rotation.
 */
package de.daldavik.infocable.geom.oda.model.object.dxf;

import javax.vecmath.Point3d;

public class ChildTransForm {

    public ChildTransForm() {
    }
    private Point3d childReferenceScalePoint = new Point3d(1, 1, 1);
    private Point3d odaTranslation = new Point3d();
    private double odaRotation = 0d;

    public void setChildReferenceScalePoint(Point3d childReferenceScalePoint) {
        this.childReferenceScalePoint = childReferenceScalePoint;
    }

    public void setOdaTranslation(Point3d odaTranslation) {
        this.odaTranslation = odaTranslation;
    }

    public Point3d getChildReferenceScalePoint() {
        return childReferenceScalePoint;
    }

    public Point3d getOdaTranslation() {
        return odaTranslation;
    }

    public void setOdaRotation(double odaRotation) {
        this.odaRotation = odaRotation;
    }

    public double getOdaRotation() {
        return odaRotation;
    }

    /**
     * Shallow copy: the new instance shares the same scale and translation Point3d objects, so
     * changing one of them in place affects both instances.
     */
    public ChildTransForm copy() {
        ChildTransForm copy = new ChildTransForm();
        copy.setChildReferenceScalePoint(childReferenceScalePoint);
        copy.setOdaRotation(odaRotation);
        copy.setOdaTranslation(odaTranslation);
        return copy;
    }
}
