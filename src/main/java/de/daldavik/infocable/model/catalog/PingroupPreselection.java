package de.daldavik.infocable.model.catalog;

/**
 * Named pin group preselection of a catalog object (view V_VORBELEG_PG). Identity and hash rest
 * on the id alone.
 */
public class PingroupPreselection {

    private final long id;
    private final String name;
    private final CatalogObject catalogObject;

    public PingroupPreselection(long id, String name, CatalogObject catalogObject) {
        this.id = id;
        this.name = name;
        this.catalogObject = catalogObject;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equal by id alone; the name and the catalog object are not compared.
        return obj instanceof PingroupPreselection && ((PingroupPreselection) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        // Returns the bare name, so the result is null when no name is set; id and catalog object
        // are not shown.
        return name;
    }
}
