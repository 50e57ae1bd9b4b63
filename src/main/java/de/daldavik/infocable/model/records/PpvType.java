/*
 * Maps single characters to the Cable, Wire, Virtual and WLAN kinds; getPpvType returns the first
 * match or null, e.g. 'w' gives WLAN.
 */
package de.daldavik.infocable.model.records;

public enum PpvType {
    Cable('k'),
    Wire('l'),
    Virtual('v'),
    WLAN('w');

    private final char symbol;

    PpvType(char symbol) {
        this.symbol = symbol;
    }

    public char getSymbol() {
        return symbol;
    }

    public static PpvType getPpvType(char symbol) {
        for( PpvType ppvType : values() ) {
            if(ppvType.getSymbol()==symbol) {
                return ppvType;
            }
        }
        return null;
    }
}
