package de.daldavik.infocable.model.catalog;

import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * This class is defining a mounting point for a port type on a profile.
 */
public class PortInstallation {
    private final PortType portType; // valid port type for this port
    private final Point3d mountingPoint; // location of the valid port on the profile
    private final double mountingAngle;  // mounting angle of the valid port on the profile

    public PortInstallation(PortType portType, Point3d mountingPoint, double mountingAngle) {
        this.portType = portType;
        this.mountingPoint = mountingPoint;
        this.mountingAngle = mountingAngle;
    }

    public PortType getPortType() {
        return portType;
    }

    public Point3d getMountingPoint() {
        return mountingPoint;
    }

    public double getMountingAngle() {
        return mountingAngle;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }

        return  this.portType.equals(((PortInstallation)other).getPortType())
                && Objects.equals(this.mountingPoint, ((PortInstallation)other).mountingPoint)
                && Objects.equals(this.mountingAngle, ((PortInstallation)other).mountingAngle);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 59 * hash + Objects.hashCode(this.portType);
        return hash;
    }

}
