/*
 * Keeps one ChannelInstance per SensorChannel in an insertion-ordered map that every access locks.
 * createChannelInstance looks an instance up first, and only when none exists does it build one,
 * attach it to its SensorInstance and register it, so repeated calls for the same channel return
 * the same object.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.cafm.physics.units.PhysicalUnit;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.SensorChannel;
import de.daldavik.infocable.model.instance.ChannelInstance;
import de.daldavik.infocable.model.instance.sensor.SensorInstance;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class ChannelInstanceFactory extends IfcaFactory {

    /**
     * Keyed by the channel that ChannelInstance.getSensorChannel() returns; each access
     * synchronizes on this map.
     */
    private final Map<SensorChannel, ChannelInstance> channelInstances;

    public ChannelInstanceFactory(IfcaDatabase database) {
        super(database);
        this.channelInstances = new LinkedHashMap<>(2);
    }

    @Override
    protected void clear() {
        synchronized (channelInstances) {
            channelInstances.clear();
        }
    }

    public ChannelInstance getChannelInstance(SensorChannel sensorChannel) {
        synchronized (channelInstances) {
            return channelInstances.get(sensorChannel);
        }        
    }

    public ChannelInstance createChannelInstance(SensorChannel sensorChannel, String description, double minAlarmThreshold, double maxAlarmThreshold, PhysicalUnit physicalUnit, SensorInstance sensorInstance) {

        ChannelInstance channelInstance = getChannelInstance(sensorChannel);

        // An existing instance is returned as it is; the description, thresholds, unit and sensor
        // passed in are then ignored.
        if (Objects.isNull(channelInstance)) { // add

            channelInstance = new ChannelInstance(sensorChannel, description, minAlarmThreshold, maxAlarmThreshold, physicalUnit, sensorInstance);
            // The new instance is added to its sensor before it is registered in this factory.
            sensorInstance.addChannelInstance(channelInstance);
            putChannelInstance(channelInstance);

        }
        
        return channelInstance;
    }

    public void putChannelInstance(ChannelInstance channelInstance) {
        synchronized (channelInstances) {
            channelInstances.put(channelInstance.getSensorChannel(), channelInstance);
        }
    }

    public ChannelInstance removeChannelInstance(SensorChannel sensorChannel) {
        synchronized (channelInstances) {
            return channelInstances.remove(sensorChannel);
        }        
    }
}
