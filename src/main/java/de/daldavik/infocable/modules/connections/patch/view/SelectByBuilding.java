/*
 * Builds and fills one editable component combo box per side (index 0 or 1) and turns its
 * selection into the port list held in PatchData. createComponentComboBox wires each combo box to
 * a ComponentByBuildingHandler, which gets an InfraStructureHandler bound to the same side; that
 * handler reads that side's floor, building or area selection and class filter, and triggers port
 * list refills. setComponent puts the instance from gauswahl into the combo box without firing its
 * listener. fillPortList passes the selected Instance and the building's CompFile to PatchData and
 * fires a fill or a clear. createComponentComboBox must have run for a side before the other
 * methods index cbComp for it.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.connections.patch.model.ClassType;
import de.daldavik.infocable.modules.connections.patch.model.InfraStructureListener;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;

import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JComboBox;

public class SelectByBuilding extends AbstractIsSelection {

    private static final long serialVersionUID = 2972080259832145186L;

    /**
     * One combo box per side, created lazily by createComponentComboBox; the slot for a side stays
     * null until that side is created.
     */
    @SuppressWarnings("unchecked")
    private JComboBox<Object>[] cbComp;

    /**
     * The listener is kept per side so setComponent can detach it and attach the same instance
     * again.
     */
    private ActionListener[] actionListener;

    public SelectByBuilding(PatchData patchData, boolean allowGebLocking, boolean lockClass) {
        super(patchData, allowGebLocking, lockClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected JComboBox<Object> createComponentComboBox(final int seite) {
        // Both two-slot arrays are allocated on the first call only, so seite must be 0 or 1; a
        // later call for the other side fills the remaining slot.
        if (cbComp == null) {
            cbComp = new JComboBox[2];
            actionListener = new ActionListener[2];
        }
        // Calling again for the same side replaces both the combo box and its listener in the
        // arrays.
        cbComp[seite] = new JComboBox<Object>();

        InfraStructureHandler isHandler = new InfraStructureHandler(seite);
        actionListener[seite] = new ComponentByBuildingHandler(isHandler, cbComp[seite]);
        cbComp[seite].addActionListener(actionListener[seite]);
        cbComp[seite].setEditable(true);

        return cbComp[seite];
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void setComponent(final int seite, final boolean setModel)
        throws InterruptedException, SQLException {  

        if (gauswahl.getInstance() != null) {
            // The listener is detached so that clearing the items and selecting the new instance
            // do not reach ComponentByBuildingHandler; it is attached again below.
            cbComp[seite].removeActionListener(actionListener[seite]);
            if (cbComp[seite].getItemCount() > 0) {
                cbComp[seite].removeAllItems();
            }
            // The combo box is always empty here, so count is 0 and the instance is inserted and
            // selected at index 0.
            int count = cbComp[seite].getItemCount();
            cbComp[seite].insertItemAt(gauswahl.getInstance(), count);
            cbComp[seite].setSelectedIndex(count);
            cbComp[seite].addActionListener(actionListener[seite]);
        }

    }

    @Override
    protected void fillPortList(final int seite) {
        CompFile cpf = null;

        // The list is rebuilt on each call and holds at most the one selected Instance; typed text
        // or any other non-Instance selection leaves it empty, which leads to a clear.
        patchData.getKtiList(seite).clear();
        
        Object o = cbComp[seite].getSelectedItem();
        if (o instanceof Instance) {
            patchData.getKtiList(seite).add((Instance)o);
        }

        // With an instance selected, the CompFile comes from the selected Building; if cbGeb holds
        // an Area or nothing, null is passed to setCompFile.
        if (patchData.getKtiList(seite).size() > 0) {
            o = cbGeb[seite].getSelectedItem();
            if (o instanceof Building) {
                cpf = ((Building)o).getCompFile();
            }
            
            patchData.setCompFile(cpf, seite);
            patchData.fireFillPortlist(seite);
        }
        else {
            patchData.fireClearPortList(seite);
        }
    }

    @Override
    protected void connTappered(Boolean isConnTapperd) {
        // Only the side 1 combo box is affected: it is disabled while the flag is true.
        cbComp[1].setEnabled(!isConnTapperd);
    }

    /**
     * Bound to one side; answers the handler's queries from that side's floor, building and class
     * combo boxes and forwards fill and clear requests.
     */
    public class InfraStructureHandler implements InfraStructureListener {

        private int seite;

        public InfraStructureHandler(int seite) {
            this.seite = seite;
        }

        @Override
        public Object getInfrastructure() {
            Object is = null;

            // A Floor selection takes precedence; otherwise a Building or Area from cbGeb is
            // returned, and any other selection gives null.
            Object obj = cbEtg[seite].getSelectedItem();
            if (obj instanceof Floor) {
                is = (Floor)obj;
            }
            else {
                obj = cbGeb[seite].getSelectedItem();
                if (obj instanceof Building || obj instanceof Area) {
                    is = obj;
                }
            }

            return is;
        }

        @Override
        public ClassType getClassType() {
            ClassType classType = null;

            Object obj = cbClass[seite].getSelectedItem();
            // ALLE is reported as null, meaning no class filter.
            if (obj instanceof ClassType && !ClassType.ALLE.equals(obj)) {
                classType = (ClassType)obj;
            }

            return classType;
        }

        @Override
        public void fillPortList() {
            fillPortlistsInThread(seite);
        }

        @Override
        public void clearPortList() {
            patchData.fireClearPortList(seite);
        }
    }


}
