package de.daldavik.infocable.modules.connections.muxpatch.view;

import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.muxpatch.model.GAuswahl;
import de.daldavik.infocable.modules.connections.patch.model.ClassType;
import de.daldavik.infocable.modules.connections.patch.model.InfraStructureListener;
import de.daldavik.infocable.modules.connections.patch.view.ComponentByBuildingHandler;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Die Klasse GebaeudePortauswahl stellt eine Eingabemaske zur Auswahl der zu 
 * verknüpfenden Geräte zur Verfügung.
 * In dieser Version wird ein eigenes AcceptClosePanel im Süden verwendet.
 *
 */
public class GebaeudePortauswahl extends AbstractBuildungPorts {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -1890271493759479125L;

    /**
     * JCompoBox für die Anzeige der Geräteliste.
     */
    private JComboBox<Object> cbComp;

    /**
     * ComponentByBuildingHandler für die ComboBox zur Geräteauswahl. Wird für
     * temporäres Ausschalten verwendet.
     */
    private ActionListener componentByBuildingHandler;

    /**
     * AcceptClosePanel für das eigene Panel in der the South.
     */
    private AcceptClosePanel acceptClosePanel;

    /**
     * Konstruktor von GebaeudePortauswahl.
     * Das GUI mit den Steuerelementen wird durch diesen Konstruktor erzeugt.
     * @param parent Übergabe der Frame unter der die Form erzeugt wird.
     */
    public GebaeudePortauswahl(Component parent) {
        // The second argument false selects the plain combo box variant; GebaeudePortauswahlAs
        // passes true.
        super(parent, false);
    }
    
    /**
     * Erzeugen der ComboBox compComboBox in der createComponentComboBox.
      * @return ComboBox mit den durch die Auswahl gefilterten Geräten.
     */
    @Override
    protected JComboBox<Object> createComponentComboBox() {
        cbComp = new JComboBox<>();

        // The handler asks this form for the selected floor, building, area and class type, so it
        // must be an inner instance bound to this panel.
        InfraStructureHandler isHandler = new InfraStructureHandler();
        componentByBuildingHandler = new ComponentByBuildingHandler(isHandler, cbComp);
        // The listener is kept in a field so initGAuswahl can detach and re-attach exactly this
        // instance.
        cbComp.addActionListener(componentByBuildingHandler);
        // Editable so the user can type into the device box as well as pick from it.
        cbComp.setEditable(true);
        return cbComp;
    }
    
    /**
     * Anders als im Super-Panel wird hier ein eigenes Panel in the South verwendet.
     * Dieses wird erzeugt, wenn es noch nicht erstellt wurde, und dann zurückgegeben.
     * @return AcceptClosePanel-Instanz für the South.
     */
    @Override
    protected JPanel createSouth() {
        // The panel is created once and reused; repeated calls must not add duplicate listeners to
        // the accept action.
        if (Objects.isNull(acceptClosePanel)) {
            acceptClosePanel = new AcceptClosePanel();
            // The single action of the panel is the close action, as set by ActionType.CLOSE in
            // its constructor.
            acceptClosePanel.addSingleActionListener((e) -> {
                doClose();
            });
            acceptClosePanel.getAcceptAction().addActionListener((e) -> {
                doAccept();
            });
        }

        return acceptClosePanel;
    } // Methode createSouth()
    
    /**
     * Zurückgeben der AcceptAction des verwendeten Panels.
     * @return AcceptAction des Panels.
     */
    @Override
    protected AbstractAction getAcceptAction() {
        // Requires createSouth to have run first; before that acceptClosePanel is null and this
        // throws.
        return acceptClosePanel.getAcceptAction();
    } // Methode getAcceptAction()

    /**
     * Zurückgeben der CloseAction des verwendeten Panels.
     * @return CloseAction des Panels.
     */
    @Override
    protected AbstractAction getCloseAction() {
        // Same precondition as getAcceptAction: createSouth must already have built the panel.
        return acceptClosePanel.getSingleAction();
    } // Methode getCloseAction()

