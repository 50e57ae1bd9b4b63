package de.daldavik.infocable.model.instance.opening;

import de.daldavik.infocable.database.IfcaDatabase;

/**
 * Die Klasse <code>OpeningGeomAdapter</code> legt zunächst die allgemeinen Eigenschaften
 * einer Öffnung fest.
 *
 */
public class OpeningGeomAdapter implements OpeningGeom {

    private final IfcaDatabase database;

    /**
     * Keeps the given database for getDatabase(); null is not checked here.
     */
    public OpeningGeomAdapter(IfcaDatabase database) {
        this.database = database;
    }

    @Override
    public IfcaDatabase getDatabase() {
        return this.database;
    }
}
