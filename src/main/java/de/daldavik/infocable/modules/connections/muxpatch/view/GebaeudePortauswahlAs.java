package de.daldavik.infocable.modules.connections.muxpatch.view;

import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.connections.gui.util.AutoComboBox;
import de.daldavik.infocable.modules.connections.muxpatch.model.GAuswahl;
import de.daldavik.infocable.modules.connections.patch_as.view.SelectByBuildingAs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Die Klasse GebaeudePortauswahlAs stellt eine Eingabemaske zur Auswahl der zu 
 * verknüpfenden Geräte zur Verfügung.
 *
 */
public class GebaeudePortauswahlAs extends AbstractBuildungPorts implements ActionListener{

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 6097775178536528528L;

    /**
     * AutoComboBox der Geräte für die gewählte Infrastruktur und Geräteklasse.
     */
    private AutoComboBox<Object> cbComp;

    /**
     * UpdateComponentThread-Instanz.
     */
    private Thread updateComponentsThread;

    /**
     * Konstruktor von GebaeudePortauswahlAs.
     * Das GUI mit den Steuerelementen wird durch diesen Konstruktor erzeugt.
     * @param parent Übergabe der Frame unter der die Form erzeugt wird.
     */
    public GebaeudePortauswahlAs(Component parent) {
        // The second argument true selects the auto combo box variant; GebaeudePortauswahl passes
        // false.
        super(parent, true);
    } // Konstruktor GebaeudePortauswahlAs

    /**
     * Erzeugen der cbComp (AutoComboBox) in der createComponentComboBox.
     * @return ComboBox mit den Geräten, die durch die Auswahl der Infrastruktur und
     * der Geräteklasse gefiltert sind.
     */
    @Override
    protected JComboBox<Object> createComponentComboBox() {
        // Starts with an empty list of initial capacity 2; entries are filled in later by
        // SelectByBuildingAs.
        cbComp = new AutoComboBox<>(new ArrayList<>(2));
        // This form itself handles selection events and fills the port table from them.
        cbComp.addActionListener(this);
        cbComp.setDimText(RESOURCE.getString("cc483451-4220-496c-8366-316d4189f108"));
        return cbComp;
    } // Methode createComponentComboBox()

    /**
     * Aufruf der Methode updateComponentsInThread, in der die ComboBox für die 
     * Geräteauswahl bestückt wird.
     */
    @Override
    protected void updateComponents() {
        // Filling the device list runs off the calling thread so the form stays responsive.
        updateComponentsInThread();
    }

    /**
     * Bei Bedarf wird der Wert für die ComboBox 0 initialisiert.
     */
    @Override
    protected void initGAuswahlComp0() {
        // Guards against an empty model, where setSelectedIndex(0) would throw.
        if (cbComp.getModel().getSize() > 0) {
            cbComp.setSelectedIndex(0);
        }
    } // Methode initGAuswahlComp0()

    /**
     * Transferieren des Pläneintrags in das Formular.
     * @param gauswahl Klasse mit Plan-Eintrag.
     * @param settings Bereits gesetzte Einstellungen.
     * @throws InterruptedException Wenn der Thread unterbrochen wurde.
     * @throws SQLException Fehler zur DB-Kommunikation
     */
    @Override
    protected void initGAuswahl(GAuswahl gauswahl, boolean settings[]) throws InterruptedException, SQLException {
        super.initGAuswahl(gauswahl, settings);
        // Stops early if this load was cancelled by a newer one.
        ThreadUtil.checkCurrentThreadIsntInterrupted();

        // Reloads the device list only when the building or floor selection was applied by the
        // super call.
        if (settings[0] || settings[1]) {
            SelectByBuildingAs.updateComponents(this, cbGeb, cbEtg, cbClass, cbComp);
        }

        if (gauswahl.getInstance() != null) {
            // Assumes the auto combo box uses a DefaultComboBoxModel; another model type throws
            // ClassCastException.
            DefaultComboBoxModel<Object> dcm = (DefaultComboBoxModel<Object>) cbComp.getModel();
            for (int i = 0; i < dcm.getSize(); i++) {
                ThreadUtil.checkCurrentThreadIsntInterrupted();
                Object o = dcm.getElementAt(i);
                if (o instanceof Instance) {
                    // Matches by id, not by reference, since the list holds freshly loaded
                    // instances.
                    settings[2] = (((Instance) o).getId() == gauswahl.getInstance().getId());
                    if (settings[2]) {
                        cbComp.setSelectedItem(o);
                        break;
                    }
                }
            }
        }//instanz vorhanden
        // With no matching device, index 0 is selected if the list is not empty.
        if (!settings[2] && cbComp.getModel().getSize() > 0) {
            cbComp.setSelectedIndex(0);
        }

    } // Methode initGAuswahl()

