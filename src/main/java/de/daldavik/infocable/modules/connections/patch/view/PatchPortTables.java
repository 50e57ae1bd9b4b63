/*
 * Patch-specific pair of port tables, side 0 and side 1, holding PoiPatch entries built from ports
 * by getNewInstance. When the selection on one side changes, valueChanged counts ports, locks the
 * same ports on the other side and then calls initPorts. initPorts filters the selected ports into
 * PatchData and checks that the two racks may be patched together; only then does it fire the
 * list-changed event. A PropertyChangeHandler on PatchData maps each connection-task change onto
 * the inherited handleConnectionTask(boolean, int) overload, and updateModel re-enables the
 * opposite side after a model refresh.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.core.ui.ribbon.RibbonStatusbar;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.connect.model.ConnectionTask;
import de.daldavik.infocable.modules.connections.patch.db.PatchMethods;
import de.daldavik.infocable.modules.connections.patch.model.EnableFlag;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch.model.PoiPatch;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class PatchPortTables extends PoiConnectPortTables<PoiPatch> {

    private static final long serialVersionUID = -4115437261036514269L;

    public PatchPortTables(PatchData patchData, Optional<RibbonStatusbar> statusBar) {
        super(patchData, statusBar, true);
        patchData.addPropertyChangeListener(new PropertyChangeHandler());
    }

    @Override
    protected Icon getStatusIcon() {
        return IfcaImg.getIcon(IconName.PATCH, ImgSize.SMALL);
    }

    @Override
    protected PoiPatch getNewInstance(PortInstance p) {
        return new PoiPatch(p);
    }

    @Override
    protected PoiPatch getNewInstance(PoiConnect pp) {
        return new PoiPatch(pp);
    }

    /**
     * Walks the model of side seite in runs of consecutive rows holding the same port, and each
     * run counts once in cCount. Only the first row of a run is matched against the selection, and
     * it adds to sCount when that port is enabled. For each enabled port, the same port on the
     * other side is deselected there, and it is disabled there if it is selected here. Example:
     * ports A, A, B, null with the B row selected and enabled give cCount 3, sCount 1 and a header
     * ending in "3/1" read as "1/3".
     */
    @Override
    protected void valueChanged(int seite) {
        super.valueChanged(seite);
        TableModel model = table[seite].getModel();
        PoiPatch poiPatch = null;
        // The other side's listener is removed while its selection is edited below, so that
        // removeSelectionInterval does not re-enter valueChanged for that side; it is added back
        // after the loop.
        table[1 - seite].getSelectionModel().removeListSelectionListener(this);
        int cCount = 0;
        int sCount = 0;
        int[] selectedRows = table[seite].getSelectedRows();
        // Holds the ports disabled during this pass; once a port is in here, a later row of the
        // same port on this side cannot enable it again.
        Collection<PoiPatch> disabled = new ArrayList<>(2);
        for (int row = 0; row < model.getRowCount(); row++) {
            boolean isSelected = false;
            boolean isEnabled = true;
            PoiPatch pp = (PoiPatch) model.getValueAt(row, getPortColumn(seite));
            // A null cell always starts a new run and counts as a port, and resetting poiPatch
            // makes the next non-null row start a run too.
            if (pp == null || !pp.equals(poiPatch)) {
                cCount++;
                poiPatch = null;
                if (pp != null) {
                    isEnabled = pp.isEnabled();
                    poiPatch = pp;
                }
                for (int sRow = 0; sRow < selectedRows.length; sRow++) {
                    if (row == table[seite].convertRowIndexToModel(selectedRows[sRow])) {
                        isSelected = true;
                        if (isEnabled) {
                            sCount++;
                        }
                        break;
                    }
                }
                // gleiche Ports auf der Gegenseite abwählen und sperren, wenn sie hier gewählt sind
                if (isEnabled) {
                    TableModel model2 = table[1 - seite].getModel();
                    ListSelectionModel lsm = table[1 - seite].getSelectionModel();
                    for (int row2 = 0; row2 < model2.getRowCount(); row2++) {
                        pp = (PoiPatch) model2.getValueAt(row2, getPortColumn(1 - seite));
                        if (pp != null && pp.equals(poiPatch)) {
                            if (table[1 - seite].isRowSelected(row2)) {
                                // The row is removed from the selection interval before its
                                // port is disabled.
                                lsm.removeSelectionInterval(row2, row2);
                            }
                            // A port stays enabled on the other side only if it is not selected
                            // here and was not disabled earlier in this pass.
                            boolean enable = !isSelected && !disabled.contains(pp);
                            pp.setEnabled(enable);
                            if (!enable) {
                                disabled.add(pp);
                            }
                        }
                    }
                }
            }
        }
        table[1 - seite].getSelectionModel().addListSelectionListener(this);
        String title = RESOURCE.getString("161a6970-fd66-43b0-840c-14bf56e59081") + ": " + sCount + "/" + cCount;
        table[seite].getColumnModel().getColumn(getPortColumn(seite)).setHeaderValue(title);
        revalidate();
        repaint();
        // Runs after the header update, so PatchData receives the new selection of this side.
        initPorts(seite);
    }

    /**
     * When the base class reports a refreshed model for seite, every port on the opposite side is
     * enabled again, which clears the locks set by valueChanged, and this side's cmdSwgInfo
     * command is disabled.
     */
    @Override
    protected boolean updateModel(int seite) throws InterruptedException {
        boolean update = super.updateModel(seite);
        if(update) {
            unlockModel(1 - seite);
            cmdSwgInfo[seite].setEnabled(false);
        }
        return update;
    }

    /**
     * Sets every EnableFlag in the port column of the given side to enabled; cells of other types,
     * null included, are skipped.
     */
    private void unlockModel(int seite){
        DefaultTableModel model = (DefaultTableModel) table[seite].getModel();
        for (int row = 0; row < model.getRowCount(); row++) {
            Object o = model.getValueAt(row, getPortColumn(seite));
            if(o instanceof EnableFlag){
                ((EnableFlag) o).setEnabled(true);
            }
        }
    }

    /**
     * Collects the selected ports of side seite into PatchData. A port is kept when it differs
     * from the last kept one, is enabled and has an occupancy code below 2; on side 0 any code
     * passes once the 1:n check has succeeded. For task T1nExist, check1n on table 0 runs once, on
     * the first selected row. If it fails, the loop ends and an empty list is stored instead.
     */
    @Override
    protected void initPorts(int seite) {
        boolean bContinue = true;
        boolean b1nChecked = false;
        // Cleared on every call, before any of the checks below can stop early.
        patchData.getFreeKKP().clear();
        List<PoiPatch> poiList = new ArrayList<>(2);
        DefaultTableModel model = (DefaultTableModel) table[seite].getModel();
        int[] selectedRows = table[seite].getSelectedRows();
        int row = 0;
        PoiPatch lastPP = null;
//  und Werte ermitteln
        while (bContinue && row < selectedRows.length) {
            if(!b1nChecked && patchData.getConnTask().equals(ConnectionTask.T1nExist)){
                bContinue = check1n(table[0], 2);
                b1nChecked = true;
            }
            if(bContinue) {
                PoiPatch pp = (PoiPatch) model.getValueAt(table[seite].convertRowIndexToModel(selectedRows[row]) , getPortColumn(seite));
                if (pp != null && !pp.equals(lastPP)) {
                    int belegt = pp.getBelegt().getCode();
                    boolean isEnabled = pp.isEnabled();
                    if ((belegt < 2 || (seite == 0 && b1nChecked)) && isEnabled) {
                        lastPP = pp;
                        poiList.add(pp);
                    }
                }
            }
            row++;
        }

        if(bContinue) {
            // The list is stored even when the other side has no selection; only the change event
            // below waits for both sides.
            patchData.setPoiListSelected(poiList, seite);
        }else{
            patchData.setPoiListSelected(new ArrayList<>(2), seite);

        }

        if(bContinue) {
            // Both tables need at least one selected row before the racks are checked.
            bContinue = table[0].getSelectedRowCount() > 0 && table[1].getSelectedRowCount() > 0;
        }

        if(bContinue){
            IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
            PatchMethods pm = PatchMethods.getInstance(db);
            // checkPatchGroup receives the rack ids of side 0 and side 1; a false result shows an
            // error dialog and suppresses the event.
            bContinue = pm.checkPatchGroup(patchData.getKtiRack(0).getId(), patchData.getKtiRack(1).getId());
            if(!bContinue){
                JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this),
                        RESOURCE.getString("4e7be679-8dfb-4a11-b372-89ae36bf7bfe"),
                        RESOURCE.getString("7d418127-e6fc-45ab-b273-f5370d40691d"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }

//  und die Selection-Model aktualisieren
        if(bContinue) {
            patchData.firePoiListChanged(seite);
        }
    }

    /**
     * Chooses the arguments of the inherited two-argument overload from the new task. Both 1:n
     * tasks pass true, and pass 0 where the other branches pass defaultSelectionMode. TnnExist
     * passes true unless the previous task was TnnNew or T11: coming from T1nNew gives true, and
     * coming from TnnNew gives false. Every other task passes false with defaultSelectionMode.
     */
    private void handleConnectionTask(ConnectionTask oldCt, ConnectionTask newCt){
        switch (newCt){
            case T1nNew :
                handleConnectionTask(true, 0);
                break;
            case T1nExist :
                handleConnectionTask(true, 0);
                break;
            case TnnExist:
                handleConnectionTask( !oldCt.equals(ConnectionTask.TnnNew) && !oldCt.equals(ConnectionTask.T11), defaultSelectionMode);
                break;
            default:
                handleConnectionTask(false, defaultSelectionMode);
                break;
        }
    }



    /**
     * Handles only KEY_CONNECTIONTASK, compared without regard to case. An event whose old or new
     * value is not a ConnectionTask, null included, is ignored.
     */
    class PropertyChangeHandler implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String key = evt.getPropertyName();
            if (key != null && key.equalsIgnoreCase("KEY_CONNECTIONTASK")) {
                Object oldValue = evt.getOldValue();
                Object newValue = evt.getNewValue();
                if(newValue instanceof ConnectionTask && oldValue instanceof ConnectionTask){
                    handleConnectionTask((ConnectionTask) oldValue, (ConnectionTask) newValue);
                }
            }
        }
    }

}
