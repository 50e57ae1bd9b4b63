/*
 * Maps stored strings to the ground and ceiling types.
 */
package de.daldavik.infocable.model.records;

public enum HollowFloorType {
    GROUND("boden"),
    CEILING("decke");

    private final String type;

    /**
     * Exact, case-sensitive match, so "Boden" or null returns null.
     */
    public static HollowFloorType getType(String type) {
        HollowFloorType v = null;

        for (HollowFloorType vv : HollowFloorType.values()) {
            if (vv.type.equals(type)) {
                v = vv;
                break;
            }
        }

        return v;
    }

    HollowFloorType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
