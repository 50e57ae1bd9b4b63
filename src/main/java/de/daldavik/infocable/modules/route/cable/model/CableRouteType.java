package de.daldavik.infocable.modules.route.cable.model;

/**
 * The constant order matters: code outside this enum may depend on ordinal values.
 */
public enum CableRouteType {

    /**
     * Routet das Kabel von Start bis End durch den Wegegraphen.
     * Es werden keine vorher verlegten Trassen für die Verlegung verwendet.
     */
    NEW,

    /**
     * Das Kabel wird von Start bis End verlegt.
     * Es wird versucht vorher für das Kabel verlegte Trassen zu verwenden.
     * Sind Trassen auf der kürzesten Verbindung nicht vorhanden, werden neue Trassen hierfür im Wegegraphen gesucht.
     */
    BETWEEN,

    /**
     * Alle vorher für das Kabel verlegten Trassen werden auf Verwendbarkeit geprüft.
     * Ggf. werden nicht verwendbare Trassen entfernt.
     */
    ALL,

    /**
     * Von allen vorher verlegten Kabeltrassen des Kabels wird nur die Erste und Letzte verwendet.
     */
    END,

    /**
     * Es wird geschaut, welche vorher verlegten Kabeltrassen am Anfang/Ende des Kabels an Spleisskästen/Patchungen o.Ä. angeschlossen sind.
     * Diese Angeschlossenen Trassen werden als Start und/oder Ziel einer neuen Verlegung verwendet.
     */
    END_CONNECTED;
}
