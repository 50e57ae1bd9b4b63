/*
 * Views keyed both by a stored perspective string and by an integer constant, with one lookup for
 * each key; both return null when nothing matches.
 */
package de.daldavik.infocable.model.records;

import java.util.Arrays;
import java.util.Objects;

public enum PointOfView {
    /**
     * NOT_ASSIGNED is a real constant, reachable by "NOT_ASSIGNED" or -1; unmatched lookups return
     * null and do not fall back to it.
     */
    NOT_ASSIGNED("NOT_ASSIGNED", -1),
    TOP("OBEN", 0),
    FRONT("VORN", 1),
    BACK("HINTEN", 2);

    private final String perspective;
    private final int constant;

    PointOfView(String p, int c) {
        perspective = p;
        constant = c;
    }

    /**
     * Case-sensitive match: "vorn" gives null, while "VORN" gives FRONT.
     */
    public static PointOfView getPointOfView(String perspektive) {
        return Arrays.stream(values()).filter(value->Objects.equals(value.perspective, perspektive)).findFirst().orElse(null);
    }

    public static PointOfView getPointOfView(int constant) {
        return Arrays.stream(values()).filter(value->value.constant==constant).findFirst().orElse(null);
    }

    public String getPerspective() {
        return this.perspective;
    }

    public int getConstant() {
        return this.constant;
    }
}
