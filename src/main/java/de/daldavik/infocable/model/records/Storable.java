/*
 * Stored as the ordinal, so UNSTORABLE is 0 and STORABLE is 1; reordering the constants changes
 * stored values, and get returns null for other ints.
 */
package de.daldavik.infocable.model.records;

import java.util.Arrays;

public enum Storable {

    UNSTORABLE,
    STORABLE;

    public int getStorable() {
        return this.ordinal();
    }

    public static Storable get(int storable) {
        return Arrays.stream(values()).filter(value->value.ordinal()==storable).findFirst().orElse(null);
    }
}
