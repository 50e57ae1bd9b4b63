/*
 * Sexes keyed by a character, where each constant is also a predicate over another sex;
 * getSexPartner returns the counterpart.
 */
package de.daldavik.infocable.model.records;

import java.util.function.Predicate;

public enum Sex implements Predicate<Sex> {
    /**
     * MALE accepts FEMALE or HERMAPHRODITE and rejects MALE.
     */
    MALE('m') {
        @Override
        public boolean test( Sex t ) {
            return t==FEMALE  ||  t==HERMAPHRODITE;
        }
    },
    FEMALE('f') {
        @Override
        public boolean test( Sex t ) {
            return t==MALE  ||  t==HERMAPHRODITE;
        }
    },
    /**
     * HERMAPHRODITE uses the default test, which accepts any argument, null included.
     */
    HERMAPHRODITE('h');

    private final char symbol;

    Sex(char symbol) {
        this.symbol = symbol;
    }

    @Override
    public boolean test( Sex t ) {
        return true;
    }

    public char getSymbol() {
        return symbol;
    }

    public static Sex getSex(char symbol) {
        Sex sex = null;
        for(Sex s : Sex.values()) {
            if(s.getSymbol()==symbol) {
                sex = s;
                break;
            }
        }
        return sex;
    }

    /**
     * FEMALE and MALE swap, and HERMAPHRODITE returns itself; a null argument throws
     * NullPointerException from the switch.
     */
    public static Sex getSexPartner(Sex sex) {
        Sex partner = HERMAPHRODITE;
        switch(sex) {
            case FEMALE: partner = MALE; break;
            case MALE: partner = FEMALE; break;
            default: ;
        }
        return partner;
    }
}
