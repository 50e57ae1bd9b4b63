/*
 * Lists fixed dash patterns as float arrays that getDashCode selects by ordinal; the first
 * constant has no pattern and yields null.
 */
package de.daldavik.infocable.model.factory;

/**
 * Stellt standardmäßige Strichtypen zur Verfügung.
 */
public enum DefaultDashes {

    Durchgezogen(null),
    PunktLeer(new float[]{1, 7}),
    StrichLeer1(new float[]{5, 3}),
    StrichLeer2(new float[]{11, 5}),
    StrichLeerPunktLeer(new float[]{7, 3, 1, 3}),
    StrichLeer3(new float[]{3, 5}),
    StrichLeerPunktLeerPunktLeer(new float[]{7, 3, 1, 3, 1, 3}),
    StrichLeer2PunktLeer(new float[]{8, 3, 2, 3});

    private final float[] dashCode;

    private DefaultDashes(float[] dashCode) {
        this.dashCode = dashCode;
    }

    public static float[] getDashCode(int ordinal) {
        // Indexes by declaration order, so getDashCode(2) returns {5, 3}; an out-of-range ordinal
        // throws ArrayIndexOutOfBoundsException, and the array itself is returned, not a copy.
        return values()[ordinal].dashCode;
    }
}
