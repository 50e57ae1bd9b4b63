/*
 * Decides whether a row of the disconnect tree table is usable, and styles the row's renderer to
 * match. A row index is turned into a model index, then into a tree node. An enabled DcNode whose
 * net object is a StatusObject is checked through PatchMethods against LOCK_DISCONNECTION and
 * LOCK_CHECKED_OUT, and the result of that check decides the row. Disabled rows get the no-focus
 * border, a greyed icon and a tooltip that lists the matching status names.
 */
package de.daldavik.infocable.modules.connections.disconnect.util;

import de.daldavik.core.ui.image.DisabledIcon;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.StatusObject;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.disconnect.Disconnect;
import de.daldavik.infocable.modules.connections.disconnect.model.DcNode;
import de.daldavik.infocable.modules.connections.disconnect.view.DcTreeTable;
import de.daldavik.infocable.modules.connections.patch.db.PatchMethods;

import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;

public class DcTreeTableUtil {
	
	/** Basisname der ResourceBundles */
	private static final String BASE_NAME = FileUtil.getPackagePath(Disconnect.class.getName()) + "/disconnect";
	/** ResourceBundle */
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);
		
	/**
	 * Liefert den Status für die Zeile im DcTreeTable und gibt true für kein
	 * StatusObject zurück. false, für den Status BaseStatus.LOCK_DISCONNECTION oder
	 * BASE_STATUS.LOCK_CHECKED_OUT (Mitarbeiter)
	 * 
	 * @param treeTable
	 * @param row
	 * @return true, wenn die Zeile aktiv ist
	 */
	public static boolean isRowEnabled(DcTreeTable treeTable, int row) {
		// Rows whose node is not a DcNode, or whose net object carries no status, count as
		// enabled.
		boolean rowEnabled = true;
		DefaultMutableTreeNode treeNode = getTreeNode(treeTable, row);
		if (treeNode instanceof DcNode) {
			DcNode node = (DcNode) treeNode;
			// The assignment takes the node's own flag first. A disabled node stays disabled and
			// skips the database check. For an enabled node, the status check decides the result.
			if (rowEnabled = node.isEnabled()) {
				NetObject netObject = node.getNetObject();					
				if (netObject instanceof StatusObject) {
					rowEnabled = checkDisconnectStatus((StatusObject & NetObject) netObject);		
				}
			}
		}
		return rowEnabled;
	}

	public static void setRendererTooltipAndEnabled(JComponent parent, JLabel label, Icon icon, Border noFocusBorder,
			DcTreeTable treeTable, int row) {
		// tt stays null for enabled rows, so setToolTipText clears any tooltip left on parent by
		// an earlier disabled row.
		String tt = null;
		boolean enabled = isRowEnabled(treeTable, row);
		label.setEnabled(enabled);
		if (!enabled) {
			parent.setBorder(noFocusBorder);		
			label.setDisabledIcon(getDisabledIcon(icon));
			tt =	getStatusTooltip(treeTable, row);			
		}
		parent.setToolTipText(tt);
	}
	
	/**
	 * The bound lets one object be passed as both StatusObject and NetObject. The database is
	 * fetched from the connection module on every call.
	 */
	public static <T extends StatusObject & NetObject> boolean checkDisconnectStatus(T statusObject) {
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		PatchMethods pm = PatchMethods.getInstance(db);
		return pm.checkStatus(statusObject, BaseStatus.LOCK_DISCONNECTION, BaseStatus.LOCK_CHECKED_OUT);
	}
	
	/**
	 * row is a view index; converting it to the model index keeps the lookup right when the table
	 * is sorted or filtered.
	 */
	private static DefaultMutableTreeNode getTreeNode(DcTreeTable treeTable, int row) {
		// get row index
		int modelRowIndex = treeTable.convertRowIndexToModel(row);
		return (DefaultMutableTreeNode) treeTable.getModel().getValueAt(modelRowIndex);
	}
	
	private static String getStatusTooltip(DcTreeTable treeTable, int row) {
		String tt = null;
		DefaultMutableTreeNode treeNode = getTreeNode(treeTable, row);
		if (treeNode instanceof DcNode) {
			DcNode node = (DcNode) treeNode;
			NetObject netObject = node.getNetObject();
			StringBuilder ttb = new StringBuilder();
			if (netObject instanceof StatusObject) {
				StatusObject statusObject = (StatusObject) netObject;
				// Only statuses with either lock base status are listed, separated by <br>; two
				// matching statuses named A and B give "A<br>B".
				statusObject.getStatus().filter(s -> (s.hasBaseStatus(BaseStatus.LOCK_DISCONNECTION) || s.hasBaseStatus(BaseStatus.LOCK_CHECKED_OUT))).forEach(s -> {
					if(ttb.length()>0) {
						ttb.append("<br>");
					}
					ttb.append(s.getName());
				});
			}			
			// If no status matched, tt stays null and no tooltip is shown; otherwise the joined
			// names fill the bundle's format text.
			if (ttb.length() > 0) {
				tt = String.format(RESOURCE.getString("9f2dae4a-8314-448d-b166-b45637a129f9"), ttb.toString());	
			}	
		}
		return tt;
	}

	/**
	 * A null icon gives null, so the label gets no disabled icon.
	 */
	private static Icon getDisabledIcon(Icon icon) {
		if (Objects.nonNull(icon)) {
			return new DisabledIcon(icon);
		}
		return null;
	}
}
