/*
 * Maps single characters to electrical kinds; getElectrical scans values() and returns the first
 * constant whose symbol matches, or null when none does, e.g. 'p' gives PASSIVE.
 */
package de.daldavik.infocable.model.records;

public enum Electrical {
    NONE('n'),
    ACTIVE('a'),
    PASSIVE('p');

    private final char symbol;

    Electrical(char symbol) {
        this.symbol = symbol;
    }

    public char getSymbol() {
        return symbol;
    }

    public static Electrical getElectrical(char symbol) {
        Electrical electrical = null;
        for(Electrical e : Electrical.values()) {
            if(e.getSymbol()==symbol) {
                electrical = e;
                break;
            }
        }
        return electrical;
    }
}
