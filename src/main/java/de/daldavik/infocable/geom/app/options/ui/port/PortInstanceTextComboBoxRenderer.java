package de.daldavik.infocable.geom.app.options.ui.port;

import de.daldavik.infocable.geom.app.options.model.PortInstanceTextType;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows the label of a {@link PortInstanceTextType}; the tooltip repeats it, so labels cut off by
 * the width of the box stay readable.
 */
class PortInstanceTextComboBoxRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = -5146829130531187432L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Anything else, including null for an empty selection, shows as an empty entry with an
		// empty tooltip.
		String text = value instanceof PortInstanceTextType ? value.toString() : "";
		setText(text);
		setToolTipText(text);
		return component;
	}
}
