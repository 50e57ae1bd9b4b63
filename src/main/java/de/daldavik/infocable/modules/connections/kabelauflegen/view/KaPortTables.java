/*
 * Port tables for laying cables onto ports, extending the generic two-sided port tables with PoiKa
 * entries that carry a ring value, looked up before each model refresh. A selection change on
 * either side goes through valueChanged, which drops conflicting ring pairs, updates the column
 * header count and then calls initPorts. initPorts writes that side's selected ports into the
 * shared PatchData and fires a change once both sides have a selection. PatchData property events
 * switch the selection handling for connection tasks and clear the right side when the tapered
 * flag arrives.
 */
package de.daldavik.infocable.modules.connections.kabelauflegen.view;

import de.daldavik.core.ui.ribbon.RibbonStatusbar;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.connect.model.ConnectionTask;
import de.daldavik.infocable.modules.connections.kabelauflegen.Kabelauflegen;
import de.daldavik.infocable.modules.connections.kabelauflegen.db.KaMethods;
import de.daldavik.infocable.modules.connections.kabelauflegen.model.PoiKa;
import de.daldavik.infocable.modules.connections.kabelauflegen.model.RinglVert;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch.view.PoiConnectPortTables;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class KaPortTables extends PoiConnectPortTables<PoiKa> {

	private static final long serialVersionUID = -8384601919225550491L;

	protected static final ResourceBundle LOC_RES = ResourceBundle
			.getBundle(FileUtil.getPackagePath(Kabelauflegen.class.getName())
					+ "/kabelauflegen");

	public KaPortTables(PatchData patchData, Optional<RibbonStatusbar> statusBar) {
		super(patchData, statusBar, false);
		patchData.addPropertyChangeListener(new PropertyChangeHandler());
	}

	@Override
	protected PoiKa getNewInstance(PoiConnect poiConnect) {
		return new PoiKa(poiConnect);
	}

	@Override
	protected PoiKa getNewInstance(PortInstance p) {
		return new PoiKa(p);
	}

	@Override
	protected Icon getStatusIcon() {
		return IfcaImg.getIcon(IconName.KABELAUFLEGEN, ImgSize.SMALL);
	}

	/**
	 * Ports without a parent instance keep whatever ring value they already had; all others get
	 * theirs from KaMethods, using the connection module's database.
	 */
	private void setRinglvert(List<PoiKa> pcList) {
		IfcaDatabase db = ConnectionModule.getInstance()
				.getConnectionSupport().getDatabase();
		KaMethods km = KaMethods.getInstance(db);
		pcList.forEach(pk -> {
			PortInstance poi = pk.getPoi();
			if (poi.getParentInstance() != null) {
				pk.setRing(km.getRinglVert(poi));
			}
		});
	}

	@Override
	protected boolean updateModel(int seite) throws InterruptedException {
		// Rings are set before the base refresh so it works with current values.
		setRinglvert(getPoiList(seite));
		return super.updateModel(seite);
	}

	@Override
	protected void initPorts(int seite) {
		boolean bContinue = true;
		boolean b1nChecked = false;

		patchData.getFreeKKP().clear();

		List<PoiKa> poiList = new ArrayList<>(2);

		DefaultTableModel model = (DefaultTableModel) table[seite].getModel();

		int[] selectedRows = table[seite].getSelectedRows();
		for (int row = 0; bContinue && row < selectedRows.length; row++) {
			// For T1N connections the check runs at most once, on the first selected row, and
			// always against the left table; if it fails, the loop stops and this side gets an
			// empty list.
			if (!b1nChecked && patchData.getConnType().equals(ConnType.T1N)) {
				bContinue = check1n(table[0], getPortColumn(0));
				b1nChecked = true;
			}

			if (bContinue) {
				PoiKa pk = (PoiKa) model
						.getValueAt(table[seite]
								.convertRowIndexToModel(selectedRows[row]),
								getPortColumn(seite));
				if (pk != null) {
					int belegt = pk.getBelegt().getCode();
					// Ports with a code of 2 or more are skipped, except on the left side after a
					// passed T1N check, where any code is accepted; for example, a port with code
					// 3 selected on side 1 is left out.
					if (belegt < 2 // nicht: belegt oder beschaltet
							|| (seite == 0 && b1nChecked)) {
						poiList.add(pk);
					}
				}
			}
		}

		if (bContinue) {
			patchData.setPoiListSelected(poiList, seite);
		} else {
			patchData.setPoiListSelected(new ArrayList<>(2), seite);
		}
		// The change event fires only when both tables have at least one selected row, so a
		// one-sided selection updates PatchData without notifying anyone.
		if (bContinue) {
			bContinue = table[0].getSelectedRowCount() > 0
					&& table[1].getSelectedRowCount() > 0;
		}
		if (bContinue) {
			patchData.firePoiListChanged(seite);
		}
	}

	private void handleConnectionTask(ConnectionTask oldCt,
			ConnectionTask newCt) {
		// Both T1N tasks pass mode 0 in place of defaultSelectionMode; the old task is not
		// consulted.
		switch (newCt) {
		case T1nNew:
			handleConnectionTask(true, 0);
			break;
		case T1nExist:
			handleConnectionTask(true, 0);
			break;
		default:
			handleConnectionTask(true, defaultSelectionMode);
			break;
		}
	}

	@Override
	protected void valueChanged(int seite) {

		super.valueChanged(seite);

		ListSelectionModel lsm = table[seite].getSelectionModel();
		TableModel model = table[seite].getModel();

		int[] selectedThis = table[seite].getSelectedRows();
		int[] selectedOther = table[1 - seite].getSelectedRows();
		PoiKa pk, pk2;
		boolean deselected = false; // für die msg!
		String msg = null;

		// The listener is detached so the deselections below do not re-enter valueChanged; it is
		// reattached after the loop.
		table[seite].getSelectionModel().removeListSelectionListener(this);
		TableModel model2 = table[1 - seite].getModel();
		for (int i = selectedThis.length - 1; i >= 0; i--) {
			int row = table[seite].convertRowIndexToModel(selectedThis[i]);
			pk = (PoiKa) model.getValueAt(row, getPortColumn(seite));

			// A row whose ring is RLV_IN or RLV_OUT conflicts with each selected row on the other
			// side that has the same ring. That other port leaves the other side's selected list,
			// this row is deselected, and a message is chosen by ring.
			if (pk.getRing().equals(RinglVert.RLV_IN)
					|| pk.getRing().equals(RinglVert.RLV_OUT)) {
				for (int j = 0; j < selectedOther.length; j++) {
					pk2 = (PoiKa) model2
							.getValueAt(table[1 - seite]
									.convertRowIndexToModel(selectedOther[j]),
									1);
					if (pk.getRing().equals(pk2.getRing())) {

						if (pk.getRing().equals(RinglVert.RLV_IN)) {
							msg = LOC_RES
									.getString("f771e30e-df26-4967-90cc-b605c37d4f11");
						} else if (pk.getRing().equals(RinglVert.RLV_OUT)) {
							msg = LOC_RES
									.getString("8ad39927-d3c5-4701-bca3-3ee6656464b6");
						}

						patchData.getPoiListSelected(1 - seite).remove(pk2);

						lsm.removeSelectionInterval(selectedThis[i], selectedThis[i]);
						deselected = true;
					}
				}
			}
		}
		table[seite].getSelectionModel().addListSelectionListener(this);

		// The header shows selected rows over the model's row count; for example, 3 selected of 12
		// rows gives ": 3/12" after the label.
		int selected = 0;
		if (table[seite].getRowCount() > 0) {
			selected = table[seite].getSelectedRows().length;
		}
		String title = LOC_RES.getString("f30324ec-0a61-4e37-af58-97ea8e693da3")
				+ ": " + selected + "/" + model.getRowCount();
		table[seite].getColumnModel().getColumn(getPortColumn(seite))
				.setHeaderValue(title);

		// The error dialog appears only when a conflict actually removed a row.
		if (deselected && msg != null) {
			JOptionPane.showMessageDialog(
					SwingUtilities.getWindowAncestor(this), msg, LOC_RES
							.getString("7dd05ecc-46f3-4a30-93f4-ed5aa6fbf4d7"),
					JOptionPane.ERROR_MESSAGE);
		}

		revalidate();
		repaint();

		// initPorts runs last, so PatchData receives the selection after conflicting rows were
		// removed.
		initPorts(seite);
	}

	class PropertyChangeHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			String key = evt.getPropertyName();
			// The task key is compared ignoring case, the tapered key exactly; both old and new
			// values must be ConnectionTask before the switch happens.
			if (key.equalsIgnoreCase("KEY_CONNECTIONTASK")) {
				Object oldValue = evt.getOldValue();
				Object newValue = evt.getNewValue();
				if (newValue instanceof ConnectionTask
						&& oldValue instanceof ConnectionTask) {
					handleConnectionTask((ConnectionTask) oldValue,
							(ConnectionTask) newValue);
				}
			} else if (key.equals("KEY_CONNTAPERED")) {
				// A non-null tapered value must be a Boolean. The right table is cleared in every
				// such case, and its rack button is disabled while the value is true.
				if (evt.getNewValue() != null) {
					clearModel(table[1]);
					btnRightRack.setEnabled(!((Boolean) evt.getNewValue())
							.booleanValue());
				}
			}
		}
	}
}
