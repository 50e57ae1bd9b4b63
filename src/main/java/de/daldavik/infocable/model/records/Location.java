/*
 * Front and back positions keyed by a character; getOpposite swaps them, and getLocation returns
 * null for unknown characters.
 */
package de.daldavik.infocable.model.records;

public enum Location {
    FRONT('v'),
    BACK('h');

    private final char symbol;

    Location(char symbol) {
        this.symbol = symbol;
    }

    public char getSymbol() {
        return symbol;
    }

    /**
     * Only two constants exist, so anything that is not BACK is FRONT and maps to BACK.
     */
    public Location getOpposite() {
        return this.equals(BACK) ? Location.FRONT : Location.BACK;
    }

    public static Location getLocation(char symbol) {
        Location location = null;
        for(Location l : Location.values()) {
            if(l.getSymbol()==symbol) {
                location = l;
                break;
            }
        }
        return location;
    }
}
