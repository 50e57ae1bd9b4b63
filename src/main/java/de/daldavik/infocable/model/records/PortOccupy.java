/*
 * Port occupancy states, each with a database character and a display colour. The colour is also
 * offered as an OdCmColor that is created on first use and then reused. dbFormat renders states as
 * a quoted, comma-separated list for database use.
 */
package de.daldavik.infocable.model.records;

import com.opendesign.td.OdCmColor;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;

import java.awt.Color;
import java.util.Arrays;
import java.util.Objects;

public enum PortOccupy {
    CONN_CONN('j', Color.RED),
    FREE_FREE('n', Color.GRAY),
    FREE_CONN('a', Color.GREEN),
    CONN_FREE('p', Color.MAGENTA);

    private final char symbol;
    private final Color color;
    /**
     * Not final: filled on the first getOdCmColor call and reused for this constant afterwards.
     */
    private OdCmColor odCmColor;

    PortOccupy(char symbol, Color c) {
        this.symbol = symbol;
        this.color = c;
    }

    public char getSymbol() {
        return symbol;
    }

    public OdCmColor getOdCmColor() {
        if(Objects.isNull(odCmColor)) {
            odCmColor = OdCmColorFactory.createOdCmColor(getColor());
        }
        return odCmColor;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Returns null for any character other than 'j', 'n', 'a' and 'p'.
     */
    public static PortOccupy getOccupied(char symbol) {
        PortOccupy occupied = null;
        for(PortOccupy o : PortOccupy.values()) {
            if(o.getSymbol()==symbol) {
                occupied = o;
                break;
            }
        }
        return occupied;
    }

    /**
     * With no arguments or a null array, all four states are listed as "'j','n','a','p'";
     * dbFormat(CONN_CONN, FREE_CONN) gives "'j','a'".
     */
    public static String dbFormat(PortOccupy... portOccupyValues ) {
        if(Objects.isNull(portOccupyValues) || portOccupyValues.length == 0 ) {
            portOccupyValues = PortOccupy.values();
        }
        StringBuilder stringBuilder = new StringBuilder(portOccupyValues.length);
        Arrays.stream(portOccupyValues).forEach(value->{
            // A comma goes only before the second and later entries, so the result has no leading
            // or trailing separator.
            if(stringBuilder.length()>0) {
                stringBuilder.append(",");
            }
            stringBuilder.append("'").append(value.getSymbol()).append("'");
        });
        return stringBuilder.toString();
    }
}
