package de.daldavik.infocable.model.verticalaccess;

import de.daldavik.infocable.model.records.AttributeRecord;

import java.util.Arrays;

/**
 * Direction in which a stair may be used, seen from its lower landing (attribute TREPPE_GERICHTET,
 * column TREPPE.GERICHTET): up only, down only or both ways.
 */
public enum StairDirection implements AttributeRecord {

    UP("GERICHTET_AUF"),
    DOWN("GERICHTET_AB"),
    BOTH("GERICHTET_BEIDE");

    private final String direction;

    StairDirection(String direction) {
        this.direction = direction;
    }

    /**
     * Case-insensitive lookup of the attribute value; null for a null or unknown value.
     */
    public static StairDirection get(String direction) {
        // Matches the stored value, not the constant name: "gerichtet_auf" gives UP, "UP" gives
        // null. equalsIgnoreCase(null) is false, so null input yields null without an exception.
        return Arrays.stream(values()).filter(d -> d.direction.equalsIgnoreCase(direction)).findFirst().orElse(null);
    }

    /**
     * True if the stair leads from its lower to its upper landing.
     */
    public boolean isUp() {
        // BOTH also counts here, so test with isUp() rather than comparing with UP.
        return this == UP || this == BOTH;
    }

    /**
     * True if the stair leads from its upper to its lower landing.
     */
    public boolean isDown() {
        // BOTH also counts here.
        return this == DOWN || this == BOTH;
    }

    @Override
    public String getAttributName() {
        return "TREPPE_GERICHTET";
    }

    @Override
    public String getAttributValue() {
        return direction;
    }
}
