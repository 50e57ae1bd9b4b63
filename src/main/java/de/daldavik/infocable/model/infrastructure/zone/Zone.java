package de.daldavik.infocable.model.infrastructure.zone;

import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.infocable.model.records.ZonAttr;

import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

/**
 * Zone (table ZONEN): a polygon of net nodes (ZON_TKN) on a floor or an area, with a type, a room
 * usage and a text. Zones are nested; a zone with the attribute {@link ZonAttr#Minus} is cut out
 * of its parent zone.
 */
public class Zone extends AbstractNetObject implements TextNetObject, ZoneTextAttributes {

    private Locality locality;
    private String description;
    private String alias;
    private ZonAttr zonAttr;
    private ZoneType zoneType;
    private Raumnutzungsart raumnutzungsart;
    private LineStyle lineStyle = null;

    private Zone parentZone = null;
    /**
     * Null until the first child is added; after that it stays a list, empty once every child is
     * removed.
     */
    private List<Zone> childZones = null;

    /**
     * Corner nodes in polygon order (ZON_TKN_NR).
     */
    private final List<Tkn> tknList = new ArrayList<>(2);
    /**
     * A new zone starts unlocked.
     */
    private boolean lockZonTkns = false;

    /**
     * The text location starts at the origin, never null.
     */
    private Point3d textLocation = new Point3d();
    private double textAngle = 0d;
    private int textHeightMM = 0;

    public Zone(long id, Locality locality, String name, String description, String alias, ZonAttr zonAttr,
            ZoneType zoneType) {
        // Without room usage type; it stays null.
        this(id, locality, name, description, alias, zonAttr, zoneType, null);
    }

    public Zone(long id, Locality locality, String name, String description, String alias, ZonAttr zonAttr,
            ZoneType zoneType, Raumnutzungsart raumnutzungsart) {
        super(id, name);
        this.locality = locality;
        this.description = description;
        this.alias = alias;
        this.zonAttr = zonAttr;
        this.zoneType = zoneType;
        this.raumnutzungsart = raumnutzungsart;
    }

    public Locality getLocality() {
        return locality;
    }

    public void setLocality(Locality locality) {
        this.locality = locality;
    }

    /**
     * Returns the floor the zone lies on, or null for a zone on an area.
     */
    public Floor getFloor() {
        return locality instanceof Floor ? (Floor) locality : null;
    }

    /**
     * Returns the area the zone lies on, or null for a zone on a floor.
     */
    public Area getArea() {
        return locality instanceof Area ? (Area) locality : null;
    }

    public String getDescription() {
        return description;
    }

    public String getAlias() {
        return alias;
    }

    public ZonAttr getZonAttr() {
        return zonAttr;
    }

    public boolean isMinusZone() {
        // A zone without attribute is not a minus zone.
        return zonAttr == ZonAttr.Minus;
    }

    public ZoneType getZoneType() {
        return zoneType;
    }

    /**
     * The class of the zone's type; empty without type or class.
     */
    public Optional<ZoneClass> getZoneClass() {
        return Optional.ofNullable(zoneType).map(ZoneType::getZoneClass);
    }

