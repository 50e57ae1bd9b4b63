/*
 * Renders each signal path type in a list as its name, or as empty text when the name is null or
 * the value is something else, with its description as the tooltip.
 */
package de.daldavik.infocable.modules.connections.connect.view;

import de.daldavik.infocable.model.catalog.SignalPathType;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a {@link SignalPathType} by its name; the tooltip gives its description.
 */
class SignalPathTypeRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = -2755190407542950016L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		String text = "";
		// Null clears any tooltip left from an earlier cell, because this single renderer
		// component is reused for every row.
		String toolTipText = null;
		if (value instanceof SignalPathType) {
			SignalPathType signalPathType = (SignalPathType) value;
			text = Objects.toString(signalPathType.getName(), "");
			toolTipText = signalPathType.getDescription();
		}
		setText(text);
		setToolTipText(toolTipText);
		return component;
	}
}
