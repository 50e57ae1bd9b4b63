package de.daldavik.infocable.modules.connections.kabelauflegen.model;

/**
 * Rolle eines Ports an einem Ringleitungsverteiler.
 * RLV_NO   hat nichts mit RLV zu tun
 * RLV_IN   ist Eingang
 * RLV_OUT  ist Ausgang
 * RLV_EG   ist weder Eingang noch Ausgang
 */
public enum RinglVert {
    /**
     * Values stand for: no ring distributor, input, output, neither input nor output.
     */
    RLV_NO, RLV_IN, RLV_OUT, RLV_EG;
}
