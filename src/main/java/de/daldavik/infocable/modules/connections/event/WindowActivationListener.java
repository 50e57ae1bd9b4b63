package de.daldavik.infocable.modules.connections.event;

/**
 * Dieser Listener wird dazu benutzt, bevor das Fenster deaktiviert wird, mit einer benutzerdefinierten
 * Option zu reagieren.
 */
public interface WindowActivationListener
{

    /**
     * Wird aufgerufen, wenn das Fenster verborgen werden soll.
     */
    void windowHide();

}
