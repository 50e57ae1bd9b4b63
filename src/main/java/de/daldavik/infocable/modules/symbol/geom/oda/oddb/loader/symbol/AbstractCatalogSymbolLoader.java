/*
 * Holds the application database and the drawing database shared by the concrete catalog symbol
 * loaders, which pass both to this constructor and read them back through the two overridden
 * getters.
 */
package de.daldavik.infocable.modules.symbol.geom.oda.oddb.loader.symbol;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;

abstract class AbstractCatalogSymbolLoader<T extends IfcaDatabaseObject> implements CatalogSymbolLoader<T> {

    private final IfcaDatabase ifcaDatabase;
    private final OdDbDatabase odDbDatabase;

    AbstractCatalogSymbolLoader(IfcaDatabase ifcaDatabase, OdDbDatabase odDbDatabase) {
        this.odDbDatabase = odDbDatabase;
        this.ifcaDatabase = ifcaDatabase;
    }

    @Override
    public IfcaDatabase getDatabase() {
        return ifcaDatabase;
    }

    @Override
    public OdDbDatabase getOdDbDatabase() {
        return odDbDatabase;
    }
}
