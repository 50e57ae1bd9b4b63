/*
 * A mutable scene position of a TKN symbol in millimetres, tied to a cpfId and an etgId, so that
 * one Tkn can appear several times in a scene. Changing the point calls invalidate(), while
 * changing an id does not. Objects such as a Tkn register through add/removeInvalidatable in a
 * lazily created InvalidatableSupportImpl. Copies are made by the copy constructor, which copies
 * the point but not the registrations.
 */
package de.daldavik.infocable.model.instance.tkn;

import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.model.core.scene.InvalidatableSupport;
import de.daldavik.infocable.model.core.scene.InvalidatableSupportImpl;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * Um TKN-Symbole meherfach innerhalb einer Scene darstellen zu koennen, werden mehrere Locations erzeugt
 * 
 * @see Tkn#addTknLocation(TknLocation) 
 */
public class TknLocation implements InvalidatableSupport, Cloneable {
    /**
     * Shared read-only constants; the list rejects any modification.
     */
    public static final List<TknLocation> EMPTY_LIST     = Collections.unmodifiableList(new ArrayList<>(2));
    public static final TknLocation[]     EMPTY_ARRAY    = new TknLocation[0];
    
    /**
     * Position des TKN-Symbols
     */
    private Point3d locationPoint3d = new Point3d();
    
    private long cpfId = 0;
    
    private long etgId = 0;
    
    /**
     * Created on first use by getInvalidatableSupport.
     */
    private InvalidatableSupport invalidatableSupport;
    
    public TknLocation(TknLocation origin) {
        // Deep-copies the point and turns a null point into the origin. Registered invalidatables
        // are not copied.
        this( Optional.ofNullable(origin.locationPoint3d).map(Point3d::new).orElseGet(() -> new Point3d() ), origin.cpfId, origin.etgId );
    }
    
    public TknLocation(Point3d location, long cpfId, long etgId) {
        // Keeps the caller's point object, so later changes to that object alter this location
        // without any invalidate().
        this.locationPoint3d = location;
        this.cpfId = cpfId;
        this.etgId = etgId;
    }

    public void set(Point3d location, long cpfId, long etgId) {
        // Only the location step can invalidate; cpfId and etgId are assigned without
        // notification.
        setLocation(location);
        setCpfId(cpfId);
        setEtgId(etgId);
    }
    public void setLocation(Point3d newLocation) {
        // Compares by value but stores the new reference; a point with equal values leaves the old
        // object in place.
        if(!Objects.equals(locationPoint3d, newLocation)) {
            locationPoint3d = newLocation;
            invalidate();
        }
    }
    
    public void setLocation2D(Point2D point2D) {
        // Changes the held point in place and keeps z. Throws NullPointerException while the point
        // is null.
        if( locationPoint3d.getX() != point2D.getX() || locationPoint3d.getY() != point2D.getY() ) {
            locationPoint3d.setX(point2D.getX());
            locationPoint3d.setY(point2D.getY());
            invalidate();
        }
    }
    /**
     * @return copy of {@link #getLocation()}, scaled with {@link SceneViewConstants#SCALE_MILLI_TO_METER}
     */
    public Point3d getLocationInMeter() {
       // Works on a copy, so the stored millimetre point stays unchanged; a null point yields the
       // origin.
       Point3d point3d = Optional.ofNullable(getLocation()).map(Point3d::new).orElseGet(() -> new Point3d());
       point3d.scale(SceneViewConstants.SCALE_MILLI_TO_METER);
       return point3d;
    }
    public Point3d getLocation() {
        return locationPoint3d;
    }
    
    public void setCpfId(long cpfId) {
        this.cpfId = cpfId;
    }
    
    public long getCpfId() {
        return cpfId;
    }
    
    public void setEtgId(long etgId) {
        this.etgId = etgId;
    }

    public long getEtgId() {
        return etgId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
               + "["
               + "location=" + locationPoint3d
               + ", cpfId="  + cpfId 
               + ", etgId="  + etgId
               + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The point is compared by value, while hashCode uses only the two ids, which stays
        // consistent because equal objects share them. Changing an id while the object sits in a
        // hash-based collection makes it unreachable there.
        return cpfId == ((TknLocation) obj).getCpfId()
               && etgId == ((TknLocation) obj).getEtgId()
               && Objects.equals(getLocation(), ((TknLocation) obj).getLocation());
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 53 * hash + (int) (this.cpfId ^ (this.cpfId >>> 32));
        hash = 53 * hash + (int) (this.etgId ^ (this.etgId >>> 32));
        return hash;
    }

    @Override
    public Invalidatable[] getInvalidatables() {
        return getInvalidatableSupport().getInvalidatables();
    }

    @Override
    public void addInvalidatable(Invalidatable invalidatable) {
        getInvalidatableSupport().addInvalidatable(invalidatable);
    }

    @Override
    public void removeInvalidatable(Invalidatable invalidatable) {
        getInvalidatableSupport().removeInvalidatable(invalidatable);
    }

    private InvalidatableSupport getInvalidatableSupport() {
        // Lazy creation means locations that never get an invalidatable carry no support object.
        if(Objects.isNull(invalidatableSupport)) {
            invalidatableSupport = new InvalidatableSupportImpl();
        }
        return invalidatableSupport;
    }
    @Override
    public Object clone() throws CloneNotSupportedException{
       // Builds the clone through the copy constructor instead of Object.clone, so it gets its own
       // point and no registrations.
       return new TknLocation(this);
    }
}
