// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** Tolerances for point and vector comparisons. */
public class OdGeTol {

    private double equalPoint;
    private double equalVector;

    public OdGeTol() {
        this(1.0e-10);
    }

    public OdGeTol(double tolerance) {
        this(tolerance, tolerance);
    }

    public OdGeTol(double equalPoint, double equalVector) {
        this.equalPoint = equalPoint;
        this.equalVector = equalVector;
    }

    public double equalPoint() {
        return equalPoint;
    }

    public double equalVector() {
        return equalVector;
    }

    public void setEqualPoint(double equalPoint) {
        this.equalPoint = equalPoint;
    }

    public void setEqualVector(double equalVector) {
        this.equalVector = equalVector;
    }
}