    public Raumnutzungsart getRaumNutzungsArt() {
        return raumnutzungsart;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    /* ******************************************************************************************
     * HIERARCHY
     ****************************************************************************************** */

    public Zone getParentZone() {
        return parentZone;
    }

    /**
     * Moves the zone from the children of its old parent to those of the new one.
     */
    public void setParentZone(Zone newParentZone) {
        // Without this check, setting the same parent again would move the zone to the end of that
        // parent's child list.
        if (!Objects.equals(parentZone, newParentZone)) {
            // The old parent lets go before the field changes and the new one takes the zone
            // after, so the zone sits in at most one child list.
            Optional.ofNullable(parentZone).ifPresent(p -> p.removeChildZone(this));
            parentZone = newParentZone;
            Optional.ofNullable(parentZone).ifPresent(p -> p.addChildZone(this));
        }
    }

    private void addChildZone(Zone childZone) {
        if (childZones == null) {
            childZones = new ArrayList<>(2);
        }
        // A zone appears at most once among the children.
        if (!childZones.contains(childZone)) {
            childZones.add(childZone);
        }
    }

    private void removeChildZone(Zone childZone) {
        // Nothing to remove when no child was ever added.
        Optional.ofNullable(childZones).ifPresent(c -> c.remove(childZone));
    }

    public boolean isChildZonesAdded() {
        return Objects.nonNull(childZones);
    }

    /**
     * Returns a new list of the direct child zones.
     */
    public Collection<Zone> getAllChildZones() {
        return getChildZones(z -> true);
    }

    public List<Zone> getChildZones(Predicate<Zone> predicate) {
        if (childZones == null) {
            // With no child ever added the result is the immutable empty list; otherwise it is a
            // new ArrayList that the caller may change without touching the zone.
            return Collections.emptyList();
        }
        return childZones.stream().filter(predicate).collect(Collectors.toCollection(ArrayList::new));
    }

    /* ******************************************************************************************
     * POLYGON
     ****************************************************************************************** */

    /**
     * Returns the live list of corner nodes in polygon order.
     */
    public List<Tkn> getTknList() {
        return tknList;
    }

    public void addTkn(Tkn tkn) {
        // No duplicate check and no lock check: the same node may be added twice, and the lock
        // binds only the loader.
        tknList.add(tkn);
    }

    public boolean contains(Tkn tkn) {
        return tknList.contains(tkn);
    }

    /**
     * Returns the corners as {@link ZonTkn}s in polygon order.
     */
    public List<ZonTkn> getZonTkns() {
        // A new list and new ZonTkn objects on every call; nodes added later do not show up in it.
        return tknList.stream().map(tkn -> new ZonTkn(this, tkn)).collect(Collectors.toList());
    }

    /**
     * While locked, a loader adds no further nodes to the zone.
     */
    public void lockZonTkns(boolean lock) {
        lockZonTkns = lock;
    }

    public boolean isLockZonTkns() {
        return lockZonTkns;
    }

    /**
     * Returns the locations (mm) the corner nodes have in the zone's locality, in polygon order;
     * nodes without a location there are left out.
     */
    public List<TknLocation> getTknLocations() {
        // The support reaches the locality through a method reference, so it uses whatever
        // locality the zone has at call time.
        TknLocationSupport tknLocationSupport = this::getLocality;
        return tknList.stream()
                .map(tkn -> tknLocationSupport.getTknLocation(tkn, false))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Returns the closed polygon of the corner locations in the x/y plane (mm); empty without
     * corners.
     */
    public Path2D getPath2D() {
        // Even-odd rule: where a self-crossing polygon overlaps itself, the overlapping parts
        // count as outside.
        Path2D path2D = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        List<TknLocation> locations = getTknLocations();
        for (int i = 0; i < locations.size(); i++) {
            Point3d p = locations.get(i).getLocation();
            // The first corner starts the path; each further corner adds an edge to it.
            if (i == 0) {
                path2D.moveTo(p.getX(), p.getY());
            } else {
                path2D.lineTo(p.getX(), p.getY());
            }
        }
        // Path2D rejects closePath on an empty path, so it is only called after a moveTo.
        if (!locations.isEmpty()) {
            path2D.closePath();
        }
        return path2D;
    }

    /**
     * Area of the polygon in m² (shoelace formula over the mm coordinates), always positive; the
     * sign of a minus zone is not part of it.
     */
    public double getZoneAreaM2() {
        // Corners without a location in the locality are skipped; fewer than three located corners
        // give an area of 0.
        List<TknLocation> locations = getTknLocations();
        double twiceArea = 0d;
        for (int i = 0; i < locations.size(); i++) {
            Point3d p1 = locations.get(i).getLocation();
            // The index wraps to 0, so the last corner pairs with the first and closes the
            // polygon.
            Point3d p2 = locations.get((i + 1) % locations.size()).getLocation();
            twiceArea += p1.getX() * p2.getY() - p2.getX() * p1.getY();
        }
        // Halve the shoelace sum, then divide by 1,000,000 to go from mm² to m². Example: a 2000
        // mm by 3000 mm rectangle gives a sum of 12,000,000, so 6,000,000 mm², which is 6 m².
        return Math.abs(twiceArea) / 2d / 1_000_000d;
    }

    /* ******************************************************************************************
     * TEXT
     ****************************************************************************************** */

    @Override
    public Point3d getTextLocation() {
        return textLocation;
    }

    @Override
    public void setTextLocation(Point3d textLocation) {
        this.textLocation = textLocation;
    }

    @Override
    public double getTextAngle() {
        return textAngle;
    }

    @Override
    public void setTextAngle(double textAngle) {
        this.textAngle = textAngle;
    }

    @Override
    public int getTextHeightMM() {
        return textHeightMM;
    }

    @Override
    public void setTextHeightMM(int textHeightMM) {
        this.textHeightMM = textHeightMM;
    }

    @Override
    public String toString() {
        // Attribute and type are left out when null; the type is shown by its type name.
        return "Zone [id=" + getId() + ", name=" + getName() + (zonAttr != null ? ", attr=" + zonAttr : "")
                + (zoneType != null ? ", type=" + zoneType.getZotTypname() : "") + "]";
    }
}
