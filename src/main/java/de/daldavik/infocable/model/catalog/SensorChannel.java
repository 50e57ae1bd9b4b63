/*
 * Holds one numbered, named channel of a `SensorQuantity`. Equality and hash use the channel
 * number and the quantity but not the name, so renaming a channel keeps it equal to its earlier
 * self.
 */
package de.daldavik.infocable.model.catalog;

import java.util.Objects;

public class SensorChannel {
    private SensorQuantity sensorQuantity;
    private long scNumber;
    private String scName;

    public SensorChannel(long channelNumber, String name, SensorQuantity sensorQuantity) {
        this.sensorQuantity = null;
        scNumber = 0;
        setScNumber(channelNumber);
        setScName(name);
        setSensorQuantity(sensorQuantity);
    }

    public SensorQuantity getSensorQuantity() {
        return sensorQuantity;
    }

    public void setSensorQuantity(SensorQuantity sensorQuantity) {
        this.sensorQuantity = sensorQuantity;
    }

    public long getScNumber() {
        return scNumber;
    }

    public void setScNumber(long scNumber) {
        this.scNumber = scNumber;
    }

    public String getScName() {
        return scName;
    }

    public void setScName(String scName) {
        this.scName = scName;
    }

    @Override
    public boolean equals(Object other) {
        // The superclass is `Object`, so this first check is reference identity.
        if (super.equals(other))
            return true;
        // The quantity comparison uses `SensorQuantity.equals`, which checks ids only; channel 1
        // under two quantity objects with id 7 counts as the same channel even if the names
        // differ.
        if (other instanceof SensorChannel)
            return scNumber == ((SensorChannel) other).scNumber && Objects.equals(sensorQuantity, ((SensorChannel) other).sensorQuantity);
        return false;
    }

    /**
     * Like equals, the hash leaves the name out, so equal channels hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + Objects.hashCode(sensorQuantity);
        // Folds the 64-bit number into an int by XOR of its high and low halves; for number 3 and
        // a null quantity the hash is 97*(97*7+0)+3 = 65866.
        hash = 97 * hash + (int) (scNumber ^ (scNumber >>> 32));
        return hash;
    }

    @Override
    public String toString() {
        // Name and quantity parts appear only when non-null, e.g. number 3 with neither gives
        // "SensorChannel [id=3, ]".
        return getClass().getSimpleName()
                + " [id=" + scNumber
                + ", " + (scName != null ? "name=" + scName + ", " : "")
                + (sensorQuantity != null ? "quantity=" + sensorQuantity.toString() + ", " : "")
                + "]";
    }

}
