/*
 * Implements SensorInstance on top of an existing Instance, forwarding the id and catalog object
 * to it while keeping its own BmsDevice and channel list. Each change to the channel list, and
 * each read of it, runs while holding that list's lock.
 */
package de.daldavik.infocable.model.instance.sensor;

import de.daldavik.infocable.model.catalog.BmsDevice;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.instance.ChannelInstance;
import de.daldavik.infocable.model.instance.Instance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class SensorInstanceAdapter implements SensorInstance {

	private final Instance instance;
	private BmsDevice bmsDevice;
	private final Collection<ChannelInstance> channelInstances;
	
	public SensorInstanceAdapter(Instance instance) {
		super();
		this.channelInstances = new ArrayList<ChannelInstance>(2);
		// A null instance throws NullPointerException here, so the delegating getters never see
		// null.
		this.instance = Objects.requireNonNull(instance);
	}

	@Override
	public long getId() {
		return instance.getId();
	}

	@Override
	public CatalogObject getCatalogObject() {
		return instance.getCatalogObject();
	}

	@Override
	public BmsDevice getBmsDevice() {
		return bmsDevice;
	}

	@Override
	public void setBmsDevice(BmsDevice bmsDevice) {
		// When the new device is equal to the current one, the current reference stays in place
		// rather than being swapped for the new object.
		if (!Objects.equals(this.bmsDevice, bmsDevice)) {
			this.bmsDevice = bmsDevice;
		}
	}

	@Override
	public void addChannelInstance(ChannelInstance channelInstance) {
		synchronized (channelInstances) {
			// Duplicates by equals are skipped, so a channel instance added through this method
			// appears at most once.
			if (!channelInstances.contains(channelInstance)) {
				channelInstances.add(channelInstance);
			}
		}
	}

	@Override
	public boolean removeChannelInstance(ChannelInstance channelInstance) {
		synchronized (channelInstances) {
			return channelInstances.remove(channelInstance);
		}		
	}

	@Override
	public void removeAllChannelInstances() {
		synchronized (channelInstances) {
			channelInstances.clear();
		}
	}

	@Override
	public Collection<ChannelInstance> getChannelInstances() {
		synchronized (channelInstances) {
			// Returns the backing list itself, not a copy; filterChannelInstances builds a new
			// list under the lock instead.
			return channelInstances;
		}
	}

	@Override
	public Collection<ChannelInstance> filterChannelInstances(Predicate<ChannelInstance> filter) {
		synchronized (channelInstances) {
			return channelInstances.stream().filter(filter).collect(Collectors.toList());
		}
	}

}
