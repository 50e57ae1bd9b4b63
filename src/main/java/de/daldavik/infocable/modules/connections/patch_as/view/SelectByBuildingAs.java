/*
 * Swing selection panel with two sides, 0 and 1. Each side has building, floor, class and
 * component combo boxes. The static updateComponents reads the building, floor and class choices,
 * builds a location filter and a class filter, and runs the component query. It turns each row
 * into a display Instance and puts an empty entry first. Reloads run on background threads, and
 * each new thread interrupts the previous one; interruption ends the work without logging.
 * Choosing a component fills that side's port list through patchData. Listeners are detached while
 * models change, so setting a selection in code does not start extra port-list fills.
 */
package de.daldavik.infocable.modules.connections.patch_as.view;

import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceExtendedAttributes;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.gui.util.AutoComboBox;
import de.daldavik.infocable.modules.connections.patch.db.PatchStatements;
import de.daldavik.infocable.modules.connections.patch.model.ClassType;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.view.AbstractIsSelection;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

public class SelectByBuildingAs extends AbstractIsSelection implements ActionListener {

    private static final long serialVersionUID = 2972080259832145186L;

    /**
     * Component boxes indexed by side. The array is created by createComponentComboBox, so that
     * method must run for a side before any other method touches cbComp for it.
     */
    private AutoComboBox<Object>[] cbComp;

    public SelectByBuildingAs(PatchData patchData, boolean allowGebLocking, boolean lockClass) {
        super(patchData, allowGebLocking, lockClass);
    }

    @Override
    protected JComboBox<Object> createComponentComboBox(int seite) {
        // The array is created only on the first call, so the second call fills the other slot of
        // the same array.
        if (cbComp == null) {
            cbComp = new AutoComboBox[2];
        }
        // Each call replaces the box for its side, and the listener routes its selections to
        // actionPerformed.
        cbComp[seite] = new AutoComboBox<>(new ArrayList<>(2));
        cbComp[seite].addActionListener(this);
        cbComp[seite].setDimText(RESOURCE.getString("27eb028b-dfcf-4119-89e9-6cc9e3e6423d"));
        return cbComp[seite];
    }

