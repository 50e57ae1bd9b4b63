/*
 * Immutable catalog protocol made of id, name and an optional description. Equality and hashing
 * use only the id, so a name change alone does not make two protocols differ.
 */
package de.daldavik.infocable.model.catalog;

/**
 * Protocol of the catalog (table PROTOKOLL). Identity and hash rest on the id alone.
 */
public class Protocol {

    private final long id;
    private final String name;
    private final String description;

    /**
     * Delegates with a null description, so the description field may be null for protocols built
     * this way.
     */
    public Protocol(long id, String name) {
        this(id, name, null);
    }

    public Protocol(long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof Protocol && ((Protocol) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        // Only id and name are printed, e.g. Protocol [id=3, name=X].
        return getClass().getSimpleName() + " [id=" + id + ", name=" + name + "]";
    }
}
