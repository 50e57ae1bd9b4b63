/*
 * Table renderer for group instances that adds a read-only marker to the inherited change-state
 * rendering. Net objects the data reports as not editable get a small glasses icon instead of
 * their usual one. All other values fall through to the base renderer, which gives values that are
 * not net objects no icon.
 */
package de.daldavik.infocable.modules.gruppen.core.ui.table.group;

import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.gruppen.core.model.GroupIfcaData;
import de.daldavik.infocable.modules.gruppen.core.ui.table.NetObjectDataTableCellRenderer;

import javax.swing.Icon;

class GroupInstanceTableCellRenderer extends NetObjectDataTableCellRenderer {

	private static final long serialVersionUID = 2595957846515084120L;
	/**
	 * Loaded once when the class initializes and shared by every renderer instance.
	 */
	private static final Icon READ_ONLY_ICON = ImgUtil.createIcon("glasses.svg", ImgSize.SMALL.getSize()); //$NON-NLS-1$

	GroupInstanceTableCellRenderer(GroupIfcaData groupData) {
		super(groupData);
	}

	@Override
	protected Icon getObjectIcon(Object value) {
		if (value instanceof NetObject) {
			if (!getNetObjectData().isEditable((NetObject)value)) {
				return READ_ONLY_ICON;
			}
		}
		return super.getObjectIcon(value);
	}

}
