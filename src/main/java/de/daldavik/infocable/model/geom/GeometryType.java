package de.daldavik.infocable.model.geom;

import de.daldavik.infocable.model.records.LknGeoTyp;

import java.util.Arrays;
import java.util.Objects;

/**
 * Enum für die existenten Geometrie-Typen für allgemeine Gerätetypen.
 *
 */
public enum GeometryType {

    GEOMETRY_QUADER("GEOMETRY_QUADER"),
    /**
     * Only this constant overrides getLknGeoTyp; all others map to QUADER.
     */
    GEOMETRY_ZYLINDER("GEOMETRY_ZYLINDER") {

        @Override
        public LknGeoTyp getLknGeoTyp() {
            return LknGeoTyp.CYLINDER;
        }

    },
    GEOMETRY_VARIABEL("GEOMETRY_VARIABEL");

    /**
     * Holds "GEOMETRIE"; it is never compared with the constant symbols in the code shown here.
     */
    public static final String GEOMETRIE = "GEOMETRIE";

    private final String symbol;

    private GeometryType(final String symbol) {
        this.symbol = symbol;
    }

    /**
     * Gibt das Symbol des GeometryType zurück.
     *
     * @return Das Symbol.
     */
    public String getSymbol() {
        return symbol;
    }

    /**
     * Gibt den {@link GeometryType} zurück, dessen {@link GeometryType#symbol}
     * zum Eingabewert passt.
     *
     * @param symbol Das Symbol des GeometryType.
     * @return Der GeometryType.
     */
    public static GeometryType getGeometryType(String symbol) {
        // Exact, case-sensitive match; null or unknown symbols give null, not GEOMETRY_VARIABEL.
        return Arrays.stream(values()).filter(value -> Objects.equals(value.symbol, symbol)).findFirst().orElse(null);
    }

    /**
     * Bestimmt den dem GeometryType entsprechenden {@link LknGeoTyp}. Der
     * Standard ist {@link LknGeoTyp#QUADER}. Dieser Wert wird für
     * GeometryTypes verwendet, welche kein zugeordnetes LknGeoTyp haben.
     *
     * @return Der {@link LknGeoTyp} für diesen GeometryType.
     */
    public LknGeoTyp getLknGeoTyp() {
        return LknGeoTyp.QUADER;
    }

}
