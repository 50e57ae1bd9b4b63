/*
 * Maps a usage symbol to its single constant, LineAndCable, and looks it up case-insensitively.
 */
package de.daldavik.infocable.model.records;

import java.util.stream.Stream;

public enum UseType {

    LineAndCable("TR_KA");

    private final String symbol;

    private UseType(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public static UseType getUseType(final String symbol) {
        // Returns null for an unknown or null symbol.
        return Stream.of(values()).filter(t -> t.symbol.equalsIgnoreCase(symbol)).findFirst().orElse(null);
    }

    // test
    public static void main(String[] args) {
        System.err.println(getUseType("KAB"));
        System.err.println(getUseType("tr_Ka"));
    }
}
