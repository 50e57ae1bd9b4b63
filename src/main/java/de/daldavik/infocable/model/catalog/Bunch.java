package de.daldavik.infocable.model.catalog;

/**
 * Bunch (Bündel, table BUENDEL) of a cable type; bunches can be nested, the parent is the
 * enclosing bunch (BU_ID_VG). Identity and hash rest on the id alone.
 */
public class Bunch {

    private final long id;
    private final String name;
    private final String structure;
    private final Material material;
    private final CatalogObject catalogObject;
    private final Bunch parent;

    public Bunch(long id, String name, String structure, Material material, CatalogObject catalogObject, Bunch parent) {
        this.id = id;
        this.name = name;
        this.structure = structure;
        this.material = material;
        this.catalogObject = catalogObject;
        this.parent = parent;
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
        // Name, material and parent are ignored; CatalogObject.addBunch skips a second bunch with
        // the same id.
        return obj instanceof Bunch && ((Bunch) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        // Only id and name are printed, so the chain of enclosing bunches is not walked.
        return getClass().getSimpleName() + " [id=" + id + ", name=" + name + "]";
    }
}
