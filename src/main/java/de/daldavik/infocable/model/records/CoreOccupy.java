/*
 * Maps the characters 'j' and 'n' to the wired and free core states.
 */
package de.daldavik.infocable.model.records;

import java.util.Arrays;
import java.util.Objects;

public enum CoreOccupy {

    WIRED('j'),
    FREE('n');

    private  final char symbol;

    CoreOccupy(char sym) {
        symbol = sym;
    }

    public char getSymbol() {
        return this.symbol;
    }

    /**
     * Returns null for any other character; Objects.equals compares the boxed chars by value.
     */
    public static CoreOccupy getOccupied(char symbol) {
        return Arrays.stream(values()).filter(value-> Objects.equals(value.getSymbol(), symbol)).findFirst().orElse(null);
    }

}
