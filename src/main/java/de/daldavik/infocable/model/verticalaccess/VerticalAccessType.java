package de.daldavik.infocable.model.verticalaccess;

import java.util.Arrays;

/**
 * Kind of a vertical access (column TREPPENHAUS.TRPH_TYP).
 */
public enum VerticalAccessType {

    STAIRCASE("TREPPENHAUS"),
    ELEVATOR("AUFZUG");

    private final String code;

    VerticalAccessType(String code) {
        this.code = code;
    }

    /**
     * Case-insensitive lookup of the stored code; null for a null or unknown code.
     */
    public static VerticalAccessType get(String code) {
        // Matches the stored code, not the constant name: "aufzug" gives ELEVATOR, "ELEVATOR"
        // gives null.
        return Arrays.stream(values()).filter(t -> t.code.equalsIgnoreCase(code)).findFirst().orElse(null);
    }
}
