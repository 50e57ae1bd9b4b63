/*
 * Models a pin on a CatalogObject with a location, a visibility flag, the pin types it accepts and
 * installations keyed by pin type. addInstallation also registers the installation's pin type, and
 * getInstallation looks installations up by pin type. Mounting angle and point come from the
 * PinMounting defaults over these installations, so they depend on visibility and on which pin
 * types are present.
 */
package de.daldavik.infocable.model.catalog;

import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.records.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import javax.vecmath.Point3d;

public class Pin extends AbstractNetObject implements PinMounting {
    private Location location = Location.FRONT; // location of the pin
    private boolean visible = false; // visibility of the pin on the CatalogObject

    private CatalogObject parent = null; // parent CatalogObject that contains the pin
    
    private Collection<PinType> pinTypes = null; // assignable pinTypes
    
    private Collection<PinInstallation> installations = null; // pinTypes and corresponding installations (mounting angle, mounting point)
    
    public Pin(long id, String name, Location location, boolean visible) {
        super(id, name);
        setLocation(location);
        setVisible(visible);
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    
    /**
     * 0.0 unless the pin is visible and has exactly one pin type; otherwise the angle of that
     * type's installation, or 0.0 if it has none.
     */
    public double getMountingAngle() {
        return getMountingAngle(this);
    }
    
    public Point3d getMountingPointM() {
        // Works on a copy, so the point returned by getMountingPoint is not scaled in place.
        Point3d mountingPointM = new Point3d(getMountingPoint());
        mountingPointM.scale(SceneViewConstants.SCALE_MILLI_TO_METER);
        return mountingPointM;
    }
    
    /**
     * The origin when the pin is invisible; otherwise the centroid of the mounting points of the
     * installed pin types.
     */
    public Point3d getMountingPoint() {
        return getMountingPoint(this);
    }
    
    public boolean isPinTypesAdded() {
        return pinTypes != null;
    }
    
    public void addPinType(PinType pinType) {
        if (pinTypes == null) {
            pinTypes = new ArrayList<>(2);
        }
        if (!pinTypes.contains(pinType)) {
            pinTypes.add(pinType);
        }
    }

    public Collection<PinType> getPinTypes() {
        // With no pin types, each call returns a new empty list, so adding to it registers
        // nothing; otherwise the live internal list is returned.
        return Optional.ofNullable(pinTypes).orElse(new ArrayList<>(2));
    }

    public CatalogObject getParent() {
        return parent;
    }

    public void setParent(CatalogObject parent) {
        this.parent = parent;
        // The parent is dereferenced here, so passing null throws NullPointerException after the
        // field has already been set.
        parent.addPin(this);
    }

    
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + " [id=" + getId() +", "
            + (getName() != null ? "name=" + getName() + ", " : "")
            + (location != null ? "location=" + location + ", " : "")
            + "visible=" + visible + "]";
    }
   
    
    public void addInstallation(PinInstallation pi) {
        if (installations == null) {
            installations = new ArrayList<PinInstallation>(2);
        }
        // PinInstallation equality goes by pin type alone, so a second installation for an already
        // installed type is ignored along with its point and angle.
        if (!installations.contains(pi)) {
            addPinType(pi.getPinType());
            installations.add(pi);
        }
    }

    /**
     * Returns the pin installation corresponding to the given pinType or 
     * null if neither the pin installation nor the pinType are added 
     * to this pin.
     */    
    public PinInstallation getInstallation(PinType pinType) {
        return Optional.ofNullable(installations).orElse(Collections.emptyList()).stream()
                .filter((pi)->pi.getPinType().equals(pinType)).findFirst().orElse(null);
    
    }


}
