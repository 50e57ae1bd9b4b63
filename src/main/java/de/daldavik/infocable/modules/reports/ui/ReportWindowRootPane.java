/*
 * Root pane for the report window that uses a DisabledGlassPane as its glass pane and lays out the
 * content pane in a BorderLayout with a 5-pixel horizontal gap and no vertical gap.
 */
package de.daldavik.infocable.modules.reports.ui;

import de.daldavik.core.ui.pane.DisabledGlassPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JRootPane;

/**
 * {@link JRootPane} für das Report-Fenster.
 * 
 */
final class ReportWindowRootPane extends JRootPane {

	@Override
	protected Component createGlassPane() {
		return new DisabledGlassPane();
	}

	@Override
	protected Container createContentPane() {
		Container container = super.createContentPane();
		container.setLayout(new BorderLayout(5, 0));
		return container;
	}
	
}
