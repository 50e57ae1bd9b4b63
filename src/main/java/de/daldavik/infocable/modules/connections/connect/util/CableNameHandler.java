package de.daldavik.infocable.modules.connections.connect.util;

/**
 *
 * Verwaltung der Kabelnamen für die Verkabelungen von Baugruppen.Je nach Kabeltyp
 * erfolgt eine Systematik in der Namensgebung. Bei mehreren Elementen haben
 * diese gerne gleiche Namen, bei Mehrfachdrähten folgen Suffixe wie "_a",
 * "_b", ...
 *
 *
 */
public class CableNameHandler {

    //Das Liste der Namen (Also Hauptname oder Hauptname_i -> je nach Anzahl der Drähte im Kabel)
    private final String[] cableNames;
    //Der in der Klasse mitgeführte Index, welcher im Nameliste Index übereinstimmt
    private int cableIndex = 0;

    // Für die Namenstiftung ist folgende Strategie gewählt:
    // Kabeltyp		Strategie		Beispiel
    // Mehrfachader		x_a, x_b		A-X1:1_a, A-X1:2_a; A-X1:1_b; A-X1:2_b Sinnvoll bei Kassetten, da diese für jeden Anschluss ggf. mehrere Ein- und Ausgcänge haben
    // Ansonsten		x			A-X1:1 -> A-W23:17

    /**
     * Konstruktor mit der Aufzählung der Namen die im Namelisten Feld
     * @param names Die Aufzählung der Namen wie sie anzulegen sind
     */
    public CableNameHandler(String[] names) {
        // An empty array is rejected at once, so every get method below can index 0 safely.
        if (names.length == 0) { //Darf nicht sein!!
            throw new ArrayIndexOutOfBoundsException(0);
        }
        // The array is kept, not copied, so later changes by the caller show up here.
        this.cableNames = names;
    }

    /**
     * Liefert den Namen den das nächste angelegte Kabel bekommen soll
     * @return Kabelname
     */
    public String getNextName() {
        // The index is reset to 0 before reading whenever index + 1 reaches the length. With a
        // single name, every call returns that name.
        if (this.cableIndex + 1 >= this.cableNames.length) {
            this.cableIndex = 0;
        }
        // Returns the current name, then moves on to the next one.
        return this.cableNames[this.cableIndex++];
    }

    /**
     * Liefert den Namen des Ersten angelegten Kabels
     * @return Erster Kabelname
     */
    public String getFirstName() {
        return this.cableNames[0];
    }

    /**
     * Liefert den Namen des letzten Kabels der Liste
     * @return Letzte Kabelname
     */
    public String getLastName() {
        return this.cableNames[this.cableNames.length - 1];
    }

}
