/*
 * Turns a checkbox toggle into a boolean for an option setter, then rebuilds the zone text symbols
 * of the shown scene and repaints 2D views.
 */
package de.daldavik.infocable.geom.app.options.ui.net.zone;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.infocable.geom.app.options.util.zone.ZoneTextSymbolControl;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.function.Consumer;

/**
 * Listener, der beim Umschalten einer CheckBox eine Zonen-Option setzt und die Zonentexte aktualisiert
 *
 */
class ZoneOptionItemListener implements ItemListener {

	/**
	 * Receives the new selection state; in this package it is bound to ZoneTextType::setVisible.
	 */
	private final Consumer<Boolean> zoneOption;
	private final JSceneViewPanel<?, ?> netViewPanel;

	ZoneOptionItemListener(Consumer<Boolean> option, JSceneViewPanel<?, ?> view) {
		zoneOption = option;
		netViewPanel = view;
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		// SELECTED maps to true and DESELECTED to false; the option is set before the symbols are
		// rebuilt, so the update reads the new value.
		zoneOption.accept(evt.getStateChange() == ItemEvent.SELECTED);
		// With no scene model loaded, only the option is stored and nothing is refreshed.
		if (netViewPanel.getSceneModel() != null) {
			ZoneTextSymbolControl.getInstance().updateTextSymbols(netViewPanel.getSceneModel().getSceneRoot());
		}
		// Only J2DView panels are repainted here.
		if (netViewPanel instanceof J2DView) {
			netViewPanel.revalidateRepaint();
		}
	}
}
