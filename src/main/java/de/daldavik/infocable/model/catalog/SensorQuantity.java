/*
 * Models one quantity a sensor measures: name, unit, lower and upper alert thresholds and a back
 * link to its `Sensor`. Channels are attached through `addChannel` into a list created on first
 * use and deduplicated by `SensorChannel` equality. Reads through `getChannels` always return a
 * fresh list, optionally filtered.
 */
package de.daldavik.infocable.model.catalog;

import de.daldavik.cafm.physics.Unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Identity is the id alone, and so is the hash.
 */
public class SensorQuantity {

    /**
     * The only field that equality and hash read.
     */
    private long id;
    private String seName;
    private Unit seUnit;
    private double seThresholdAlertMin;
    private double seThresholdAlertMax;

    /**
     * Only this side of the link is set here; no call to `Sensor.addSensorQuantity` is made.
     */
    private Sensor sensor;

    /**
     * Stays null until the first `addChannel`, which is how `isChannelsAdded` tells "never added"
     * apart.
     */
    private Collection<SensorChannel> sensorChannels;

    public SensorQuantity(long id, String name,
                          double minAlarmThreshold, double maxAlarmThreshold,
                          Unit unit,
                          Sensor sensor) {
        this.id = 0;
        this.seName = "";
        this.seUnit = null;
        this.seThresholdAlertMin = 0;
        this.seThresholdAlertMax = 0;
        this.sensor = null;
        this.sensorChannels = null;

        setId(id);
        setSeName(name);
        setSeThresholdAlertMin(minAlarmThreshold);
        setSeThresholdAlertMax(maxAlarmThreshold);
        setSeUnit(unit);
        setSensor(sensor);

    }

    public Sensor getSensor() {
        return sensor;
    }

    public void setSensor(Sensor sensor) {
        this.sensor = sensor;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSeName() {
        return seName;
    }

    public void setSeName(String seName) {
        this.seName = seName;
    }

    public Unit getSeUnit() {
        return seUnit;
    }

    public void setSeUnit(Unit seUnit) {
        this.seUnit = seUnit;
    }

    public double getSeThresholdAlertMin() {
        return seThresholdAlertMin;
    }

    public void setSeThresholdAlertMin(double seThresholdAlertMin) {
        this.seThresholdAlertMin = seThresholdAlertMin;
    }

    public double getSeThresholdAlertMax() {
        return seThresholdAlertMax;
    }

    public void setSeThresholdAlertMax(double seThresholdAlertMax) {
        this.seThresholdAlertMax = seThresholdAlertMax;
    }

    /**
     * Once `addChannel` has run, this stays true, because nothing here sets the list back to null.
     */
    public boolean isChannelsAdded() {
        return Objects.nonNull(sensorChannels);
    }

    public Collection<SensorChannel> getChannels() {
        return getChannels(null);
    }

    public Collection<SensorChannel> getChannels(Predicate<SensorChannel> predicate) {
        if (Objects.isNull(sensorChannels))
            return Collections.emptyList();
        // A null predicate becomes accept-all, so `getChannels()` returns a copy of every channel
        // in insertion order.
        return sensorChannels.stream()
                .filter(Optional.ofNullable(predicate).orElse((SensorChannel channel) -> true))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    public void addChannel(SensorChannel channel) {
        // Created lazily with room for two, so quantities without channels hold no list.
        if (Objects.isNull(sensorChannels))
            sensorChannels = new ArrayList<>(2);
        // Uses `SensorChannel.equals`, so a channel with the same number and an equal quantity as
        // one already held is dropped even if its name differs.
        if (!sensorChannels.contains(channel))
            sensorChannels.add(channel);
    }

    public int getChannelCount() {
        // A never-created list counts as zero channels.
        return Optional.ofNullable(sensorChannels)
                .map(Collection::size)
                .orElse(0);
    }

    @Override
    public boolean equals(Object other) {
        // The superclass is `Object`, so this is reference identity before the id comparison.
        if (super.equals(other))
            return true;
        if (other instanceof SensorQuantity)
            return id == ((SensorQuantity) other).id;
        return false;
    }

    /**
     * Like equals, the hash takes the id alone, so equal quantities hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        // For id 42 this gives 97*7+42 = 721; ids differing only above bit 31 are mixed in by the
        // XOR.
        hash = 97 * hash + (int) (id ^ (id >>> 32));
        return hash;
    }

    @Override
    public String toString() {
        // Name and unit appear only when non-null; both thresholds are always printed.
        return getClass().getSimpleName()
                + " [id=" + id
                + ", " + (seName != null ? "name=" + seName + ", " : "")
                + (seUnit != null ? "unit=" + seUnit.toString() + ", " : "")
                + "minAlarmThreshold=" + seThresholdAlertMin
                + "maxAlarmThreshold=" + seThresholdAlertMax
                + "]";
    }
}
