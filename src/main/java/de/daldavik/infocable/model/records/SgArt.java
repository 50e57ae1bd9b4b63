/*
 * Maps two-letter codes case-insensitively to constants, e.g. "tk" gives TeleCommunication;
 * unknown or null codes return null.
 */
package de.daldavik.infocable.model.records;

public enum SgArt {
    DataProcessing("DV"),
    TeleCommunication("TK"),
    PowerSupply("EK");

    private final String symbol;

    SgArt(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public static SgArt getSgArt(String symbol) {
        for( SgArt sgArt : values() ) {
            if(sgArt.getSymbol().equalsIgnoreCase(symbol)) {
                return sgArt;
            }
        }
        return null;
    }

}
