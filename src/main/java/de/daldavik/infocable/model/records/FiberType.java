/*
 * Maps single-letter codes to fiber types; getType matches exactly and case-sensitively and
 * returns null for unknown or null codes, e.g. "g" finds nothing while "G" gives MULTIMODE.
 */
package de.daldavik.infocable.model.records;

public enum FiberType {
    SINGLEMODE("E"),
    MULTIMODE("G"),
    STEPINDEX("S");

    private final String type;

    public static FiberType getType(String type) {
        FiberType v = null;

        for (FiberType vv : FiberType.values()) {
            if (vv.type.equals(type)) {
                v = vv;
                break;
            }
        }

        return v;
    }

    FiberType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
