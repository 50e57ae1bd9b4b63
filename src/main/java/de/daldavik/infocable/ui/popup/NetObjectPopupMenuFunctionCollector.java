package de.daldavik.infocable.ui.popup;

import de.daldavik.core.ui.popup.menu.PopupMenuFunction;
import de.daldavik.infocable.model.core.NetObject;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Fans one popup request out to every registered NetObjectPopupMenuFunction and concatenates their
 * components in registration order.
 */
public abstract class NetObjectPopupMenuFunctionCollector implements PopupMenuFunction {

	private transient Collection<NetObjectPopupMenuFunction> netObjectPopupMenuFunctions;

	@Override
	public List<Component> getPopupMenuComponents(Component mouseEventComponent, Point mouseEventPoint, Object[] pickedPopupData) {
		final List<Component> popupMenuComponents = new ArrayList<>(2);
		// An empty pick yields no components at all, and no function is asked.
		if (pickedPopupData.length > 0) {
			// Always a one-element array; the element stays null when the first picked object is
			// not a NetObject, so functions still run and must handle a null entry.
			final NetObject[] netObjects = new NetObject[]{null};
			final Object[] additionalInfo = getAdditionalInfo(pickedPopupData);
			if (pickedPopupData[0] instanceof NetObject) {
				netObjects[0] = (NetObject) pickedPopupData[0];
			}
			// Iterates over an array snapshot, so a function may add or remove registrations
			// during the loop without a ConcurrentModificationException.
			for (NetObjectPopupMenuFunction menuFunction : getNetObjectMenuFunctions()) {
				popupMenuComponents.addAll(menuFunction.createPopupMenuComponents(mouseEventComponent, mouseEventPoint, netObjects, additionalInfo));
			}
		}
		return popupMenuComponents;
	}

	/**
	 * Überladbar um ifcaPopupData wie gewünscht zu verarbeiten.
	 *
	 * @param ifcaPopupData Dieses Array enthält alle Objekte, die dem Popup<br />
	 *                      Menü vom Benutzer übergeben wurden. Achtung, falls kein<br />
	 *                      Objekt übergeben wurde (auch null wird als Objekt gesehen)<br />
	 *                      ist die Größe 0 (null)!
	 * @return Alle ab Index 1 übergebenen Objekte des Arrays ifcaPopupData.<br />
	 * Standardmäßig wird das Array von Index 1 (eines weiter) kopiert.
	 */
	protected Object[] getAdditionalInfo(final Object[] ifcaPopupData) {
		if (ifcaPopupData.length > 1) {
			return Arrays.copyOfRange(ifcaPopupData, 1, ifcaPopupData.length);
		}
		return new Object[0];
	}

	public void addNetObjectPopupMenuFunction(final NetObjectPopupMenuFunction netObjectPopupMenuFunction) {
		  // Keeps registrations unique by equals, so the same function never contributes its items
		  // twice.
		  if (!getNetObjectPopupMenuFunctions().contains(netObjectPopupMenuFunction)) {
		      getNetObjectPopupMenuFunctions().add(netObjectPopupMenuFunction);
		  }
	}

	public void removeNetObjectPopupMenuFunction(final NetObjectPopupMenuFunction netObjectPopupMenuFunction) {
		getNetObjectPopupMenuFunctions().remove(netObjectPopupMenuFunction);
	}

	protected NetObjectPopupMenuFunction[] getNetObjectMenuFunctions() {
		final Collection<NetObjectPopupMenuFunction> collection = getNetObjectPopupMenuFunctions();
		return collection.toArray(new NetObjectPopupMenuFunction[collection.size()]);
	}

	/**
	 * Created lazily because the field is transient and may be null after deserialization.
	 */
	private Collection<NetObjectPopupMenuFunction> getNetObjectPopupMenuFunctions() {
		if (Objects.isNull(netObjectPopupMenuFunctions)) {
			netObjectPopupMenuFunctions = new ArrayList<>(2);
		}
		return netObjectPopupMenuFunctions;
	}
}
