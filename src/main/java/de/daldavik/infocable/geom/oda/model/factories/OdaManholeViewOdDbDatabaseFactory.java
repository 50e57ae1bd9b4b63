package de.daldavik.infocable.geom.oda.model.factories;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;

/**
 * Factory to create {@link com.opendesign.td.OdDbDatabase} instances required for manhole views.
 *
 * @see SceneType#Schacht
 */
public class OdaManholeViewOdDbDatabaseFactory
extends AbstractOdDbDatabaseFactory {

    /**
     * Fixes the scene type to Schacht; all set up comes from the base factory with fill mode on.
     */
    public OdaManholeViewOdDbDatabaseFactory(final IfcaDatabase ifcaDatabase) {
        super(ifcaDatabase, SceneType.Schacht);
    }
}
