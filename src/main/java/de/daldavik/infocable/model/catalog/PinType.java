/*
 * Immutable catalog pin type holding id, name, description and symbol. Equality and hashing
 * compare only the id, so two instances loaded with the same id count as one in sets and maps.
 */
package de.daldavik.infocable.model.catalog;

/**
 * Pin type of the catalog (table PINTYP). Identity and hash rest on the id alone.
 */
public class PinType {

    private final long id;
    private final String name;
    private final String description;
    private final String symbol;

    public PinType(long id, String name, String description, String symbol) {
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
        return obj instanceof PinType && ((PinType) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        // Only id and name are printed, e.g. PinType [id=7, name=X]; description and symbol are
        // left out.
        return getClass().getSimpleName() + " [id=" + id + ", name=" + name + "]";
    }
}
