/*
 * Represents an antenna instance built from an Antenne catalog entry, which can be attached to a
 * parent instance. Its position comes from the parent's Tkn location scaled by
 * SceneViewConstants.SCALE_MILLI_TO_METER, and it falls back to the origin when the parent, the
 * Tkn or the location is missing. setParentInstance keeps the parents' installations in step by
 * detaching from the old parent before attaching to the new one. Radio cells and channel are plain
 * properties with defaults on read, and the At getters delegate to the catalog entry.
 */
package de.daldavik.infocable.model.wlan;

import com.opendesign.core.OdGePoint3d;

import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.model.catalog.Antenne;
import de.daldavik.infocable.model.catalog.Radiocell;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceExtendedAttributes;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.WpoChannel;
import de.daldavik.oda.core.db.util.OdaConverter;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * Datenobjekt einer Antenne für einen Access Point bzw. Client.
 */
public class WlanAntenna extends de.daldavik.infocable.model.instance.Instance implements OdaConverter {
    
    /**
     * Null until setParentInstance is called, and changed only through that method.
     */
    private Instance parentInstance;
    private List<Radiocell> radiocells;
    private WpoChannel wpoChannel;
    
    public WlanAntenna(long id, String name, String description, Antenne antenne, InstanceExtendedAttributes extendedAttributes) {
        super(id, name, description, extendedAttributes, antenne);
    }

    public OdGePoint3d getCenter() {
        return cnvToOdGePoint3d(getLocationInMeter());
    }
    
    public Point3d getLocationInMeter() {
        // The location is copied into a new point before it is scaled, so the Tkn's own point
        // stays unchanged; a missing link anywhere in the chain yields (0,0,0).
        return Optional.ofNullable(getParentInstance())
                        .map(Instance::getTkn)
                        .filter(Objects::nonNull)
                        .map(Tkn::getTknLocation)
                        .filter(Objects::nonNull)
                        .map(tknLocation -> new Point3d(tknLocation.getLocation()))
                        .map(v -> { v.scale(SceneViewConstants.SCALE_MILLI_TO_METER); return v; })
                        .orElseGet(()->new Point3d());
    }

    public Instance getParentInstance() {
        return parentInstance;
    }

    public void setParentInstance(Instance parentInstance) {
        // Removes this antenna from the old parent first, so reparenting does not leave it
        // registered with both; passing null only detaches it.
        Optional.ofNullable(this.parentInstance).ifPresent(parent->parent.removeInstallation(this));
        this.parentInstance = parentInstance;
        // Attaches to the new parent only when it is non-null, calling addInstallation with false
        // as its second argument.
        Optional.ofNullable(this.parentInstance).ifPresent(parent->this.parentInstance.addInstallation(this, false));
    }

    public List<Radiocell> getRadiocells() {
        // A null list reads as empty, so callers need no null check; a list that was set is
        // returned as stored.
        return Optional.ofNullable(radiocells).orElseGet(Collections::emptyList);
    }

    public void setRadiocells(List<Radiocell> radiocells) {
        // Stores the caller's list by reference, and null is allowed.
        this.radiocells = radiocells;
    }

    public WpoChannel getWpoChannel() {
        // When no channel was set, returns the same default as WirelessPortInstance, ISM channel
        // 1.
        return Optional.ofNullable(wpoChannel).orElseGet(()->WpoChannel.ISM_KANAL_1);
    }

    public void setWpoChannel(WpoChannel wpoChannel) {
        this.wpoChannel = wpoChannel;
    }

    public String getAtDesc(){
        // These getters only delegate to the Antenne catalog entry, so they need a catalog object
        // to be present.
        return getCatalogObject().getAtDesc();
    }
    
    public String getAtTyp() {
            return getCatalogObject().getAtTyp();
    }

    public double getAtRangein() {
            return getCatalogObject().getAtRangein();
    }
 
    public double getAtRangeout() {
            return getCatalogObject().getAtRangeout();
    }
 
    public double getAtBeamangleh() {
            return getCatalogObject().getAtBeamangleh();
    }
 
    public double getAtBeamanglev() {
            return getCatalogObject().getAtBeamanglev();
    }
 
    public double getAtGain() {
            return getCatalogObject().getAtGain();
    }
 
    public String getAtBandwidth() {
            return getCatalogObject().getAtBandwidth();
    }

    @Override
    public Antenne getCatalogObject() {
        // Narrows the return type; the cast relies on the Antenne that the constructor passes to
        // super.
        return (Antenne) super.getCatalogObject();
    } 
    
}
