/*
 * Immutable catalog slot (bus) type holding id, name, description and symbol. Equality and hashing
 * compare only the id, so instances with equal ids are interchangeable as set or map keys.
 */
package de.daldavik.infocable.model.catalog;

/**
 * Slot (bus) type of the catalog (table BUSTYP). Identity and hash rest on the id alone.
 */
public class SlotType {

    private final long id;
    private final String name;
    private final String description;
    private final String symbol;

    public SlotType(long id, String name, String description, String symbol) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.symbol = symbol;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test rejects null, so equals never throws, and accepts any subclass with
        // the same id.
        return obj instanceof SlotType && ((SlotType) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        // Only id and name are printed, e.g. SlotType [id=4, name=X].
        return getClass().getSimpleName() + " [id=" + id + ", name=" + name + "]";
    }
}
