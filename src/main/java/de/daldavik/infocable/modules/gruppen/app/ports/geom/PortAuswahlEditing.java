/*
 * Defines the editing mode for picking ports in a scene view. A single resource text serves as
 * both of its texts, and its icon is a port image layered with a mouse marker.
 */
package de.daldavik.infocable.modules.gruppen.app.ports.geom;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.geom.app.selection.EditingAdapter;
import de.daldavik.infocable.modules.gruppen.app.ports.res.PortGruppenResourceUtil;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import javax.swing.Icon;

/**
 * Editiervorgang Auswahl von Ports.
 *
 */
class PortAuswahlEditing extends EditingAdapter {
	
	
	/**
	 * The port icon with a mouse icon.
	 */
	private static final Icon SELECT_ICON = IfcaImg.getLayeredIcon(IfcaImg.getIcon("catalog/poi.svg", ImgSize.SMALL), IfcaIconType.MOUSE);
	
	
	private static final String TEXT = PortGruppenResourceUtil.getString("3b7eb992-ab26-4f76-9b87-c7e564c90626");
	
	
	PortAuswahlEditing() {
		// TEXT fills both text arguments of the base class.
		super(TEXT, TEXT, SELECT_ICON);
	}
	
	
	@Override
	public Icon getIcon(ImgSize imgSize) {
		// Rebuilds the layered icon at the requested size, whereas SELECT_ICON is fixed at the
		// small size.
		return IfcaImg.getLayeredIcon(IfcaImg.getIcon("catalog/poi.svg", imgSize), IfcaIconType.MOUSE);
	}
	
}
