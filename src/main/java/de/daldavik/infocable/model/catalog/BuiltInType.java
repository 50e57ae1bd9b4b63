package de.daldavik.infocable.model.catalog;

/**
 * Built-in (mounting) type of the catalog (table EINBAUTYP, EB_ID and EB_BESCHR); used both for
 * the built-in types and the housing types of a catalog object. Identity and hash rest on the id
 * alone.
 */
public class BuiltInType {

    private final long id;
    private final String name;

    public BuiltInType(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The name is ignored, so CatalogObject skips a second type with the same id even if its
        // name differs.
        return obj instanceof BuiltInType && ((BuiltInType) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [id=" + id + ", name=" + name + "]";
    }
}
