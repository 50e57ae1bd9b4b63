/*
 * Extends a port instance with wireless settings: the port type, the channel, the transmit power
 * and a set of radio cells. The channel is looked up from a number in the constructor, and unknown
 * numbers fall back to ISM channel 1, so it starts non-null. Every radio cell method synchronizes
 * on the list itself, and reads hand out an unmodifiable snapshot rather than the live list. clone
 * rebuilds the object through the constructor and then re-adds the cells.
 */
package de.daldavik.infocable.model.wlan;

import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.Radiocell;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.InstallationVisibility;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.model.records.WpoChannel;
import de.daldavik.infocable.model.records.WpoTyp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Datenmodellklasse für eine Portinstanz eines access Points.
 */
public class WirelessPortInstance extends PortInstance implements Cloneable {
    /**
     * Also serves as the lock for every radio cell method; the initial capacity is 2.
     */
    private final List<Radiocell> radiocells = new ArrayList<>(2);
    private WpoTyp wpoTyp;
    private WpoChannel wpoChannel;
    /**
     * The 0.0 initializer is always overwritten by the constructor.
     */
    private double wpoTranspower = 0.0;
    
    public WirelessPortInstance(long poiId, String poiName, String logAddress, String physicAddress, PortOccupy portOccupy, Port port, Location location, InstallationVisibility installationVisibility, Instance parentInstance, int maxOccupied, WpoTyp wpoTyp, int channelNumber, double wpoTranspower) {
        super(poiId, poiName, logAddress, physicAddress, portOccupy, port, location, installationVisibility, parentInstance, maxOccupied);
        this.wpoTyp = wpoTyp;
        this.wpoTranspower = wpoTranspower;
        // getWpoChannel returns an Optional; an unmatched channel number yields ISM channel 1
        // instead of null.
        wpoChannel = WpoChannel.getWpoChannel(channelNumber).orElseGet(() -> WpoChannel.ISM_KANAL_1);
    }

    public WpoTyp getWpoTyp() {
        return wpoTyp;
    }

    public void setWpoTyp(WpoTyp wpoTyp) {
        this.wpoTyp = wpoTyp;
    }

    public WpoChannel getWpoChannel() {
        return wpoChannel;
    }

    public void setWpoChannel(WpoChannel wpoChannel) {
        this.wpoChannel = wpoChannel;
    }

    public double getWpoTranspower() {
        return wpoTranspower;
    }

    public void setWpoTranspower(double wpoTranspower) {
        this.wpoTranspower = wpoTranspower;
    }

    public boolean isRadiocellsAdded() {
        synchronized (radiocells) {
            return radiocells.size() > 0;
        }      
    }
    
    public void clearRadiocells() {
        synchronized (radiocells) {
            radiocells.clear();
        }
    }
    
    public void addRadiocell(final Radiocell radiocell) {
        synchronized (radiocells) {
            // Keeps the list free of duplicates by equals, so adding the same cell twice has no
            // effect.
            if (!radiocells.contains(radiocell)) {
                radiocells.add(radiocell);
            }
        }
    }

    public void removeRadioCell(final Radiocell radiocell) {
        synchronized (radiocells) {
            // Removes the first equal element, and a cell that is not present is ignored.
            radiocells.remove(radiocell);
        }
    }
    
    public List<Radiocell> getRadiocells() {
        synchronized (radiocells) {
            // The copy is taken under the lock and then wrapped, so later changes to this port do
            // not show in the returned list.
            return Collections.unmodifiableList(new ArrayList<>(radiocells));
        }
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds the copy through the constructor rather than super.clone, and the channel goes
        // through its number and back through the lookup.
        WirelessPortInstance clonedWirelessPortInstance = new WirelessPortInstance(getId(), getName(), getLogicalAddress(), getPhysicalAddress(), getPortOccupy(), getPort(), getLocation(), getInstallationVisibility(), getParentInstance(), getMaxOccupied(), getWpoTyp(), getWpoChannel().getWpoChannelNumber(), getWpoTranspower());
        // The copy gets its own list, but the Radiocell objects in it are the same references.
        getRadiocells().forEach(clonedWirelessPortInstance::addRadiocell);
        return clonedWirelessPortInstance;
    }
    
}
