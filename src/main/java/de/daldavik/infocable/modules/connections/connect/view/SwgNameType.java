/*
 * Naming options for the new path of a split, each bound to one radio button with a localized
 * label. The buttons are created once when the enum loads, so every dialog using these constants
 * shares them and their selection.
 */
package de.daldavik.infocable.modules.connections.connect.view;

import de.daldavik.infocable.modules.connections.connect.res.ConnectResourceUtil;

import javax.swing.JRadioButton;

/**
 * Naming options for the new signal path of a split.
 */

public enum SwgNameType {
	AUTOMATIC(new JRadioButton(ConnectResourceUtil.getString("fef2e022-72d1-4dc3-8906-8541249f85f3"))),
	OLD(new JRadioButton(ConnectResourceUtil.getString("6a933685-a04c-48a2-b819-b0ec00da96aa"))),
	OLD_SHARP(new JRadioButton(ConnectResourceUtil.getString("2e170316-61fa-49a7-b837-5b76b4f5b934")));
	
	private final JRadioButton rb;
	
	SwgNameType(JRadioButton rb) {
		this.rb = rb;
	}
	
	public JRadioButton getRadioButton() {
		return rb;
	}
}
