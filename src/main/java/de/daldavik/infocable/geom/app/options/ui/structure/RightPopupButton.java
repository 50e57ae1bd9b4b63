/*
 * Button carrying a small right-popup icon, kept out of the focus cycle, whose preferred width
 * always equals its preferred height.
 */
package de.daldavik.infocable.geom.app.options.ui.structure;

import de.daldavik.core.util.ImgUtil;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JButton;

final class RightPopupButton extends JButton {

	static {
		// Textual order puts this block before the icon field's initializer, so the resource
		// location is registered before createIcon looks up the file.
		ImgUtil.addURL(RightPopupButton.class.getResource(""));
	}

	private static final Icon RIGHT_POPUP_ICON = ImgUtil.createIcon("right-popup.svg",
			new Dimension(9, 12));

	private static final long serialVersionUID = 1885289239736101774L;

	RightPopupButton() {
		super(RIGHT_POPUP_ICON);
		setFocusable(false);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension preferredSize = super.getPreferredSize();
		// Makes the button square, using the height the look and feel computes for the icon.
		preferredSize.width = preferredSize.height;
		return preferredSize;
	}

}
