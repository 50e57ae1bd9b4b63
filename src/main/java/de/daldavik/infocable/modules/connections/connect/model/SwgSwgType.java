/*
 * Maps the SWG types to fixed integer ids from 0 to 2.
 */
package de.daldavik.infocable.modules.connections.connect.model;

import java.util.Arrays;

/**
 * In SWGS gibt es verschiedene Typen.
 */
public enum SwgSwgType {

    NONE(0),
    HOST(1),
    CHILD(2);


    private int id;

    SwgSwgType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Looks up the constant with the given id; an unknown id such as 5 falls back to NONE instead
     * of failing.
     */
    public static SwgSwgType getValueOf(int id) {
        return Arrays.stream(values()).filter(v -> v.getId() == id).findAny().orElse(NONE);
    }
}
