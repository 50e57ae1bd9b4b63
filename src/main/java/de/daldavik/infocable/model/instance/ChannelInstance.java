/*
 * Links one measuring channel to one sensor instance and carries settings for that link: a
 * description, a lower and an upper alert threshold, and a unit. Identity rests only on the
 * channel and sensor pair, because equals and hashCode ignore description, thresholds and unit, so
 * two links for the same pair with different thresholds are equal and take one slot in a hash set.
 * Both identity fields have setters, so changing either one while the object sits in a hashed
 * collection changes its hash.
 */
package de.daldavik.infocable.model.instance;

import de.daldavik.cafm.physics.units.PhysicalUnit;
import de.daldavik.infocable.model.catalog.SensorChannel;
import de.daldavik.infocable.model.instance.sensor.SensorInstance;

import java.util.Objects;

/**
 * Verknüpft einen Messkanal mit einem Sensor.
 */

public class ChannelInstance {

    private SensorChannel  sensorChannel            = null;
    private String         seiDescription           = null;
    private double         seiThresholdAlertMin     = 0;
    private double         seiThresholdAlertMax     = 0;
    private PhysicalUnit   seiUnit                  = null;
    private SensorInstance sensorInstance           = null;

    public ChannelInstance( SensorChannel bmsChannel, String bseDescription, double thresholdAlertMin,
            double thresholdAlertMax, PhysicalUnit seiUnit, SensorInstance topologySensor ) {
        super( );
        this.sensorChannel = bmsChannel;
        this.seiDescription = bseDescription;
        this.seiThresholdAlertMin = thresholdAlertMin;
        this.seiThresholdAlertMax = thresholdAlertMax;
        this.seiUnit = seiUnit;
        this.sensorInstance = topologySensor;
    }

    public SensorChannel getSensorChannel() {
        return sensorChannel;
    }

    /**
     * Despite its name, this writes the same sensorChannel field that getSensorChannel reads.
     */
    public void setBmsChannel( SensorChannel bmsChannel ) {
        this.sensorChannel = bmsChannel;
    }

    public String getSeiDescription() {
        return seiDescription;
    }

    public void setSeiDescription( String name ) {
        this.seiDescription = name;
    }

    public double getSeiThresholdAlertMin() {
        return seiThresholdAlertMin;
    }

    public void setSeiThresholdAlertMin( double minAlarmThreshold ) {
        this.seiThresholdAlertMin = minAlarmThreshold;
    }

    public double getSeiThresholdAlertMax() {
        return seiThresholdAlertMax;
    }

    public void setSeiThresholdAlertMax( double maxAlarmThreshold ) {
        this.seiThresholdAlertMax = maxAlarmThreshold;
    }

    public PhysicalUnit getSeiUnit() {
        return seiUnit;
    }

    public void setSeiUnit( PhysicalUnit unit ) {
        this.seiUnit = unit;
    }

    public SensorInstance getSensorInstance() {
        return sensorInstance;
    }

    public void setSensorInstance( SensorInstance topologySensor ) {
        this.sensorInstance = topologySensor;
    }

    @Override
    public boolean equals( Object obj ) {
        boolean bRet = false;
        // instanceof lets subclass instances compare equal too, and a null obj fails the test, so
        // the result stays false.
        if( !bRet && ( obj instanceof ChannelInstance ) ) {
            ChannelInstance o = (ChannelInstance) obj;
            // Uses the non-short-circuit &, so both equals calls always run; Objects.equals
            // tolerates null fields on either side, matching hashCode.
            bRet = Objects.equals( sensorChannel, o.sensorChannel ) & Objects.equals( sensorInstance, o.sensorInstance );
        }
        return bRet;
    }

    @Override
    public int hashCode() {
        // Combines both identity fields with seed 7 and multiplier 11; Objects.hashCode gives 0
        // for null, so with both fields null the result is 11 * (11 * 7 + 0) + 0 = 847.
        int hash = 7;
        hash = 11 * hash + Objects.hashCode( sensorChannel );
        hash = 11 * hash + Objects.hashCode( sensorInstance );
        return hash;
    }

    @Override
    public String toString() {
        // Optional parts appear only when non-null, each with a trailing ", ", which therefore
        // also precedes the closing bracket.
        return getClass( ).getSimpleName( ) + " [" + "bmsChannel=" + sensorChannel.toString( ) + ", "
                + ( seiDescription != null ? "name=" + seiDescription + ", " : "" ) + "minAlarmThreshold="
                + seiThresholdAlertMin + ", " + "maxAlarmThreshold=" + seiThresholdAlertMax + ", "
                + ( seiUnit != null ? "unit=" + seiUnit.toString( ) + ", " : "" )
                + ( sensorInstance != null ? "sensorInstance=" + sensorInstance.toString( ) + ", " : "" ) + "]";
    }

}
