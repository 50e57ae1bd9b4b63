package de.daldavik.infocable.modules.connections.options;

import de.daldavik.infocable.model.infrastructure.Warehouse;

/**
 * Prüfen der optionalen Einstellungen für Verknüpfungen und ggf. Anpassen der 
 * Eintraege in den Plaenen.
 */
public interface ConnectOptions {
    /**
     * Prüfen, ob der Baum- oder Buchstabenaufdröseln ausgeführt wird.
     * @return true, wenn das Aufdröseln ausgeführt wird, bei false wird nur ein Buchstabe geliefert.
     */
    public boolean isUnpatchTree();
    
    /**
     * Liefert die Tiefe der Plausibilisierung.
     * @return Wert für die Plausi-Tiefe.
     */
    public int getPlausi();
    
    /**
     * Liefert den Aufschlag auf die angegebene Länge, falls nötig.
     * @return Längenaufschlag in %.
     */
    public double getAufschlag();
    
    /**
     * Entscheidung, ob die notierte PK-Einzellänge im Plan stehen bleiben darf/soll.
     * @return true, Längenangabe bleibt.
     */
    public boolean isStorePK();

    /**
     * Setzt, ob die notierte PK-Einzellänge im Plan stehen bleiben soll.
     * @param storePK true, Längenangabe bleibt.
     */
    public void setStorePK(boolean storePK);
    
    /**
     * Neuvergabe des Kabel-Namens auch bei der Kauf-Konfektion?
     * @return true, wenn neue Namen vergeben werden sollen.
     */
    public boolean isUniqueNameKK();
    
    /**
     * Neuvergabe des Kabel-Namens auch bei Netzwerk-Verknüpfungen?
     * @return true, wenn neue Namen vergeben werden sollen.
     */
    public boolean isUniqueNameSwg();
    
    /**
     * Übernehmen der gewählten Optionen in die Instanzvariablen.
     */
    public void setStateValues();

    /**
     * Liefert das Kalkulationslager.
     * @return Kalkulationslager.
     */
    public Warehouse getWarehouse();

}
