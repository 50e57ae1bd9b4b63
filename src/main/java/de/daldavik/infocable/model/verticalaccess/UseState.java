package de.daldavik.infocable.model.verticalaccess;

import de.daldavik.infocable.model.records.AttributeRecord;

import java.util.Arrays;

/**
 * Use state of a vertical access or a stair (attribute TREPPE_ZUSTAND, columns ZUSTAND); a barred
 * one must not be used by a route.
 */
public enum UseState implements AttributeRecord {

    /**
     * get() returns null for any other value, which is neither FREE nor BARRED.
     */
    FREE("ZUSTAND_FREI"),
    BARRED("ZUSTAND_GESPERRT");

    private final String state;

    UseState(String state) {
        this.state = state;
    }

    /**
     * Case-insensitive lookup of the attribute value; null for a null or unknown value.
     */
    public static UseState get(String state) {
        // Matches the stored value, not the constant name: "zustand_frei" gives FREE, "FREE" gives
        // null.
        return Arrays.stream(values()).filter(s -> s.state.equalsIgnoreCase(state)).findFirst().orElse(null);
    }

    @Override
    public String getAttributName() {
        return "TREPPE_ZUSTAND";
    }

    @Override
    public String getAttributValue() {
        return state;
    }
}
