/*
 * Names the nine anchor positions of a text box plus the object's insertion point, each tied to a
 * fixed databaseIndex from 0 to 9 that differs from its declaration order.
 */
package de.daldavik.infocable.model.text;

import java.util.Arrays;

public enum BasePoint {
    TOP_LEFT(2),
    TOP_MID(3),
    TOP_RIGHT(4),
    MID_LEFT(6),
    CENTER(1),
    MID_RIGHT(5),
    BOTTOM_LEFT(7),
    BOTTOM_MID(8),
    BOTTOM_RIGHT(9),
    OBJECT_INSERTION_POINT(0);
    
    private final int databaseIndex;

    private BasePoint(int databaseIndex) {
        this.databaseIndex = databaseIndex;
    }

    public int getDatabaseIndex() {
        return databaseIndex;
    }
    
    /**
     * Looks up by declaration order, not by databaseIndex: 0 gives TOP_LEFT (databaseIndex 2) and
     * 4 gives CENTER, while a value outside 0 to 9 yields null.
     */
    public static BasePoint getBasePoint(int ordinal){
        return Arrays.stream(BasePoint.values()).filter(value -> value.ordinal() == ordinal).findFirst().orElse(null);
    }
}
