package de.daldavik.infocable.model.catalog;

import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * This class is defining a mounting point for a pin type on a profile.
 */
public class PinInstallation {
    private final PinType pinType; // valid pin type for this pin
    private final Point3d mountingPoint; // location of the valid pin on the profile
    private final double mountingAngle;  // mounting angle of the valid pin on the profile

    public PinInstallation(PinType pinType, Point3d mountingPoint, double mountingAngle) {
        this.pinType = pinType;
        this.mountingPoint = mountingPoint;
        this.mountingAngle = mountingAngle;
    }

    public PinType getPinType() {
        return pinType;
    }

    public Point3d getMountingPoint() {
        return mountingPoint;
    }

    public double getMountingAngle() {
        return mountingAngle;
    }

    /**
     * Compares two PinInstallations which are the same if activated PinTypes are equal.
     */
    @Override
    public boolean equals(Object obj) {
        // Mounting point and angle are left out of equality, which lets a pin hold at most one
        // installation per type.
        boolean eq = super.equals(obj);
        if (!eq && obj instanceof PinInstallation) {
            eq  = pinType.equals(((PinInstallation)obj).getPinType());
        }
        return eq;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.pinType);
        return hash;
    }
    
    

}
