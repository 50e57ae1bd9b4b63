/*
 * Models a wire with a WireType and a collection of CoreInstance objects. The collection stays
 * null until the first add, and the query methods treat that state as empty. All status calls are
 * forwarded to a private StatusObjectSupport.
 */
package de.daldavik.infocable.model.instance;

import de.daldavik.infocable.model.catalog.WireType;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.status.StatusObject;
import de.daldavik.infocable.model.status.StatusObjectSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Eine KBT-Leitung verbindet zwei Ports.
 *
 *
 */
public class Wire extends AbstractNetObject implements StatusObject
{

	private WireType wireType;

	private Collection<CoreInstance> coreInstances;

	private final StatusObjectSupport statusObjectSupport = new StatusObjectSupport();

	public Wire(long id, String name, WireType type)
	{
		super(id, name);
		this.wireType = type;
	}

	public WireType getType()
	{
		return wireType;
	}

	public void setType(WireType type)
	{
		this.wireType = type;
	}

	/**
	 * Becomes true with the first add and stays true even after every core instance has been
	 * removed again.
	 */
	public boolean isCoreInstanceAdded()
	{
		return Objects.nonNull(coreInstances);
	}

	public Collection<CoreInstance> getCoreInstances()
	{
		return getCoreInstances(null);
	}

	/**
	 * Before the first add this returns an immutable empty list. Otherwise it returns a fresh
	 * ArrayList of matching entries, so changing the result leaves the wire untouched.
	 */
	public Collection<CoreInstance> getCoreInstances(Predicate<CoreInstance> predicate)
	{

		if (!isCoreInstanceAdded())
		{
			return Collections.emptyList();
		}
		// A null predicate is replaced by one that accepts everything, so getCoreInstances()
		// returns all entries.
		return coreInstances.stream().filter(Optional.ofNullable(predicate).orElse(aei -> true)).collect(Collectors.toCollection(ArrayList::new));
	}

	public void addCoreInstance(CoreInstance coreInstance)
	{
		// A newly created list is empty, so the duplicate check is skipped and the first entry is
		// added directly.
		if (!isCoreInstanceAdded())
		{
			coreInstances = new ArrayList<>(2);
		} else if (coreInstances.contains(coreInstance))
		{
			// Entries already contained according to equals are ignored, which keeps the
			// collection free of duplicates.
			return;
		}
		coreInstances.add(coreInstance);
	}

	public void removeCoreInstance(CoreInstance coreInstance)
	{
		// Before the first add there is nothing to remove, and the collection stays null.
		Optional.ofNullable(coreInstances).ifPresent(co ->
		{
			co.remove(coreInstance);
		});
	}

	public int getCoreInstanceCount()
	{
		// Yields 0 while the collection has not been created.
		return Optional.ofNullable(coreInstances).map(Collection::size).orElse(0);
	}

	@Override
	public void addStatus(Status... status)
	{
		statusObjectSupport.addStatus(status);
	}

	@Override
	public void removeStatus(Status... status)
	{
		statusObjectSupport.removeStatus(status);
	}

	@Override
	public Stream<Status> getStatus()
	{
		return statusObjectSupport.getStatus();
	}

	@Override
	public boolean isPresent()
	{
		return statusObjectSupport.isPresent();
	}

	@Override
	public boolean isset(BaseStatus basisStatus)
	{
		return statusObjectSupport.isset(basisStatus);
	}

	@Override
	public long getUnion()
	{
		return statusObjectSupport.getUnion();
	}

}
