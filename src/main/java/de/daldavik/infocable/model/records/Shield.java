/*
 * Maps stored integers to constants; getShield scans values() and returns null for any other int,
 * e.g. 2.
 */
package de.daldavik.infocable.model.records;

/**
 * Definiert mögliche Werte der Schirmung.
 */
public enum Shield {
    SHIELDED(1),
    UNSHIELDED(0),
    UNIMPORTANT(-1);

    private final int value;

    Shield(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static Shield getShield(int value) {
        Shield shield = null;
        for(Shield s : Shield.values()) {
            if(s.getValue()==value) {
                shield = s;
                break;
            }
        }
        return shield;
    }
}
