/*
 * Execute action panel with small icons in which pressing Enter anywhere in its focused window
 * triggers the panel's single action.
 */
package de.daldavik.infocable.modules.reports.ui;

import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;

import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * SingleActionPanel zum Starten eines Reports.
 * 
 */
final class ReportStartActionPanel extends SingleActionPanel {

	ReportStartActionPanel() {
		super(ActionType.EXECUTE);
		initReportStartActionPanel();
	}

	private void initReportStartActionPanel() {
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		ActionMap actionMap = getActionMap();
		// The key stroke's string form is the binding name that links the input map entry to the
		// action; WHEN_IN_FOCUSED_WINDOW fires even when another component in the window has
		// focus.
		actionMap.put(enter.toString(), getSingleAction());
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(enter, enter.toString());
	}

	@Override
	protected ImgSize getImgSize() {
		return ImgSize.SMALL;
	}
	
}
