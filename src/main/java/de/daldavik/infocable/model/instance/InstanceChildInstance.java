package de.daldavik.infocable.model.instance;

import de.daldavik.infocable.model.core.NetObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Diese Klasse ist ein Verweis auf ein Kindbauteil einer Bauteilinstallation.
 *
 */

public class InstanceChildInstance {

	/**
	 * Shared and unmodifiable, so callers must not try to add to it.
	 */
	public static final List<InstanceChildInstance> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<>(2));

	private Instance parentInstance = null;
	/**
	 * Holds either an Instance or a SlotInstance. isInstalltion tells which one it is.
	 */
	private NetObject installationNetObject = null;
	private boolean visible = true;

	/**
	 * Erzeugt eine neue Instanz.
	 *
	 * @param parent       Die Bauteilinstallation, in die installiert wird.
	 * @param installation Die Bauteilinstallation, die verbaut werden soll.
	 * @param vis          Ist die Installation sichtbar?
	 */
	public InstanceChildInstance(Instance parent, Instance installation, boolean vis) {
		parentInstance = parent;
		installationNetObject = installation;
		visible = vis;
	}

	public InstanceChildInstance(Instance parent, SlotInstance slotInstance, boolean vis) {
		parentInstance = parent;
		installationNetObject = slotInstance;
		visible = vis;
	}

	public Instance getParent() {
		return parentInstance;
	}

	public void setParent(Instance parent) {
		this.parentInstance = parent;
	}

	public boolean isInstalltion() {
		return installationNetObject instanceof Instance;
	}

	/**
	 * For a slot, this returns whatever the slot currently holds and may be null. If the field is
	 * null, getSlotInstance returns null and this line throws.
	 */
	public Instance getInstallation() {
		if (isInstalltion()) {
			return (Instance) installationNetObject;
		}

		return getSlotInstance().getSlotObject();
	}

	public void setInstallation(Instance installation) {
		this.installationNetObject = installation;
	}

	/**
	 * Returns null when the target is a direct Instance. A null target also ends up here and
	 * returns null.
	 */
	public SlotInstance getSlotInstance() {
		if (isInstalltion()) {
			return null;
		}
		return (SlotInstance) installationNetObject;
	}

	public void setSlotInstance(SlotInstance sli) {
		this.installationNetObject = sli;
	}

	/**
	 * Liefert true, wenn die Bauteilinstallation sichtbar ist, false bei Unsichtbar.
	 *
	 * @return true oder false
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Setzt die Sichtbarkeit der Bauteilinstallation.
	 *
	 * @param visible true, wenn sie sichtbar ist, ansonsten false
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Visibility is left out, so two references that differ only in visibility count as the same
	 * child. Keep this in line with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((installationNetObject == null) ? 0 : installationNetObject.hashCode());
		result = prime * result + ((parentInstance == null) ? 0 : parentInstance.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		InstanceChildInstance other = (InstanceChildInstance) obj;
		if (installationNetObject == null) {
			if (other.installationNetObject != null)
				return false;
		} else if (!installationNetObject.equals(other.installationNetObject))
			return false;
		if (parentInstance == null) {
			if (other.parentInstance != null)
				return false;
		} else if (!parentInstance.equals(other.parentInstance))
			return false;
		return true;
	}

}
