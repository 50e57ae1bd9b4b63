/*
 * Lists the object kinds a naming algorithm can apply to, each with a distinct power of ten, so
 * that AlgGuelt can store any set of kinds as one decimal number with a digit 1 per kind.
 */
package de.daldavik.infocable.model.naming;

public enum AlgGueltType {
    /**
     * Port
     */
    PORT(1),
    /**
     * Instanz
     */
    INSTANCE(10),
    /**
     * Kabel
     */
    CABLE(100),
    /**
     * Draht
     */
    WIRE(1000),
    /**
     * Ader
     */
    CORE(10000),    
    /**
     * Zone
     */
    ZONE(100000),
    /**
     * Nummer
     */
    NUMBER(1000000);
    
    /**
     * The values run from 1 to 1000000; AlgGuelt multiplies the largest by 10, and the result
     * still fits in an int.
     */
    private final int algGuelt;
    
    AlgGueltType(int value) {
        algGuelt = value;
    }

    public int getAlgGuelt() {
        return algGuelt;
    }    
}
