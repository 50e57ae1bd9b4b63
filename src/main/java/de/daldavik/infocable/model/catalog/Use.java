package de.daldavik.infocable.model.catalog;

import de.daldavik.infocable.model.records.UseType;

/**
 * Usage (table NUTZUNG) that cable trays and cables carry; a cable may only be routed over trays
 * of the same usage. Identity and hash rest on the id alone.
 */
public class Use {

    private final long id;
    private final String name;
    private final UseType useType;

    public Use(long id, String name, UseType useType) {
        this.id = id;
        this.name = name;
        this.useType = useType;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equal by id alone; name and use type are not compared.
        return obj instanceof Use && ((Use) obj).id == id;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to agree with equals.
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [id=" + id + ", name=" + name + ", type=" + useType + "]";
    }
}
