/*
 * Holds the small icons for the DXF, DWG and DGN reference types, plus a default method that picks
 * one from a reference name.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.res;

import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;

import javax.swing.Icon;

public interface OdaLayerTreeIcons {

	final Icon DXF_ICON = ImgUtil.createIcon(OdaLayerTreeIcons.class.getResource("dxfIcon.svg"), ImgSize.SMALL.getSize());
	final Icon DWG_ICON = ImgUtil.createIcon(OdaLayerTreeIcons.class.getResource("dwgIcon.svg"), ImgSize.SMALL.getSize());
	final Icon DGN_ICON = ImgUtil.createIcon(OdaLayerTreeIcons.class.getResource("dgnIcon.svg"), ImgSize.SMALL.getSize());

	public default Icon getOdaLayerTreeIcon(String referenceName) {
		// Checks use contains, not endsWith, and are case-sensitive, so the first match in the
		// order dxf, dwg, dgn wins. "a.DXF" gives null, and so does any name without one of these
		// parts.
		if (referenceName.contains(".dxf")) {
			return DXF_ICON;

		} else if (referenceName.contains(".dwg")) {
			return DWG_ICON;

		} else if (referenceName.contains(".dgn")) {
			return DGN_ICON;

		} else {
			return null;
		}
	}
}
