/*
 * Fills a single-selection table of signal paths so the user can choose one. An optional second
 * list of entries is added ahead of the others with a different flag. Both setData variants set
 * the title, column header and prompt text, build the rows and enable OK. The table, label and
 * buttons come from AuswahlDialog.
 */
package de.daldavik.infocable.modules.connections.connect.view;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.connect.res.ConnectResourceUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class SignalwegAuswahlDialog extends AuswahlDialog {

	private static final long serialVersionUID = -105504956942051044L;
	public static final String KEY_DISABLED_ICON = "SignalwegAuswahlDialog.DisabledIcon";
	public static final String KEY_ENABLED_ICON = "SignalwegAuswahlDialog.EnabledIcon";
	public static final String KEY_NEW_ICON = "SignalwegAuswahlDialog.NewIcon";

	public SignalwegAuswahlDialog(Component parent) {
		super(parent, KEY_DISABLED_ICON, KEY_ENABLED_ICON);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
	}

	public void setData(List<NetObject> swgList, List<NetObject> swgGreyList, String poiName) {
		// With no greyed entries, the cancel button gets a different resource text and the "new"
		// icon.
		if (swgGreyList.isEmpty()) {
	    	ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
	    	btnCancel.setText(ConnectResourceUtil.getString("ac5f1009-15fe-47df-a74c-17fe58cd3c40"));
	    	btnCancel.setIcon(connSupp.getIcon(KEY_NEW_ICON, ImgSize.SMALL.getSize()));
			
		}
		setTitle(ConnectResourceUtil.getString("736927e4-3095-4f29-8979-1e86efa08d8e"));
		table.getColumnModel().getColumn(0).setHeaderValue(ConnectResourceUtil.getString("816c7e0d-ef93-4968-b38c-b6fcb5dbdf29"));
		// The prompt is a format string that is filled with poiName.
		final String txt = String.format(ConnectResourceUtil.getString("c1b1376e-6ea1-4a4a-834e-9781e85f9441"), poiName);
		label.setText(txt);
		initModel(swgList, swgGreyList);
		enableOK(true);
	}

	public void setData(List<NetObject> swgList) {
		setTitle(ConnectResourceUtil.getString("736927e4-3095-4f29-8979-1e86efa08d8e"));
		table.getColumnModel().getColumn(0).setHeaderValue(ConnectResourceUtil.getString("816c7e0d-ef93-4968-b38c-b6fcb5dbdf29"));
		final String txt = ConnectResourceUtil.getString("fc0db7d3-a22f-4e8d-b54e-56be4edf6e2f");
		label.setText(txt);
		initModel(swgList, null);
		enableOK(true);
	}
	
	// First pass adds the grey entries, second pass the selectable ones
	private void initModel(List<NetObject> swgList, List<NetObject> swgGreyList) {
		List<NetObject> list;
		DefaultTableModel model;
		// Null is treated as an empty grey list.
		list = (swgGreyList == null) ? new ArrayList<>(2) : swgGreyList;
		model = (DefaultTableModel) table.getModel();
		// Rows are appended to the current model, and nothing is cleared here. The flag is false
		// for grey entries and true for selectable ones. For example, 2 grey and 3 selectable
		// entries give 5 rows, and the first two are flagged false.
		for (int i=0; i <2; i++) {
			for(NetObject no: list) {
				Object[] row_p = new Object[1];
				row_p[0] = new NetObjectAuswahl(no, (i>0) ? true: false);
				model.addRow(row_p);
			}
			list = swgList;
		}
		// The selection listener is registered only after the rows exist.
		table.getSelectionModel().addListSelectionListener(this);
	}

	@Override
	public void enableOK(boolean enable) {
		// The argument is ignored, and OK is always enabled.
		super.enableOK(true);
	}
}
