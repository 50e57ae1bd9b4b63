/*
 * Describes a sensor's side of a database object: its catalog object, an assignable BmsDevice, and
 * a collection of channel instances that can be added, removed, cleared or filtered.
 */
package de.daldavik.infocable.model.instance.sensor;

import de.daldavik.infocable.model.catalog.BmsDevice;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.model.instance.ChannelInstance;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;

public interface SensorInstance extends IfcaDatabaseObject {

	public CatalogObject getCatalogObject();
	public BmsDevice getBmsDevice();
	public void setBmsDevice(BmsDevice device);
	
	public void addChannelInstance(ChannelInstance channelInstance);
	public boolean removeChannelInstance(ChannelInstance channelInstance);
	public void removeAllChannelInstances();
	
	/**
	 * Treats a null collection the same as an empty one, so it returns true only when at least one
	 * channel instance is present.
	 */
	public default boolean isChannelsAdded(){
		return Optional.ofNullable(getChannelInstances())
			.filter(channelInstances->!channelInstances.isEmpty())
			.isPresent();
	}
	
	public Collection<ChannelInstance> getChannelInstances();
	public Collection<ChannelInstance> filterChannelInstances(Predicate<ChannelInstance> filter);
	
}