    /**
     * ComboBoxModel als typisierte Liste zurückgeben
     */
    private List<Object> getDataList(DefaultComboBoxModel<Object> dcm) {
        // Copies the elements in model order; an empty model gives an empty list.
        int n = dcm.getSize();
        List<Object> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(i, dcm.getElementAt(i));
        }
        return list;
    }

    @Override
    protected void clearComponents(int seite) {
        // Only the side's port list is cleared; the combo boxes keep their contents.
        patchData.fireClearPortList(seite);
    }

    @Override
    protected void setComponent(int seite, boolean setModel) throws InterruptedException, SQLException {
        // With setModel, the side's component list is reloaded from the database before the
        // selection is restored below.
        if (setModel) {
            updateComponents(
                    getActionListener(),
                    cbGeb[seite],
                    cbEtg[seite],
                    cbClass[seite],
                    cbComp[seite]);

            // If side 0 is reloaded while both the floor and class locks are on and a specific
            // class is chosen, side 1 gets a copy of side 0's list instead of its own query.
            if (seite == 0 && cboxLockEtg.isSelected() && cboxLockClass.isSelected() && !gauswahl.getClassType().equals(ClassType.ALLE)) {
                copyCompModel();
            }
        }

        if (gauswahl.getInstance() != null) {
            DefaultComboBoxModel<Object> dcm = (DefaultComboBoxModel) cbComp[seite].getModel();

            for (int i = 0; i < dcm.getSize(); i++) {
                ThreadUtil.checkCurrentThreadIsntInterrupted();
                
                Object o = dcm.getElementAt(i);
                // Matching is by id, not identity, so an Instance rebuilt by a reload still
                // matches the preselected one.
                if (o instanceof Instance && ((Instance) o).getId() == gauswahl.getInstance().getId()) {
                    // Listener entfernen => kein Doppelauslösen
                    cbComp[seite].removeActionListener(this);
                    // The previous enabled state is saved and restored around setSelectedItem, so
                    // a disabled box ends up disabled again.
                    boolean enabled = cbComp[seite].isEnabled();
                    if (!enabled) {
                        cbComp[seite].setEnabled(true);
                    }
                    cbComp[seite].setSelectedItem(o);
                    if (!enabled) {
                        cbComp[seite].setEnabled(false);
                    }
                    cbComp[seite].addActionListener(this);
                    // Stops at the first match; if no entry matches, the selection stays as the
                    // model left it.
                    return;
                }
            }
        } else if (cbComp[seite].getModel().getSize() > 0) {
            // With no preselected instance, the first entry is chosen without firing a port-list
            // fill; after a reload that entry is the empty placeholder.
            cbComp[seite].removeActionListener(this);
            cbComp[seite].setSelectedIndex(0);
            cbComp[seite].addActionListener(this);
        }
    }

    @Override
    protected void copyCompModel() {
        // Side 1 takes side 0's entries but reselects the item it had before, with its listener
        // detached so no port fill starts.
        DefaultComboBoxModel<Object> dcm = (DefaultComboBoxModel) cbComp[0].getModel();
        List<Object> list = getDataList(dcm);
        cbComp[1].removeActionListener(this);
        Object o = cbComp[1].getSelectedItem();
        cbComp[1].setDataList(list);
        cbComp[1].setSelectedItem(o);
        cbComp[1].addActionListener(this);
    }

    @Override
    protected void updateComponents() throws InterruptedException, SQLException {
        // Side 0 is reloaded with this panel as its listener before the superclass continues its
        // own update.
        updateComponents(
                this,
                cbGeb[0],
                cbEtg[0],
                cbClass[0],
                cbComp[0]);

        super.updateComponents();
    }

    /**
     * Static and synchronized, so this reload holds the class lock and never runs concurrently
     * across panels. A selected class is expected in cbClass, since its toString is used below.
     */
    public static synchronized void updateComponents(ActionListener actionListner, JComboBox<Object> cbGeb, JComboBox<Object> cbEtg, JComboBox<Object> cbClass,
            AutoComboBox<Object> cbComp) throws InterruptedException, SQLException {

        try {

            // Location filter precedence is floor, then building, then area, then none.
            long cpf_id = 0;
            long geb_id = 0;
            long etg_id = 0;
            Object oSel = cbEtg.getSelectedItem();
            String sql_kt = PatchStatements.getQuery("GEBAEUDE_COMP_KT");

            if (oSel instanceof Floor) {
                etg_id = ((Floor) oSel).getId();
            }

            // Building or area is read only when no floor is chosen. For example, with floor 7
            // selected the filter is built from "ETG_ID" and 7, whatever the building box shows.
            if (etg_id == 0) {
                Object o = cbGeb.getSelectedItem();
                if (o != null) {
                    geb_id = 0;
                    if (o instanceof Building) {
                        geb_id = ((Building) o).getId();
                    } else if (o instanceof Area) {
                        cpf_id = ((Area) o).getId();
                    }
                }
            }

            String sql_id;

            if (etg_id != 0) {
                sql_id = String.format(PatchStatements.getQuery("GEBAEUDE_COMP_ID"), "ETG_ID", etg_id);
            } else if (geb_id != 0) {
                sql_id = String.format(PatchStatements.getQuery("GEBAEUDE_COMP_ID"), "GEB_ID", geb_id);
            } else if (cpf_id != 0) {
                sql_id = String.format(PatchStatements.getQuery("GEBAEUDE_COMP_ID"), "CPF_ID", cpf_id);
            } else {
                // With no location chosen, the literal "1" and the value 1 fill the template in
                // place of an id column.
                sql_id = String.format(PatchStatements.getQuery("GEBAEUDE_COMP_ID"), "1", 1);
            }

            Object o = cbClass.getSelectedItem();
            String cTable = o.toString();

            // For ALLE, every other class name is quoted and comma-joined, e.g. 'A','B'. An empty
            // name skips its entry; a comma is only placed between entries that were written.
            if (ClassType.ALLE.equals(o)) {
                int cc = cbClass.getModel().getSize();
                String items = "";

                for (int i = 0; i < cc; i++) {
                    o = cbClass.getItemAt(i);

                    if (!ClassType.ALLE.equals(o)) {
                        cTable = o.toString();
                        if (cTable.length() > 0) {
                            if (items.length() > 0) {
                                items += ",";
                            }
                            items += "'" + cTable + "'";
                        }

                    }

                }

                // MessageFormat puts the joined list into the template's first placeholder.
                sql_kt = MessageFormat.format(sql_kt, items);

            } else {
                sql_kt = PatchStatements.getQuery("GEBAEUDE_COMP_KT");
                // A single class becomes one quoted name, e.g. 'X'.
                sql_kt = MessageFormat.format(sql_kt, "'" + cTable + "'");
            }

            IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
            // The location filter fills two slots. The lock argument combines both lock status ids
            // into one bit mask with OR.
            String query = String.format(
                    PatchStatements.getQuery("GEBAEUDE_COMP"),
                    sql_id,
                    sql_id,
                    BaseStatus.LOCK_CHECKED_OUT.getIsId() | BaseStatus.LOCK_CONNECTION.getIsId(),
                    sql_kt);

            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(query))) {
                if (rs != null) {
                    ResultSetMetaData rm = rs.getMetaData();
                    // These positions are the defaults when the metadata has no column with the
                    // expected name. The loop below overrides them by case-insensitive name.
                    int index_kti_id = 1;
                    int index_name = 2;
                    int index_beschr = 3;
                    int index_kt_id = 4;

                    List<Object> list = new ArrayList<>(2);

                    int n = rm.getColumnCount();

                    for (int i = 1; i <= n; i++) {
                        if (rm.getColumnName(i).equalsIgnoreCase("KTI_ID")) {
                            index_kti_id = i;
                        } else if (rm.getColumnName(i).equalsIgnoreCase("KTI_NAME")) {
                            index_name = i;
                        } else if (rm.getColumnName(i).equalsIgnoreCase("KTI_BESCHR")) {
                            index_beschr = i;
                        } else if (rm.getColumnName(i).equalsIgnoreCase("KT_ID")) {
                            index_kt_id = i;
                        }
                    }

                    // Placeholder with id 0 and an empty name, added first so the box can show an
                    // empty choice.
                    AutoComboBoxInstance dummy = new AutoComboBoxInstance(0, "", null);

                    list.add(dummy);
                    InstanceFactory instanceFactory = IfcaFactory.getFactory(db, InstanceFactory.class);
                    CatalogObjectMethods m = CatalogObjectMethods.getInstance(db);

                    while (rs.next()) {
                        // Checked per row. An interrupt throws out of the loop before setDataList,
                        // so the box keeps its previous list.
                        ThreadUtil.checkCurrentThreadIsntInterrupted();
                        
                        long kti_id = rs.getLong(index_kti_id);
                        long ktId = rs.getLong(index_kt_id);
                        CatalogObject catalogObject = m.getCatalogObject(ktId);
                        // Each date stays 0 when its column is SQL NULL; wasNull must be read
                        // right after the matching getTimestamp.
                        long dateOfPurchase = 0;
                        long installationDate = 0;
                        long lastMaintenance = 0;
                        Timestamp ts;

                        ts = rs.getTimestamp("KTI_KDATUM");
                        if (!rs.wasNull()) {
                            dateOfPurchase = ts.getTime();
                        }

                        ts = rs.getTimestamp("KTI_INSTALLDATUM");
                        if (!rs.wasNull()) {
                            installationDate = ts.getTime();
                        }

                        ts = rs.getTimestamp("KTI_LETZTE_WART");
                        if (!rs.wasNull()) {
                            lastMaintenance = ts.getTime();
                        }

                        InstanceExtendedAttributes extended = new InstanceExtendedAttributes(rs.getString("KTI_ALIAS"), rs.getString("KTI_INVENTAR"),
                                rs.getString("KTI_SERNO"), rs.getString("KTI_KST"),
                                dateOfPurchase, rs.getString("KTI_GARANT"),
                                installationDate, rs.getString("KTI_WARTZYKL"), lastMaintenance);

                        // The factory builds the full Instance. The wrapper added to the list
                        // copies only its id, name and catalog object, so list entries do not
                        // carry the extended attributes.
                        Instance instance = instanceFactory.createInstance(kti_id, rs.getString(index_name),
                                rs.getString(index_beschr), extended, catalogObject);

                        list.add(new AutoComboBoxInstance(instance));
                    }

                    rs.close();

                    // ActionListener beim Setzen der Liste strikt entfernen/hinzufügen
                    cbComp.removeActionListener(actionListner);
                    cbComp.setDataList(list);
                    cbComp.addActionListener(actionListner);
                }
            }
        } catch (InterruptedException ex) {
            // Interruption nicht loggen!
        }
    }

    @Override
    protected void fillPortList(int seite) {
        // The comp file stays null unless a Building is selected; an area or no choice passes
        // null.
        CompFile cpf = null;

        // The side's list is rebuilt to hold at most the one selected component.
        patchData.getKtiList(seite).clear();

        Object o = cbComp[seite].getSelectedItem();
        if (o instanceof Instance) {
            patchData.getKtiList(seite).add((Instance) o);
        }

        // Comp file and fill event are sent only when a component was added.
        if (patchData.getKtiList(seite).size() > 0) {
            o = cbGeb[seite].getSelectedItem();

            if (o instanceof Building) {
                cpf = ((Building) o).getCompFile();
            }

            patchData.setCompFile(cpf, seite);

            patchData.fireFillPortlist(seite);
        }
    }

    @Override
    protected void connTappered(Boolean isConnTapperd) {
        // Each right-side box is reset to its first entry, and every component is disabled while
        // the connection is tapped and enabled otherwise.
        for (Component comp : rightGebKomp.getComponents()) {
            if (comp instanceof AutoComboBox) {
                if (((AutoComboBox) comp).getModel().getSize() > 0) {
                    ((AutoComboBox) comp).setSelectedIndex(0);
                }
            }

            comp.setEnabled(!isConnTapperd);
        }
    }

    private synchronized void updateComponentsInThread(){
        // Any running full reload is interrupted through ThreadUtil with 500 as the wait argument
        // before the new one starts. The older reload therefore stops at its next interruption
        // check.
        ThreadUtil.interruptThread(updateComponentsThread, 500);
        updateComponentsThread = new Thread(new UpdateComponentsThread(), "UpdateComponentsThread");
        updateComponentsThread.start();
    }
    
    private synchronized void updateComponentsInThread (int seite, JComboBox<Object> cb){
        // Per-side reloads use their own thread field, so they only cancel earlier per-side
        // reloads, not a full reload.
        ThreadUtil.interruptThread(updateComponentsBySideThread, 500);
        updateComponentsBySideThread = new Thread(new UpdateComponents4SideThread (seite, cb), "UpdateComponents4SideThread");
        updateComponentsBySideThread.start();
    }
    
    @Override
    protected void doShow(){
        super.doShow();
        
        // Reloads only when the superclass marks the component state as invalid.
        if (!isValidComponentState){
            updateComponentsInThread();
        }
    }
    
    @Override
    protected void updateComponents(int seite, JComboBox<Object> cb) {
        // The superclass handles the change first; the component list of that side is then
        // reloaded off the event thread.
        super.updateComponents(seite, cb);
        updateComponentsInThread(seite, cb);
    }
    
    /**
     * Latest full-reload thread, replaced only inside the synchronized updateComponentsInThread.
     */
    private Thread updateComponentsThread = null;
    
    private class UpdateComponentsThread implements Runnable {

        @Override
        public void run() {
            try {
                updateComponents();
                // A superseded thread stops here instead of changing the selection; the selection
                // update then runs on the event thread and is waited for.
                ThreadUtil.checkCurrentThreadIsntInterrupted();
                SwingUtilities.invokeAndWait(() -> setSelectedComponent(true));
            } catch (SQLException | InvocationTargetException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            } catch (InterruptedException ex) {
                // Interruption nicht loggen!
            }
        }
    }

    private class UpdateComponents4SideThread implements Runnable {

        int seite;
        JComboBox<Object> cb;
        
        public UpdateComponents4SideThread(int seite, JComboBox<Object> cb) {
            this.seite = seite;
            this.cb = cb;
        }
        
        @Override
        public void run() {
            try {
                
                updateComponents(
                        SelectByBuildingAs.this,
                        cbGeb[seite],
                        cbEtg[seite],
                        cbClass[seite],
                        cbComp[seite]);
         
                // When side 0's floor or class box changed and that lock is on, the matching
                // right-side setter mirrors the change.
                if (cb.equals(cbEtg[0]) && cboxLockEtg.isSelected()) {
                    setEtgRight();
                } else if (cb.equals(cbClass[0]) && cboxLockClass.isSelected()) {
                    setClassRight();
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            } catch (InterruptedException ex) {
                 // Interruption nicht loggen!
            }
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();

        if (o.equals(cbComp[0])) {
            // While the popup is open, browsing entries does not fill ports unless the event
            // carries modifier keys; with the popup closed every selection fills that side.
            if (!cbComp[0].isPopupVisible() || e.getModifiers() > 0) {
                fillPortlistsInThread(0);
            }
        } else if (o.equals(cbComp[1])) {
            if (!cbComp[1].isPopupVisible() || e.getModifiers() > 0) {
                fillPortlistsInThread(1);
            }
        }
    }

    /**
     * Instance whose toString is just the name, so the combo box shows names and the placeholder
     * shows as an empty line.
     */
    public static class AutoComboBoxInstance extends Instance {

        public AutoComboBoxInstance(long id, String name, CatalogObject co) {
            super(id, name, co);
        }

        public AutoComboBoxInstance(Instance instance) {
            super(instance.getId(), instance.getName(), instance.getCatalogObject());
        }

        @Override
        public String toString() {
            return getName();
        }

    }
}
