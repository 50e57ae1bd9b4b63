/*
 * Places a port's symbol the same way pins are handled. The shared creation path builds or reuses
 * the definition keyed by name and scene type. A new definition is filled from a port-type symbol
 * factory rather than with a nested symbol record. The returned reference gets no placement
 * transform here.
 */
package de.daldavik.infocable.modules.symbol.geom.oda.oddb.loader.symbol;

import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.oda.model.factories.front.port.PortTypeSymbolFactory;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

public class PortSymbolLoader extends AbstractCatalogSymbolLoader<Port> {

    private PortTypeSymbolFactory portTypeSymbolFactory;

    public PortSymbolLoader(IfcaDatabase database, OdDbDatabase odDbDatabase) {
        super(database, odDbDatabase);
    }

    @Override
    public OdDbBlockReference loadSymbolReference(OdaMemoryTransaction transaction,
                                                  OdDbBlockTableRecord modelSpaceTableRecord,
                                                  Port port, SceneType sceneType) throws Exception {
        return createCatalogSymbolReference(transaction, modelSpaceTableRecord, port, sceneType);
    }

    /**
     * Every factory reference is appended directly to the catalog definition; the port symbol is
     * always requested with PortOccupy.FREE_FREE, and sceneType does not change the contents.
     */
    @Override
    public void addSymbolBlockReference(OdaMemoryTransaction odaMemoryTransaction,
                                        OdDbBlockTableRecord catalogBlockTableRecord,
                                        OdDbObjectId layerObjectId, Port port, SceneType sceneType) throws Exception {
        getPortTypeSymbolFactory().getPortTypeSymbolReferences(odaMemoryTransaction, layerObjectId, port, PortOccupy.FREE_FREE)
                .forEach(catalogBlockTableRecord::appendOdDbEntity);
    }

    /**
     * Lazily builds the factory from the loader's databases on the first call and stores it, so
     * one loader instance creates at most one factory.
     */
    private PortTypeSymbolFactory getPortTypeSymbolFactory() {
        if (Objects.isNull(portTypeSymbolFactory)) {
            portTypeSymbolFactory = new PortTypeSymbolFactory(getDatabase(), getOdDbDatabase());
        }
        return portTypeSymbolFactory;
    }

}
