/*
 * Maps single-character sex codes to constants, accepting 'w' and 'u' as aliases of 'f' and 'x';
 * any other unmatched character yields Unknown, not null.
 */
package de.daldavik.infocable.model.records;

public enum ApSex {
    Female('f'),
    Male('m'),
    Unknown('x');

    private final char symbol;

    ApSex(char symbol) {
        this.symbol = symbol;
    }

    public char getSymbol() {
        return symbol;
    }

    public static ApSex getApSex(char symbol) {
        // Aliases are rewritten before the search, so getApSex('w') returns Female.
        if(symbol=='w') {
            symbol='f';
        } else if(symbol=='u') {
            symbol = 'x';
        }
        for( ApSex apSex : values() ) {
            if(apSex.symbol==symbol) {
                return apSex;
            }
        }
        return Unknown;
    }
}
