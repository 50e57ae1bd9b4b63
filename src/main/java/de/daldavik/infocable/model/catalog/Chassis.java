package de.daldavik.infocable.model.catalog;

/**
 * Catalog object of the structure GESTELL (open frame); like a {@link Rack} it holds mounted
 * instances.
 */
public class Chassis extends CatalogObject {

    public Chassis(long id, String name, String description, Structure structure) {
        // Passes 0L as the line style id, so getStyId returns 0, not null.
        super(id, name, description, structure, 0L);
    }

}
