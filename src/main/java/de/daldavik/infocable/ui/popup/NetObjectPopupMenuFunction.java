/*
 * Declares a single-method contract that turns a mouse position and picked net objects into popup
 * menu components, plus a helper that reads the first picked object.
 */
package de.daldavik.infocable.ui.popup;

import de.daldavik.infocable.model.core.NetObject;

import java.awt.Component;
import java.awt.Point;
import java.util.List;
import java.util.Optional;

@FunctionalInterface
public interface NetObjectPopupMenuFunction {

	List<Component> createPopupMenuComponents(Component mouseEventComponent,
			Point mouseEventPoint, NetObject[] netObjects, Object... additionalInfo);

	default NetObject getNetObject(NetObject[] netObjects) {
		// Gives null for a null or empty array, so implementations must handle a missing object.
		return Optional.ofNullable(netObjects).filter(n -> n.length > 0).map(n -> n[0]).orElse(null);
	}
}
