/*
 * Holds the small icons used by the layer table. Interface fields are implicitly public static
 * final, so an implementing class such as the renderer can use them unqualified.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.res;

import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import javax.swing.Icon;

public interface OdaLayerTableIcons {

	final Icon WHITE_DOT_ICON = IfcaImg.getIcon("ui/white_dot", ImgSize.SMALL);
	final Icon BLACK_DOT_ICON = IfcaImg.getIcon("ui/black_dot", ImgSize.SMALL);
	final Icon LAYER_ICON = ImgUtil.createIcon(OdaLayerTableIcons.class.getResource("layerIcon.svg"), ImgSize.SMALL.getSize());
}
