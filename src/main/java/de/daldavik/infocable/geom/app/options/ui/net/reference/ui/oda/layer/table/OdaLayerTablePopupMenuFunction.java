/*
 * Builds the popup menu items for the layer table. For each OdaLayerTablePopupMenuItem value it
 * creates one item whose action sets that value's visibility on the layer wrappers found in the
 * popup data.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.table;

import de.daldavik.core.ui.popup.menu.PopupMenuFunction;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model.DxfRefLayernameWrapper;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.swing.JMenuItem;

class OdaLayerTablePopupMenuFunction implements PopupMenuFunction {

	private final OdaLayerVisibilitySupport odaLayerVisibilitySupport;

	OdaLayerTablePopupMenuFunction(OdaLayerVisibilitySupport odaLayerVisibilitySupport) {
		this.odaLayerVisibilitySupport = odaLayerVisibilitySupport;
	}

	public List<Component> getPopupMenuComponents(Component jPopupComponent, Point mouseEventPoint, Object[] popupData) {

		List<Component> components = new ArrayList<>(2);

		// toArray never returns null, so one item per enum value is added on every call; with no
		// wrappers in popupData the items act on an empty array.
		Optional.ofNullable(getOdaLayerData(popupData)).ifPresent(odaLayerData -> {
			Arrays.stream(OdaLayerTablePopupMenuItem.values()).forEach(odaLayerTablePopupMenuItem -> {
				components.add(createCheckBoxMenuItem(odaLayerTablePopupMenuItem, odaLayerData));
			});
		});

		return components;
	}

	private DxfRefLayernameWrapper[] getOdaLayerData(Object[] popupData) {

		// Keeps only the layer wrappers and drops any other objects in the popup data.
		return Arrays.stream(popupData)
				.filter(DxfRefLayernameWrapper.class::isInstance)
				.map(DxfRefLayernameWrapper.class::cast)
				.toArray(DxfRefLayernameWrapper[]::new);
	}

	private JMenuItem createCheckBoxMenuItem(OdaLayerTablePopupMenuItem odaLayerTablePopupMenuItem, DxfRefLayernameWrapper[] odaLayerData) {

		JMenuItem jMenuItem = odaLayerTablePopupMenuItem.createJMenuItem();

		jMenuItem.addActionListener(evt -> {
			// The enabled state is checked when the item is clicked, not when the menu is built.
			if (odaLayerVisibilitySupport.isEnabled()) {
				odaLayerVisibilitySupport.setLayerVisibility(odaLayerTablePopupMenuItem.getVisibility(), odaLayerData);
			}
		});

		return jMenuItem;
	}
}