    /**
     * Prüfen, ob ein Gerät ausgewählt wurde. Dann wird dieses in der GAuswahl
     * gespeichert.
     * @return Formulardaten in GAuswahl-Instanz, die hier um die ausgewählte Instance
     * zu erweitern ist.
     */
    @Override
    public GAuswahl getGAuswahl() {
        GAuswahl gauswahl = super.getGAuswahl();
        Object o = cbComp.getSelectedItem();
        if (o instanceof Instance) {
            gauswahl.setInstance((Instance) o);
        }
        return gauswahl;
    } // Methode getGAuswahl()

    /**
     * Änderung der Planung; danach wird die Geräteliste neu bestückt.
     * @throws InterruptedException Wenn der Thread unterbrochen wurde.
     * @throws SQLException Fehler zur DB-Kommunikation
     */
    @Override
    protected void changePlanning() throws InterruptedException, SQLException {
        super.changePlanning();
        // The device list depends on the planning, so it is reloaded after the super change.
        SelectByBuildingAs.updateComponents(this, cbGeb, cbEtg, cbClass, cbComp);
    } // Methode changePlanning()

    /**
     * Unterbricht einen laufenden Aktualisierungs-Thread und startet die
     * Bestückung der Geräteliste in einem neuen Thread.
     */
    private synchronized void updateComponentsInThread() {
        // Waits up to 500 ms for the previous load to stop so two loads do not fill cbComp at
        // once.
        ThreadUtil.interruptThread(updateComponentsThread, 500);
        // synchronized ensures only one thread is ever held in updateComponentsThread.
        updateComponentsThread = new Thread(new UpdateComponentsThread(), "UpdateComponentsThread"); //NOI18N
        updateComponentsThread.start();
    }

    /**
     * Innere Klasse UpdateComponentsThread mit implementierter run-Methode zum
     * Bestücken der ComboBox mit den in der gewählten Infrastruktur verbauten Geräte.
     */
    private class UpdateComponentsThread implements Runnable {
        /**
         * Konstruktor von UpdateComponentsThread.
         */
        public UpdateComponentsThread() {
        }

        /**
         * Bestücken der cbComp mit den in der gewählten Infrastruktur verbauten Geräte.
         */
        @Override
        public void run() {
            try {
                SelectByBuildingAs.updateComponents(GebaeudePortauswahlAs.this, 
                        cbGeb, cbEtg, cbClass, cbComp);
            } catch (SQLException ex) {
                // Database errors are logged and the list stays as far as it was filled.
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            } catch (InterruptedException ex) {
                // silent ...
            }
        }
    }

    /**
     * Aufruf von fillPorttable, um die Ports des ausgewählten 
     * Geräts in der Anzeigetabelle darzustellen.
     * @param e ActionEvent der Geräteauswahl.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = cbComp.getSelectedItem();
        if (o instanceof Instance) {
            // Instances without a catalog object are skipped, and the port table keeps its
            // previous content.
            if (Objects.nonNull(((Instance) o).getCatalogObject())) {
                fillPorttable((Instance) o);
            }
        }
    }

} // class GebaeudePortauswahlAs
