/*
 * Draws node cells as the instance's logical name with an On or Off icon for its visibility, and
 * falls back to the default rendering for any other value.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.table;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.geom.app.model.symbol.DXFReferenceNode;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.ReferencesIcon;

import javax.swing.Icon;
import javax.swing.table.DefaultTableCellRenderer;

class DXFReferenceNodeTableCellRenderer extends DefaultTableCellRenderer {
	
	private static final long serialVersionUID = -7219275426416046730L;

	@Override
	protected void setValue(Object value) {
		if (value instanceof DXFReferenceNode) {
			setText(((DXFReferenceNode) value).getInstance().getLogName());
			setIcon(getReferencesIcon(((DXFReferenceNode) value)));
		} else {
			// The renderer reuses one component for all cells, so the icon is cleared first;
			// otherwise a node's icon would remain on the next non-node cell.
			setIcon(null);
			super.setValue(value);
		}
	}

	private Icon getReferencesIcon(DXFReferenceNode dxfReferenceNode) {
	    if (dxfReferenceNode.isVisible()) {
	        // The icon reflects the current state: On for visible, Off for hidden.
	        return ReferencesIcon.getIcon(ReferencesIcon.On, ImgSize.SMALL.getSize());
	    }
	    return ReferencesIcon.getIcon(ReferencesIcon.Off, ImgSize.SMALL.getSize());
	}
}
