/*
 * Maps numeric value ids to form constants, where getBauform returns UNKNOWN for any id not
 * listed.
 */
package de.daldavik.infocable.model.records;

import java.util.Arrays;

public enum Bauform {
    RECHTECKIG(410),
    RUND(411),
    UNKNOWN(-1);

    public static final long AT_ID_BAUFORM = 590;

    private final long wertId;

    Bauform(long wertId) {
        this.wertId = wertId;
    }

    /**
     * Linear search over values(); passing -1 also yields UNKNOWN, because -1 is that constant's
     * own id.
     */
    public static Bauform getBauform(long wertId) {
        return Arrays.stream(values()).filter(value->value.wertId==wertId).findFirst().orElse(UNKNOWN);
    }

    public long getWertId() {
        return wertId;
    }
}
