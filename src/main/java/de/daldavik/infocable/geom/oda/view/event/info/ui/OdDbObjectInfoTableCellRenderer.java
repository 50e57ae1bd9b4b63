/*
 * Renders non-tree table cells, replacing any value that is not a String with the plugin support's
 * short name for that value.
 */
package de.daldavik.infocable.geom.oda.view.event.info.ui;

import de.daldavik.infocable.geom.oda.view.event.info.plugins.AbstractOdaInformationPluginSupport;

import java.io.Serial;
import java.util.Objects;

import javax.swing.table.DefaultTableCellRenderer;

class OdDbObjectInfoTableCellRenderer extends DefaultTableCellRenderer {
	@Serial
	private static final long serialVersionUID = 6555151706312743960L;
	
	private final AbstractOdaInformationPluginSupport odaInformationPluginSupport;

	OdDbObjectInfoTableCellRenderer(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
		this.odaInformationPluginSupport = Objects.requireNonNull(odaInformationPluginSupport);
	}

	@Override
	protected void setValue(Object value) {
		// Strings pass through unchanged. A null value goes to the default renderer, which then
		// shows no text.
		if (Objects.nonNull(value) && !(value instanceof String)) {
			value = odaInformationPluginSupport.getShortName(value);
		}
		super.setValue(value);
	}
}
