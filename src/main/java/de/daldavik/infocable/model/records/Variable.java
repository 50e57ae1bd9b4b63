/*
 * Maps the stored characters 'n' and 'j' to Fixed and Flex.
 */
package de.daldavik.infocable.model.records;

import java.util.Arrays;

public enum Variable {

    Fixed('n'),
    Flex('j');
    private final char symbol;

    private Variable(char symbol) {
        this.symbol = symbol;
    }

    public char getSymbol() {
        return symbol;
    }

    public static Variable getVariable(final char symbol) {
        // Matches exactly, so 'N', or any other character, gives null.
        return Arrays.stream(values()).filter(v -> v.symbol == symbol).findFirst().orElse(null);
    }
}
