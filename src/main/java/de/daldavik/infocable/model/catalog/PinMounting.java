package de.daldavik.infocable.model.catalog;

import de.daldavik.cafm.math.Math2D;

import java.util.Objects;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

/**
 * Derives pin placement from the installations of its activated pin types.
 */
public interface PinMounting {
    /**
     * Pin mounting angle.
     * The mounting angle of the pin is determined based on the mounting data of the activated PinType.
     * If the pin is invisible or not exactly one pin type is activated, the mounting angle will be 0.0.
     * @param pin instantiated pin
     */
    default double getMountingAngle(Pin pin) {
        // With several types the angle is ambiguous, so only a single type yields a real angle.
        if (!pin.isVisible() || pin.getPinTypes().size() != 1) {
            return 0.0;
        }
        return pin.getPinTypes().stream().findFirst()
                .map(pin::getInstallation)
                .map(PinInstallation::getMountingAngle)
                .orElse(0.0);
    }
    
    
    /**
     * Invisible pins sit at the origin; otherwise the point is the centroid of all known mounting
     * points, with types lacking an installation skipped.
     */
    default Point3d getMountingPoint(Pin pin) {
        if (!pin.isVisible()) {
            return new Point3d();
        }
        return Math2D.getCentroid(pin.getPinTypes().stream()
                .map(pin::getInstallation)
                .filter(Objects::nonNull)
                .map(PinInstallation::getMountingPoint)
                .filter(Objects::nonNull)
                .collect(Collectors.toList()));
    }
}
