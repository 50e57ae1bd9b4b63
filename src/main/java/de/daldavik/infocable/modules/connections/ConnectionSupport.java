package de.daldavik.infocable.modules.connections;

import de.daldavik.core.app.data.DataSupport;
import de.daldavik.infocable.app.data.IfcaData;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.event.TreeSelectionSupport;
import de.daldavik.infocable.modules.connections.event.WindowActivationSupport;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;

import java.awt.Dimension;

import javax.swing.Icon;

/**
 * Unterstützung für die Funktionen der Beschaltung.
 *
 */
public interface ConnectionSupport {

    /**
     * Liefert die Datenbank, die mit der Funktionalität kommuniziert.
     *
     * @return Aktuelle Datenbank.
     */
    IfcaDatabase getDatabase();

    /**
     * Liefert die Unterstützung für die Baumselektion.
     *
     * @return Unterstützung für die Baumselektion.
     */
    TreeSelectionSupport getTreeSelectionSupport();
    /**
     * Liefert die Unterstützung für die Fensteraktivierung.
     *
     * @return Unterstützung für die Fensteraktivierung.
     */
    WindowActivationSupport getWindowActivationSupport();

    /**
     * Liefert die unterstützende aktuelle Zuständigkeit für die Daten des
     * Moduls.
     *
     * @return Datenunterstützung des Moduls.
     */
    DataSupport<IfcaData> getDataSupport();

    /**
     * Stellt die Daten eines Signalweges im Statusbar dar.
     *
     * @param data Information zum Signalweg.
     */
    void signalwegInfo(Object data);
    /**
     * Setzt einen Aktivitätsstate in die StatusBar.
     *
     * @param info Zu bleibender Anzeige.
     */
    void setActiveState(String info);

    /**
     * Aktualisiert den übergebenen InstancePort im Objektbaum.
     *
     * @param port Aktualisierter InstancePort.
     * @return False, wenn der InstancePort im Objektbaum nicht gefunden wird.
     */
    boolean updatePoiInTree(PortInstance port);

    /**
     * Liefert das Icon für den übergebenen Parameter.
     *
     * @param type Typ für den ein Icon benötigt wird.
     * @param buttonDimension Vorgabe für Größe
     * @return Das Icon für den übergebenen Parameter.
     */
    Icon getIcon(Object type, Dimension buttonDimension);

    /**
     * Liefert die Anzeigeoptionen der Beschaltungsansicht.
     *
     * @return Anzeigeoptionen.
     */
    ConnectOptions getPatchOptions();

    /**
     * Liefert, ob die Rechte bestehen, die erforderlich sind, um die
     * Signalwege zu erzeugen.
     *
     * @return Wenn true, bestehen die Rechte.
     */
    boolean canReadWrite();
}
