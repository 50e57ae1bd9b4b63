package de.daldavik.infocable.modules.connections.connect.view;

import de.daldavik.infocable.model.records.SgArt;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a {@link SgArt} by its symbol (DV, TK, EK), the code the signal path names carry.
 */
class SgArtRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 4420188017338924905L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Anything that is not a SgArt, null included, shows as empty text instead of the toString
		// the superclass would show.
		setText(value instanceof SgArt ? ((SgArt) value).getSymbol() : "");
		return component;
	}
}