    /**
     * Aufruf von enableAccept() vom Super-Panel, um Eingaben zu prüfen. Entsprechend
     * dem Ergebnis wird die AcceptAction ein- oder ausgeschaltet.
     * @return true wenn alle Eingaben korrekt sind, false sonst.
     */
    @Override
    protected boolean enableAccept() {
        boolean enable = super.enableAccept();
        // Keeps the button state in step with the validation result, since the super panel does
        // not know this separate accept action.
        acceptClosePanel.getAcceptAction().setEnabled(enable);
        return enable;
    } // Methode enableAccept()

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
        // Detached while the list is rebuilt so removing and inserting items does not make the
        // handler reload the list or the port table.
        cbComp.removeActionListener(componentByBuildingHandler);
        // Only clears when there is something to clear; an empty box is left untouched.
        if (cbComp.getItemCount() > 0) {
            cbComp.removeAllItems();
        }
        if (Objects.nonNull(gauswahl.getInstance())) {
            // After clearing, count is 0, so the plan's instance becomes the only entry and is
            // selected at index 0.
            int count = cbComp.getItemCount();
            cbComp.insertItemAt(gauswahl.getInstance(), count);
            cbComp.setSelectedIndex(count);
            // Filled directly because the handler is detached and will not react to this
            // selection.
            fillPorttable(gauswahl.getInstance());
        }
        // Re-attached last so later user selections again drive the device list.
        cbComp.addActionListener(componentByBuildingHandler);
    }

    /**
     * Prüfen, ob ein Gerät ausgewählt wurde. Dann wird dieses in der GAuswahl
     * gespeichert.
     * @return Formulardaten in GAuswahl-Instanz als super Methode abgerufen.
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
     * Nichts zu tun.
     */
    @Override
    protected void updateComponents() {
    } // Methode updateComponents()

    /**
     * Nichts zu tun.
     */
    @Override
    protected void initGAuswahlComp0() {
    } // Methode initGAuswahlComp0()

    /**
     * InfrastructureListener mit getInfrastructure, getClassType
     * und fillPortList. Mit dieser Klasse wird der zu nutzende InfrastructureListener
     * der ComponentByBuildingHandler-Instanz bestimmt.
     */
    public class InfraStructureHandler implements InfraStructureListener {

        /**
         * Methode getInfrastructure liefert Floor, Building oder Area. Die zurückgegebene
         * Referenz wird an ComponentByBuildingHandler weiter gereicht.
         * Dabei wird cbEtg.getSelectedItem() abgefragt. Ist das keine Etage, so wird
         * cbGeb.getSelectedItem() aufgerufen.
         * @return Floor, Building, Area oder null
         */
        @Override
        public Object getInfrastructure() {
            // Returns null when neither a floor nor a building or area is selected.
            Object is = null;
            Object obj = cbEtg.getSelectedItem();
            if (obj instanceof Floor) {
                is = (Floor) obj;
            } else {
                // The floor takes precedence; the building box is only consulted when no floor is
                // selected.
                obj = cbGeb.getSelectedItem();
                if ((obj instanceof Building) || (obj instanceof Area)) {
                    is = obj;
                }
            }
            return is;
        } // Methode getInfrastructure()
        
        /**
         * Rückgabe des ausgewählten Klassentyps.
         * @return Der selektierte Klassentyp 
         */
        @Override
        public ClassType getClassType() {
            ClassType classType = null; // null bedeutet ALLE Geräte
            Object obj = cbClass.getSelectedItem();
            // ALLE is sent as null so the handler does not filter by class.
            if (obj instanceof ClassType && !ClassType.ALLE.equals(obj)) {
                classType = (ClassType) obj;
            }

            return classType; // ALLE wird hier als null übermittelt
        } // Methode getClassType()

        @Override
        public void fillPortList() {
            // Anything other than an Instance, such as typed text in the editable box, leaves the
            // port table as it is.
            Object o = cbComp.getSelectedItem();
            if (o instanceof Instance) {
                fillPorttable((Instance) o);
            }
        }

        /**
         * Left empty, so the port table keeps its rows when the device list changes.
         */
        @Override
        public void clearPortList() {
        }

    } // innere Klasse InfraStructureHandler

    /**
     * Diese innere Klasse enthält das AcceptClosePanel einschließlich AcceptAction
     * für das Common Ribbon (SingleActionPanel).
     */
    private static class AcceptClosePanel extends SingleActionPanel {

        private RibbonAction acceptAction;

        private AcceptClosePanel() {
            // The panel's own single action is the close action; accept is added as an extra
            // ribbon action.
            super(ActionType.CLOSE);
        } // Konstruktor

        @Override
        protected Collection<RibbonAction> createRibbonActions() {
            // A mutable ArrayList is returned so the super class can extend the collection.
            return Stream.of(getAcceptAction())
                    .collect(Collectors.toCollection(ArrayList::new));
        }

        private RibbonAction getAcceptAction() {
            // Created lazily because createRibbonActions may call this during the super
            // constructor, before field initialisers have run.
            if (Objects.isNull(acceptAction)) {
                ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
                Icon icon = connSupp.getIcon("GebaeudePortauswahl.AddIcon", getImgSize().getSize());
                acceptAction = new RibbonAction(
                        RESOURCE.getString("cdf8d837-1cb2-4c5f-b4ab-7e90564bbece"),
                        icon, icon,
                        RESOURCE.getString("e3982957-28be-44c1-9e80-f1914d4631e1"));
            }
            return acceptAction;
        } // Methode getAcceptAction()
    } // innere Klasse AcceptClosePanel

}
