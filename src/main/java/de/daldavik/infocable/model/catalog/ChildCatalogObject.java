package de.daldavik.infocable.model.catalog;

import de.daldavik.infocable.model.records.Location;

import java.awt.geom.Point2D;

/**
 * Placement of a catalog object inside another one (tables KT_KT and KT_EINBAU): the id is the
 * placement id KT_ID_I. Mounting point and angle are only known for visible placements. Identity
 * and hash rest on the id alone.
 */
public class ChildCatalogObject {

    private final long id;
    private final CatalogObject parent;
    private final CatalogObject catalogObject;
    private final boolean visible;
    private final Location location;
    /**
     * Null until set, so callers must check it before use.
     */
    private Point2D mountingPointMM = null;
    /**
     * Zero degrees until set.
     */
    private double mountingAngle = 0;

    public ChildCatalogObject(long id, CatalogObject parent, CatalogObject catalogObject, boolean visible,
            Location location) {
        this.id = id;
        this.parent = parent;
        this.catalogObject = catalogObject;
        this.visible = visible;
        this.location = location;
    }

    /**
     * Returns the placed (child) catalog object.
     */
    public CatalogObject getCatalogObject() {
        return catalogObject;
    }

    public boolean isVisible() {
        return visible;
    }

    public Point2D getMountingPointMM() {
        return mountingPointMM;
    }

    public void setMountingPointMM(Point2D mountingPointMM) {
        this.mountingPointMM = mountingPointMM;
    }

    /**
     * Mounting angle in degrees.
     */
    public double getMountingAngle() {
        return mountingAngle;
    }

    public void setMountingAngle(double mountingAngle) {
        this.mountingAngle = mountingAngle;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only the placement id counts, so the same catalog object placed twice gives two entries
        // in CatalogObject.addChild.
        return obj instanceof ChildCatalogObject && ((ChildCatalogObject) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        // The parent is left out; printing it would also print the parent's own fields.
        return getClass().getSimpleName() + " [id=" + id + ", catalogObject=" + catalogObject + ", visible="
                + visible + ", location=" + location + "]";
    }
}
