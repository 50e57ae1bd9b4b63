/*
 * Lists fixed text angles, each with its degrees and two quaternion components kept as ints, and
 * maps arbitrary degree values onto them. Negative angles are listed by their positive equivalent
 * (330, 315, 300, 270), matching how AbstractFreeTextDbObject reports angles for quaternions with
 * negative z. Radians and an axis-angle are computed lazily and cached per constant.
 */
package de.daldavik.infocable.geom.app.model.text.free;

import java.util.Arrays;
import java.util.Objects;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Quat4d;

/**
 * Vorgegebene Textwinkel mit den zugehörigen Quaternion-Komponenten w und z.
 */
public enum FreeTextAngle {

    Plus90(90.0, -707106781, 707106781),
    Plus60(60.0, -866025404, 500000000),
    Plus45(45.0, -923879533, 382683432),
    Plus30(30.0, -965925826, 258819045),
    Null(0, -1000000000, 0),
    Minus30(330.0, -965925826, -258819045),
    Minus45(315.0, -923879533, -382683432),
    Minus60(300.0, -866025404, -500000000),
    Minus90(270.0, -707106781, -707106781);
    private final double degrees;
    private final int w, z;
    private AxisAngle4d axisAngle4d;
    private Double radians;

    FreeTextAngle(double degrees, int w, int z) {
        this.degrees = degrees;
        this.w = w;
        this.z = z;
    }

    public double getDegrees() {
        return degrees;
    }

    public Quat4d getQuat4d() {
        // The int components are passed as they are, with x and y zero.
        return new Quat4d(0, 0, getZ(), getW());
    }

    /**
     * @return txtQuat0
     */
    public int getTxtQuat0() {
        return getW();
    }

    public int getW() {
        return w;
    }

    /**
     * @return txtQuat3
     */
    public int getTxtQuat3() {
        return getZ();
    }

    public int getZ() {
        return z;
    }

    /**
     * Built once per constant with only the angle set, the axis being that of a new AxisAngle4d;
     * later calls return the same object.
     */
    public AxisAngle4d getAxisAngle4d() {
        if (Objects.isNull(axisAngle4d)) {
            axisAngle4d = new AxisAngle4d();
            axisAngle4d.setAngle(getRadians());
        }
        return axisAngle4d;
    }

    /**
     * The first call computes and stores the radians, and the assignment expression returns the
     * new value.
     */
    public double getRadians() {
        if (Objects.isNull(radians)) {
            return this.radians = Math.toRadians(degrees);
        }
        return radians;
    }

    /**
     * Rounds with Math.rint before exact comparison, so 29.6 matches Plus30, while -30 or any
     * unlisted value falls back to Null.
     */
    public static FreeTextAngle getFreeTextAngle(double degrees) {
        return Arrays.stream(values())
                .filter(a -> a.getDegrees() == Math.rint(degrees)).findFirst().orElse(Null);
    }
}
