/*
 * Renders the cells of a tree table whose rows are drawing reference tree nodes, choosing text and
 * icon by comparing the cell's column header label with the labels of OdaLayerTreeTableColumns.
 * The log-name column shows the node's log name. The loaded column shows a wait text while the
 * node is busy, and an icon that is either the wait icon or an on/off icon reflecting the
 * visibility of the node's reference. Other columns get null text and icon.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.tree.renderer;

import de.daldavik.core.ui.pane.BePatient;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.ReferencesIcon;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model.OdaDrawingReferenceTreeNode;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.tree.model.OdaLayerTreeTableColumns;

import java.awt.Component;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class OdaLayerTreeTableCellRenderer extends DefaultTableCellRenderer {

	/**
	 * Both icons are built once when the class loads and reused for every rendered cell.
	 */
	private static final Icon ON_ICON = ReferencesIcon.getIcon(ReferencesIcon.On, ImgSize.SMALL.getSize());

	private static final Icon OFF_ICON = ReferencesIcon.getIcon(ReferencesIcon.Off, ImgSize.SMALL.getSize());

	private static final long serialVersionUID = 2371703467762574146L;

	public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The superclass call applies selection colours and the focus border; its text is then
		// replaced below.
		Component component = super.getTableCellRendererComponent(jTable, value, isSelected, hasFocus, row, column);
		setText(getText(jTable, column, value));
		setIcon(getIcon(jTable, column, value));
		return component;
	}

	private String getText(JTable jTable, int column, Object value) {
		// Columns are told apart by header label, not by index, so the check follows the column
		// wherever it sits; the cast assumes every value in these columns is an
		// OdaDrawingReferenceTreeNode.
		if (Objects.equals(getColumnName(jTable, column), OdaLayerTreeTableColumns.LOG_NAME.getLabel())) {
			return ((OdaDrawingReferenceTreeNode) value).getLog_name();
		}
		else if (Objects.equals(getColumnName(jTable, column), OdaLayerTreeTableColumns.LOADED.getLabel())) {
			// A node that is not busy falls through to null, so the loaded column then shows only
			// its icon.
			if (((OdaDrawingReferenceTreeNode) value).isBusy()) {
				return BePatient.BE_PATIENT;
			}			
		}
		return null;
	}

	private Icon getIcon(JTable jTable, int column, Object value) {
		if (Objects.equals(getColumnName(jTable, column), OdaLayerTreeTableColumns.LOADED.getLabel())) {
			return getOdaReferenceDataNodeIcon(((OdaDrawingReferenceTreeNode) value));
		}
		return null;
	}

	private String getColumnName(JTable jTable, int column) {
		return jTable.getColumnName(column);
	}

	private Icon getOdaReferenceDataNodeIcon(OdaDrawingReferenceTreeNode odaReferenceDataNode) {
		// Busy is checked first, so the wait icon wins over the visibility icon while a load runs.
		if (odaReferenceDataNode.isBusy()) {
			return BePatient.ICON_BE_PATIENT;
		} 
		else if (odaReferenceDataNode.getDxfReference() == null) {
			return null;
		}
		else {
			return getOnOffIcon(odaReferenceDataNode.getDxfReference().isVisible());  
		}
	}

	private Icon getOnOffIcon(boolean on) {
		if(on)
			return ON_ICON;
		else
			return OFF_ICON;
	}



}
