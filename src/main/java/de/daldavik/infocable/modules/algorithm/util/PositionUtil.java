/*
 * Builds the display for algorithm start values in one pass over the map: a short text, an HTML
 * tooltip and a background colour, all set on a new PositionDisplay. The caller's colour is kept
 * only for an empty map. Entries whose value is null are left out of both text and tooltip.
 * Tooltip wording comes from the initialization resource bundle.
 */
package de.daldavik.infocable.modules.algorithm.util;

import de.daldavik.infocable.model.naming.AlgoPosition;
import de.daldavik.infocable.model.naming.PosArt;
import de.daldavik.infocable.model.naming.PositionDisplay;
import de.daldavik.infocable.modules.algorithm.ui.res.InitializationResourceUtil;

import java.awt.Color;
import java.util.LinkedHashMap;

public class PositionUtil {

    // Hintergrundfarben für komplette bzw. fehlende Initialisierung
    public static final Color COLOR_OK = new Color(204, 255, 0);
    /**
     * COLOR_MISSING wins over COLOR_OK no matter where the empty value sits in the map.
     */
    public static final Color COLOR_MISSING = new Color(255, 80, 80);

    /**
     * Privater Konstruktor verhindert die Instanzierung.
     */
    private PositionUtil() {
    }
    /**
     * Generiert Text und ToolTip für die Anzeige der Stellendaten nach der
     * Initialisierung.
     *
     * @param color Hintergrundfarbe, die aktuell ist.
     * @param startValues Startwerte mit den Stellen-Keys und den zugehörigen
     * Werten.
     * @return Mit Text und ToolTip initialisiertes Stellen-Daten-Objekt.
     */
    public static PositionDisplay getPositionDisplay(Color color, LinkedHashMap<AlgoPosition, String> startValues) {
        PositionDisplay positionDisplay = new PositionDisplay();
        StringBuilder sbShort = new StringBuilder();
        StringBuilder sbTooltip
                = new StringBuilder("<html><pre><b>"
                        + InitializationResourceUtil.getString("eb103a13-72c4-4f06-9ca1-e68b1e8286b9")
                        + "</b><br>");
        Color bg = color;
        // Any entry switches to COLOR_OK, even one whose value is null.
        if (startValues.size() > 0) {
            // mindestens einen Wert gefunden --> LGR
            bg = COLOR_OK;
        }
        // LinkedHashMap keeps insertion order, so the positions appear in the order the start
        // values were put.
        for (AlgoPosition ap : startValues.keySet()) {
            String pv = startValues.get(ap);
            if (pv != null) {
                PosArt pk = ap.getPosArt();
                // Both builders grow together, so checking sbShort decides the separator for each
                // of them.
                if (sbShort.length() > 0) {
                    sbShort.append("; ");
                    sbTooltip.append("<br>");
                }
                // For values "5" and "" with shortnames X and Y, the text becomes "X='5'; Y=".
                sbShort.append(pk.getShortname()).append(pv.length() > 0 ? "='" + pv + "'" : "=");
                sbTooltip
                        .append(String.format(InitializationResourceUtil.getString("2f4dff8f-2d9b-402d-9724-9ff65182bcee"),
                                ap.getPosStelle())).append(" : ");
                sbTooltip
                        .append(pk.getName())
                        .append(pv.length() > 0 ? " - '" + pv + "'"
                                        : (" - <i>" + InitializationResourceUtil
                                                        .getString("9c775559-24a1-4c92-b7f4-0f9a36da215b")))
                        .append("</i>");
                // Later entries never reset this colour.
                if (pv.length() == 0) {
                    bg = COLOR_MISSING;
                }
            }
        }
        // If every value was null, the tooltip is null rather than a header-only text.
        if (sbShort.length() > 0) {
            sbTooltip.append("</pre></html>");
            positionDisplay.setTooltip(sbTooltip.toString());
        } else {
            positionDisplay.setTooltip(null);
        }
        positionDisplay.setText(sbShort.toString());
        positionDisplay.setColor(bg);
        
        return positionDisplay;
    }
}
