/*
 * Builds the clipboard section of a popup menu for the first picked net object. It asks PopupUtil
 * for copy-to-clipboard menu items and, if there are any, returns a separator followed by those
 * items, each tagged with a popup priority.
 */
package de.daldavik.infocable.ui.popup;

import de.daldavik.core.ui.popup.menu.PopupMenuFunction;
import de.daldavik.infocable.model.core.NetObject;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class ClipboardNetObjectPopupMenuFunction implements NetObjectPopupMenuFunction {

	@Override
	public List<Component> createPopupMenuComponents(Component mouseEventComponent, Point mouseEventPoint, NetObject[] netObjects, Object... additionalInfo) {
		final List<Component> components = new ArrayList<>(2);
		final List<JMenuItem> jMenuItems = PopupUtil.getClipbordMenuItemNames(getNetObject(netObjects));
		// For a null object or one with no copyable names, an empty list is returned, so no
		// separator appears on its own.
		if (jMenuItems.size() > 0) {
			components.add(createJSeparator());
			IntStream.range(0, jMenuItems.size()).forEach(index -> {
					final JMenuItem jMenuItem = jMenuItems.get(index);
					// Priorities follow list order: with three items they get
					// CLIPBOARD_PRIORITY+1, +2 and +3, while the separator alone holds
					// CLIPBOARD_PRIORITY.
					jMenuItem.putClientProperty(PopupMenuFunction.POPUP_MENU_PRIORITY, IfcaPopupPriority.CLIPBOARD_PRIORITY+index+1);
					components.add(jMenuItem);
				}
			);
		}
		return components;
	}

	private JSeparator createJSeparator() {
		final JSeparator jSeparator = new JSeparator();
		jSeparator.putClientProperty(PopupMenuFunction.POPUP_MENU_PRIORITY, IfcaPopupPriority.CLIPBOARD_PRIORITY);
		return jSeparator;
	}
}
