package de.daldavik.infocable.geom.oda.model.factories;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;

/**
 * Factory to create {@link com.opendesign.td.OdDbDatabase} instances
 * required for {@link SceneType#Rack} views.
 *
 */
public class OdaRackViewOdDbDatabaseFactory extends AbstractOdDbDatabaseFactory {

    /**
     * Fixes the scene type to Rack with the base factory's default set up.
     */
    public OdaRackViewOdDbDatabaseFactory(final IfcaDatabase ifcaDatabase) {
        super(ifcaDatabase, SceneType.Rack);
    }
}
