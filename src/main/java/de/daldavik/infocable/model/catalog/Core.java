package de.daldavik.infocable.model.catalog;

/**
 * Core (Ader, table ADERN) of a cable type, optionally inside a bunch. Identity and hash rest on
 * the id alone.
 */
public class Core {

    private final long id;
    private final String name;
    /**
     * Colour of the core as stored (AE_FARBE).
     */
    private final String color;
    private final Material material;
    private final CatalogObject catalogObject;
    private final Bunch bunch;

    /**
     * The bunch may be null for a core that lies in no bunch.
     */
    public Core(long id, String name, String color, Material material, CatalogObject catalogObject, Bunch bunch) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.material = material;
        this.catalogObject = catalogObject;
        this.bunch = bunch;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Material getMaterial() {
        return material;
    }

    /**
     * Returns the bunch the core lies in, or null.
     */
    public Bunch getBunch() {
        return bunch;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only the id counts: colour, material and bunch are ignored, so addCore skips a second
        // core with the same id even in another bunch.
        return obj instanceof Core && ((Core) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        // Colour and bunch are not printed.
        return getClass().getSimpleName() + " [id=" + id + ", name=" + name + "]";
    }
}
