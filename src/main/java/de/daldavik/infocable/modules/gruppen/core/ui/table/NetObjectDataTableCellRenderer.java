/*
 * Renders net objects in group tables according to their pending change state. New or updated
 * objects appear in bold HTML, deleted ones struck through, and all others as the base text. The
 * state comes from the GroupIfcaData given at construction. Values that are not net objects are
 * shown without an icon.
 */
package de.daldavik.infocable.modules.gruppen.core.ui.table;

import de.daldavik.core.app.data.records.DataState;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.gruppen.core.model.GroupIfcaData;
import de.daldavik.infocable.ui.util.IfcaTableCellRenderer;

import javax.swing.Icon;

public class NetObjectDataTableCellRenderer extends IfcaTableCellRenderer {

	private static final long serialVersionUID = 2595957846515084120L;
	private static final String CHANGED_FORMAT = "<html><b>%s</b></html>";
	private static final String DELETED_FORMAT = "<html><strike>%s</strike></html>";

	private final GroupIfcaData netObjectData;

	public NetObjectDataTableCellRenderer(GroupIfcaData groupData) {
		netObjectData = groupData;
	}

	protected GroupIfcaData getNetObjectData() {
		return netObjectData;
	}

	@Override
	protected String getObjectText(Object value) {
		String text = super.getObjectText(value);
		// Example: an updated object whose base text is "A1" becomes "<html><b>A1</b></html>". A
		// value that is not a NetObject keeps its base text unchanged.
		if (value instanceof NetObject) {
			DataState dataState = netObjectData.getDataState((NetObject)value);
			if (dataState == DataState.New || dataState == DataState.Updated) {
				return String.format(CHANGED_FORMAT, text);
			} else if (dataState == DataState.Deleted) {
				return String.format(DELETED_FORMAT, text);
			}
		}
		return text;
	}

	@Override
	protected Icon getObjectIcon(Object value) {
		if (value instanceof NetObject) {
			return super.getObjectIcon(value);
		}
		return null;
	}

}
