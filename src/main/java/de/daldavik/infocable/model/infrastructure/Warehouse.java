package de.daldavik.infocable.model.infrastructure;

import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.instance.Instance;

/**
 * Klasse für ein Objekttyp im Diskbehalter.
 */
public class Warehouse extends Instance {

    public Warehouse(long id, String name, String description, CatalogObject catalogObject) {
        super(id, name, description, catalogObject);
    }

    /**
     * Ob ein Objekt verortet wurde.
     *
     * @return {@code true}, wenn ein Objekt verortet wurde; andernfalls {@code
     * false}.
     */
    public final boolean isPlaced() {
        // Placed means a non-null getTkn() value.
        return getTkn() != null;
    }

}
