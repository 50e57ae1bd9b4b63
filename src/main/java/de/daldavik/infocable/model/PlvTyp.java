package de.daldavik.infocable.model;

import java.util.Arrays;

/**
 * Represents the choice of planning types.
 * Currently known are: <br>
 * 1. BEZ - reference planning<br>
 * 2. PLV - concrete planning<br>
 *
 */
public enum PlvTyp {
    /**
     * reference planning of a project
     */
    BEZ("BEZ"),
    /**
     * concrete planning of a project
     */
    PLV("PLV");

    private final String sign;

    /**
     * Creates a planning type with the given sign.
     */
    private PlvTyp(String sign) {
        this.sign = sign;
    }

    /**
     * For a passed sign that may be upper or lower case, gets the related enum
     * object. Returns null, if the passed sign is not resolvable to a
     * {@link PlvTyp}.
     */
    public static PlvTyp getPlanningType(String sign) {
        // A null sign throws a NullPointerException; matching is case-insensitive only because the
        // stored signs are upper case.
        return Arrays.stream(PlvTyp.values()).filter(value -> value.getSign().equals(sign.toUpperCase())).findFirst()
                .orElse(null);
    }

    /**
     *
     * @return A string containing one of the valid keys {@link #BEZ} or {@link #PLV}.
     */
    public String getSign() {
        return sign;
    }
}
