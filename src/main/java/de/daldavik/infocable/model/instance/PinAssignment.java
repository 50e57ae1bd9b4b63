/*
 * Binds a catalog pin to one port instance, either by copying an existing pin's id, name, location
 * and visibility or by building a visible pin from a bare number. Equality and hashing depend only
 * on the port instance and the pin id, so pin_text and the name never affect them.
 */
package de.daldavik.infocable.model.instance;

import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.Objects;

/**
 * Derivat von Pin, welches einer Instanz zugeordnet ist.
 *
 *
 */
public class PinAssignment extends Pin
{

	private final PortInstance portInstance;

	private String pin_text;

	public PinAssignment(PortInstance portInstance, Pin pin)
	{
		super(pin.getId(), pin.getName(), pin.getLocation(), pin.isVisible());
		this.portInstance = portInstance;
	}

	public PinAssignment(PortInstance portInstance, long pin_nr)
	{
		// A number of 12 gives id 12, name "12", no location and visible set to true.
		super(pin_nr, Long.toString(pin_nr), null, true);
		this.portInstance = portInstance;
	}

	public PortInstance getPortInstance()
	{
		return portInstance;
	}

	public String getPin_text()
	{
		return pin_text;
	}

	public void setPin_text(String pin_text)
	{
		this.pin_text = pin_text;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		// The port instances are compared by reference, not by equals, so two assignments match
		// only when they share the same PortInstance object and id.
		return portInstance == ((PinAssignment) obj).portInstance && getId() == ((PinAssignment) obj).getId();
	}

	@Override
	public int hashCode()
	{
		int hash = 7;
		hash = 89 * hash + Objects.hashCode(this.portInstance);
		hash = 89 * hash + Long.hashCode(getId());
		return hash;
	}

}
