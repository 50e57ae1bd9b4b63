/*
 * Maps one-letter strings to the two geometry constants.
 */
package de.daldavik.infocable.model.records;

import java.util.Arrays;
import java.util.Objects;

public enum LknGeoTyp {
    QUADER("q"),
    CYLINDER("z");

    private final String symbol;

    LknGeoTyp(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Exact, case-sensitive match through Objects.equals, so null or unknown input returns null
     * rather than throwing.
     */
    public static LknGeoTyp getLknGeoTyp(String symbol) {
        return Arrays.stream(values()).filter(value->Objects.equals(value.symbol, symbol)).findFirst().orElse(null);
    }

}
