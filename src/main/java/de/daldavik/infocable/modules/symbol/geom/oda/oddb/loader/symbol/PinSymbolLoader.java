/*
 * Places a pin's symbol by building a catalog definition whose contents come from a pin-type
 * symbol factory instead of a nested symbol record. loadSymbolReference hands off to the shared
 * creation path unchanged, so the returned reference gets no placement transform. The overridden
 * addSymbolBlockReference runs only when that path creates a new definition.
 */
package de.daldavik.infocable.modules.symbol.geom.oda.oddb.loader.symbol;

import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.oda.model.factories.front.pin.PinTypeSymbolFactory;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

public class PinSymbolLoader extends AbstractCatalogSymbolLoader<Pin> {

    private PinTypeSymbolFactory pinTypeSymbolFactory;

    public PinSymbolLoader(IfcaDatabase database, OdDbDatabase odDbDatabase) {
        super(database, odDbDatabase);
    }

    @Override
    public OdDbBlockReference loadSymbolReference(OdaMemoryTransaction transaction,
                                                  OdDbBlockTableRecord modelSpaceTableRecord,
                                                  Pin pin, SceneType sceneType) throws Exception {
        return createCatalogSymbolReference(transaction, modelSpaceTableRecord, pin, sceneType);
    }

    /**
     * Appends each reference the factory returns straight into the catalog definition; the layer
     * id is passed on to the factory, and sceneType plays no part here.
     */
    @Override
    public void addSymbolBlockReference(OdaMemoryTransaction odaMemoryTransaction,
                                        OdDbBlockTableRecord catalogBlockTableRecord,
                                        OdDbObjectId layerObjectId, Pin pin, SceneType sceneType) throws Exception {
        getPinTypeSymbolFactory().getPinTypeSymbolReferences(odaMemoryTransaction, layerObjectId, pin, null)
                .forEach(catalogBlockTableRecord::appendOdDbEntity);
    }

    /**
     * Creates the factory on first use from this loader's two databases and keeps it in the field,
     * so later calls on the same loader reuse one instance.
     */
    private PinTypeSymbolFactory getPinTypeSymbolFactory() {
        if (Objects.isNull(pinTypeSymbolFactory)) {
            pinTypeSymbolFactory = new PinTypeSymbolFactory(getDatabase(), getOdDbDatabase());
        }
        return pinTypeSymbolFactory;
    }

}
