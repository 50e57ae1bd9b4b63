/*
 * Renders table cells that hold network objects or catalog objects. A net object shows its name,
 * and when the constructor flag is set, an instance also gets the small icon of its catalog
 * object's structure. A catalog object shows its structure label with no icon. The tooltip falls
 * back to the rendered text.
 */
package de.daldavik.infocable.modules.connections.kabelauflegen.view;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.util.Optional;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for KabelTables
 */
class KaCableTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -8620317440559797746L;

	private final boolean showInstanceIcon;

	KaCableTableCellRenderer(boolean showInstanceIcon) {
		this.showInstanceIcon = showInstanceIcon;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// The super call applies the selection and focus colours and the default text; the
		// branches below then replace the text for the two known types.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, column);
		if (value instanceof NetObject) {
			NetObject netObject = (NetObject) value;
			setText(netObject.getName());
			if (showInstanceIcon && netObject instanceof Instance) {
				setIcon(IfcaImg.getIcon(((Instance) netObject)
						.getCatalogObject().getStructure(), ImgSize.SMALL));
			}
		} else if (value instanceof CatalogObject) {
			CatalogObject co = (CatalogObject) value;
			setText(co.getStructure().getLabel());
			setIcon(null);
		}
		return this;
	}

	@Override
	public String getToolTipText() {
		// An explicitly set tooltip wins; otherwise null or whitespace-only text gives null, so
		// such cells show no tooltip at all.
		return Optional
				.ofNullable(super.getToolTipText())
				.orElseGet(
						() -> Optional.ofNullable(getText())
								.filter((text) -> text.trim().length() > 0)
								.orElse(null));
	}
}
