/*
 * Maps stored type strings to cabinet constants by exact, case-sensitive comparison.
 */
package de.daldavik.infocable.model.records;

public enum CabinetType {
    SERIESCABINET("Reihenschrank"),
    STANDINGCABINET("Standschrank"),
    WALLCABINET("Wandschrank");

    private final String type;

    /**
     * Returns null when no constant matches, and also for a null argument, since
     * String.equals(null) is false.
     */
    public static CabinetType getType(String type) {
        CabinetType v = null;

        for (CabinetType vv : CabinetType.values()) {
            if (vv.type.equals(type)) {
                v = vv;
                break;
            }
        }

        return v;
    }

    CabinetType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
