/*
 * Describes a mounting position within a `CatalogObject`. It holds a location, a grid row and
 * column, a mounting point and angle, the object placed in it and the `SlotType`s it accepts.
 * `setParent` also registers the slot with its parent, so both directions of that link are set by
 * one call. `SlotType`s accumulate in a list created on first use and deduplicated.
 */
package de.daldavik.infocable.model.catalog;

import de.daldavik.infocable.model.core.AbstractCatalogEntity;
import de.daldavik.infocable.model.records.Location;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Slot extends AbstractCatalogEntity {

    private Location location;
    private String description;
    private Point2D mountingPoint;
    private double mountingAngle;

    /**
     * Kept in step with the parent's slot list by `setParent`; `slotObject` has no such back link.
     */
    private CatalogObject parent;
    private CatalogObject slotObject;

    private Collection<SlotType> slotTypes;

    private int slZeile; // Zeile im Raster der Abbildungen
    private int slSpalte; // Spalte im Raster der Abbildungen

    /**
     * Row and column are the grid position inside the images, copied as given with no range check.
     */
    public Slot(long id, String name, Location location, int slZeile, int slSpalte, boolean visible) {
        this.description = "";
        this.mountingPoint = null;
        this.mountingAngle = 0;
        this.slZeile = 0;
        this.slSpalte = 0;
        this.slotTypes = null;
        this.slotObject = null;
        this.parent = null;
        // FRONT is only a placeholder until `setLocation`, which stores the argument even when it
        // is null.
        this.location = Location.FRONT;
        setId(id);
        setName(name);
        setLocation(location);
        setSlZeile(slZeile);
        setSlSpalte(slSpalte);
        setVisible(visible);
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMountingPoint(Point2D mountingPoint) {
        this.mountingPoint = mountingPoint;
    }

    public Point2D getMountingPoint() {
        return mountingPoint;
    }

    public void setMountingAngle(double mountingAngle) {
        this.mountingAngle = mountingAngle;
    }

    public double getMountingAngle() {
        return mountingAngle;
    }

    /**
     * The parent must be non-null: with null, `addSlot` throws `NullPointerException` after the
     * field has already been cleared.
     */
    public void setParent(CatalogObject parent) {
        this.parent = parent;
        parent.addSlot(this);
    }

    public CatalogObject getParent() {
        return parent;
    }

    public CatalogObject getSlotObject() {
        return slotObject;
    }

    /**
     * Only this field changes; the placed object is not told about the slot.
     */
    public void setSlotObject(CatalogObject slotObject) {
        this.slotObject = slotObject;
    }

    /**
     * True from the first `add` onward; the list is never reset to null here.
     */
    public boolean isSlotTypeAdded() {
        return slotTypes != null;
    }

    public void add(SlotType slotType) {
        if (slotTypes == null)
            slotTypes = new ArrayList<>(2);
        // Duplicates are found through `SlotType.equals`, and the first instance added is the one
        // kept.
        if (!slotTypes.contains(slotType))
            slotTypes.add(slotType);
    }

    public Collection<SlotType> getSlotTypes() {
        return getSlotTypes(null);
    }

    public Collection<SlotType> getSlotTypes(Predicate<SlotType> predicate) {
        if (Objects.isNull(slotTypes))
            return Collections.emptyList();
        // A null predicate means accept all; the result is a new list, so edits to it do not reach
        // the slot.
        return slotTypes.stream()
                .filter(Optional.ofNullable(predicate).orElse((SlotType bi) -> true))
                .collect(Collectors.toList());
    }

    public int getSlZeile() {
        return slZeile;
    }

    public void setSlZeile(int slZeile) {
        this.slZeile = slZeile;
    }

    public int getSlSpalte() {
        return slSpalte;
    }

    public void setSlSpalte(int slSpalte) {
        this.slSpalte = slSpalte;
    }

    @Override
    public String toString() {
        // With null name and location, id 1 and invisible, this prints "Slot [id=1,
        // visible=false]".
        return getClass().getSimpleName() + " [id=" + getId()
                + ", " + (getName() != null ? "name=" + getName() + ", " : "")
                + (location != null ? "location=" + location + ", " : "")
                + "visible=" + isVisible() + "]";
    }

}
