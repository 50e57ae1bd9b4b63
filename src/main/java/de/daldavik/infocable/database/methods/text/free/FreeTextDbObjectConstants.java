package de.daldavik.infocable.database.methods.text.free;

/**
 * Fixed attribute values written for every new free text by the factory.
 */
public interface FreeTextDbObjectConstants {
    /**
     * Absetzpunkt für den Freitext
     */
    int TXT_ABSETZPUNKT = 6;
    /**
     * Skalierung immer =1
     */
    double TXT_SKALIERUNG = 1;
    /**
     * Fett oder nicht fett
     */
    int TXT_WEIGHT = 0;
    /**
     * Stored in TXT_FONTTYP of new free texts.
     */
    int TXT_FONT_TYPE = 1;
    /**
     * soll der Freitext angezeigt werden ?
     */
    boolean TXT_ANZEIGEN = true;
    boolean TXT_FREITEXTAN = true;
}
