// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** A boxed value stored in a dictionary. */
public class OdRxVariantValue extends OdRxObject {

    private final Object value;

    private OdRxVariantValue(Object value) {
        this.value = value;
    }

    public static OdRxVariantValue createObject(boolean value) {
        return new OdRxVariantValue(value);
    }

    public static OdRxVariantValue createObject(double value) {
        return new OdRxVariantValue(value);
    }

    public static OdRxVariantValue createObject(int value) {
        return new OdRxVariantValue(value);
    }

    public Object value() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
