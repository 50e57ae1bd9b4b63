/*
 * Maps status strings to a fixed set of states, each carrying an AWT color that is converted on
 * demand into an OdCmColor. A lookup by string falls back to the unknown state.
 */
package de.daldavik.infocable.model.records;

import com.opendesign.td.OdCmColor;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;

import java.awt.Color;
import java.util.Arrays;
import java.util.Objects;

public enum Zustand {

    OFFEN("ZUSTAND_OFFEN", Color.RED),
    GESCHLOSSEN("ZUSTAND_GESCHLOSSEN", Color.GREEN),
    UNBEKANNT("ZUSTAND_UNBEKANNT", null);
    private final String wert;
    private final Color color;

    Zustand(String zustand, Color color) {
        this.wert = zustand;
        this.color = color;
    }

    /**
     * Matches case-insensitively against each stored value. A null or unmatched string yields
     * UNBEKANNT, because equalsIgnoreCase returns false for null.
     */
    public static Zustand getZustand(String zustand) {
        return Arrays.stream(Zustand.values())
                .filter(value -> value.wert.equalsIgnoreCase(zustand))
                .findFirst().orElse(Zustand.UNBEKANNT);
    }
    
    private OdCmColor odCmColor;
    /**
     * Converts on the first call and caches the result in the enum constant. For UNBEKANNT, whose
     * color is null, it returns null on every call.
     */
    public OdCmColor getOdCmColor(){
        if(Objects.isNull(odCmColor) && Objects.nonNull(color)){
        odCmColor = OdCmColorFactory.createOdCmColor(color);
        }
        return odCmColor;
    }
    public Color getColor() {
        return color;
    }

    public String getWert() {
        return wert;
    }
}
