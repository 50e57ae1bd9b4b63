package de.daldavik.infocable.modules.connections.event;

/**
 * Bedient den Mechanismus zum benutzerdefinierten Reagieren auf das Deaktivieren des Fensters.
 */
public interface WindowActivationSupport
{

    /**
     * Um Listen auf entsprechende Befehle, wie des verbergen des Fensters zu verstehen.
     *
     * @param l Der Listener dem das Fenster zugeschrieben urd.
     */
    public void addWindowActivationListener(WindowActivationListener l);

    /**
     * Entfernt den Listener.
     *
     * @param l Der Listener dem das Fenster zugeschrieben wurde.
     */
    public void removeWindowActivationListener(WindowActivationListener l);

    /**
     * Um die verbindlichte {@link WindowActivationListener} auszulösen.
     *
     * @param l Der Listener dessen Methode aktiviert wird.
     */
    public void fireHideWindow(WindowActivationListener l);

}
