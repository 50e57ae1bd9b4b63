/*
 * Stored as ordinals: 0 INACTIVE, 1 ACTIVE, 2 HIDDEN. get returns null for any other int, and
 * reordering the constants changes the mapping.
 */
package de.daldavik.infocable.model.records;

import java.util.Arrays;

public enum StructureState {

    INACTIVE,
    ACTIVE,
    HIDDEN;

    public int getStructureState() {
        return this.ordinal();
    }

    public static StructureState get(int state) {
        return Arrays.stream(values()).filter(value->value.ordinal()==state).findFirst().orElse(null);
    }
}
