package de.daldavik.infocable.oracle.model;

/**
 * Result of an import step; the value is what the stored procedures return to their caller, 0
 * for success and anything else for failure.
 */
public enum ImportStatus {

    /**
     * These values must match what the stored procedures return.
     */
    SUCCESS(0),
    ERROR(1);

    private final int value;

    private ImportStatus(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
