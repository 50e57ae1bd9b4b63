package de.daldavik.infocable.modules.symbol.geom.oda.oddb.loader;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.oda.model.factories.app.OdaOrigin;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.core.CatalogEntity;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.symbol.geom.oda.oddb.loader.symbol.CatalogObjectSymbolLoader;
import de.daldavik.infocable.modules.symbol.geom.oda.oddb.loader.symbol.CatalogSymbolLoader;
import de.daldavik.infocable.modules.symbol.geom.oda.oddb.loader.symbol.PinSymbolLoader;
import de.daldavik.infocable.modules.symbol.geom.oda.oddb.loader.symbol.PortSymbolLoader;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdaGeomUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;
import java.util.stream.Stream;

/**
 * Loads the symbol of one database object into the model space, once per scene type, placing each
 * result beside the previous one.
 */
public class IfcaDatabaseSymbolLoader implements IfcaDatabaseCompound, CatalogSymbolLoader<IfcaDatabaseObject>, OdaOrigin {

    private final IfcaDatabase ifcaDatabase;

    private final OdDbDatabase odDbDatabase;

    private final IfcaDatabaseObject ifcaDatabaseObject;

    public IfcaDatabaseSymbolLoader(IfcaDatabase ifcaDatabase, OdDbDatabase odDbDatabase, IfcaDatabaseObject ifcaDatabaseObject) {
        this.ifcaDatabase = ifcaDatabase;
        this.odDbDatabase = odDbDatabase;
        this.ifcaDatabaseObject = ifcaDatabaseObject;
    }

    /**
     * Lädt das Symbol für ein oder mehrere {@link SceneType}.
     * Der Writelock bleibt dabei über alle Operationen erhalten.
     * @param sceneTypes Array von {@link SceneType}
     *
     * @throws Exception falls etwas schieflief
     */
    public void loadSceneTypeSymbols(SceneType... sceneTypes) throws Exception {
        // Write lock and memory transaction are both held across every scene type, so all symbols
        // are built as one operation; they are closed in reverse order.
        try (
                AutoCloseable writeLock = OdaLock.writeLock(getOdDbDatabase());
                OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction();
        ) {
            OdDbBlockReference blockReferenceLeft = null;
            // The database file name is set from the object name before loading, "Null" when no
            // object is given.
            getOdDbDatabase().setFilename(getFileName());
            for (SceneType sceneType : sceneTypes) {
                // Model space is reopened for write on each pass because each iteration adds new
                // references to it.
                OdDbBlockTableRecord modelSpaceRecord = OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(getOdDbDatabase(), OpenMode.kForWrite);
                // May be null when the object is neither a catalog object nor a port or pin in a
                // Rack or Schacht scene; that scene type is then skipped.
                final OdDbBlockReference blockReferenceRight = loadSymbolReference(odaMemoryTransaction, modelSpaceRecord, ifcaDatabaseObject, sceneType);
                if (Objects.isNull(blockReferenceRight)) {
                    continue;
                }
                // An origin marker is added for every scene type and moved onto the loaded
                // symbol's position after ordering.
                OdDbBlockReference odaOriginReference = createOriginOdDbBlockReference(getOdDbDatabase());
                // Must run before the origin is positioned, since ordering moves the right
                // reference.
                order(blockReferenceLeft, blockReferenceRight);
                odaOriginReference.setPosition(blockReferenceRight.position());
                // Keeps the origin marker drawn above the symbol.
                OdDbBlockReferenceUtil.moveToTop(odaOriginReference);
                blockReferenceLeft = blockReferenceRight;
            }
        }
    }

    /**
     * Does nothing for the first symbol (no left neighbour). Otherwise shifts the right symbol so
     * its lower left extent corner meets the left symbol's lower right corner at z 0, plus 0.5 in
     * x. Example: left max x 10, min y 2; right min (3, 5, 0) gives shift (7, -3, 0), then x grows
     * by 0.5.
     */
    private void order(OdDbBlockReference blockReferenceLeft, OdDbBlockReference blockReferenceRight) throws Exception {
        if (Objects.nonNull(blockReferenceLeft) && Objects.nonNull(blockReferenceRight)) {
            // place the right symbol next to the right edge of the left one
            OdGeExtents3d leftExtents3d = OdaGeomUtil.getOdGeExtents3d(blockReferenceLeft);
            OdGeExtents3d rightOdGeExtents3d = OdaGeomUtil.getOdGeExtents3d(blockReferenceRight);
            OdGeVector3d diffVector3d = new OdGePoint3d(leftExtents3d.maxPoint().getX(), leftExtents3d.minPoint().getY(), 0)
                    .subtract(rightOdGeExtents3d.minPoint());
            // keep a small gap between the symbols
            OdGePoint3d rightPosition = blockReferenceRight.position();
            rightPosition = rightPosition.add(diffVector3d);
            rightPosition.setX(rightPosition.getX() + 0.5d);
            blockReferenceRight.setPosition(rightPosition);
        }
    }

    /**
     * Name used as the database file name: entity name for catalog entities and net objects, else
     * the class simple name.
     */
    private String getFileName() {
        if (Objects.isNull(ifcaDatabaseObject)) {
            return "Null";
        }
        if (ifcaDatabaseObject instanceof CatalogEntity) {
            return ((CatalogEntity) ifcaDatabaseObject).getName();
        }
        if (ifcaDatabaseObject instanceof NetObject) {
            return ((NetObject) ifcaDatabaseObject).getName();
        }
        return ifcaDatabaseObject.getClass().getSimpleName();
    }


    @Override
    public OdDbBlockReference loadSymbolReference(OdaMemoryTransaction odaMemoryTransaction, OdDbBlockTableRecord modelSpaceRecord, IfcaDatabaseObject databaseObject, SceneType sceneType) throws Exception {
        // Catalog objects load in every scene type; ports and pins only in Rack and Schacht
        // scenes; everything else yields null.
        if (databaseObject instanceof CatalogObject) {
            return loadCatalogObjectSymbol(odaMemoryTransaction, modelSpaceRecord, (CatalogObject) databaseObject, sceneType);
        }
        if (Stream.of(SceneType.Rack, SceneType.Schacht).anyMatch(type -> type == sceneType)) {
            if (databaseObject instanceof Port) {
                return loadPortSymbol(odaMemoryTransaction, modelSpaceRecord, (Port) databaseObject, sceneType);
            }
            if (databaseObject instanceof Pin) {
                return loadPinSymbol(odaMemoryTransaction, modelSpaceRecord, (Pin) databaseObject, sceneType);
            }
        }
        return null;
    }

    /**
     * Lädt das Symbol für ein {@link CatalogObject}
     * @param catalogObject das {@link CatalogObject}
     * @param sceneType der {@link SceneType}
     *
     * @return ein {@link OdDbBlockReference}
     *
     * @throws Exception falls ein Fehler auftritt
     */
    private OdDbBlockReference loadCatalogObjectSymbol(OdaMemoryTransaction odaMemoryTransaction, OdDbBlockTableRecord modelSpaceRecord, CatalogObject catalogObject, SceneType sceneType) throws Exception {
        CatalogObjectSymbolLoader catalogObjectSymbolLoader = new CatalogObjectSymbolLoader(getDatabase(), getOdDbDatabase());
        return catalogObjectSymbolLoader.loadSymbolReference(odaMemoryTransaction, modelSpaceRecord, catalogObject, sceneType);
    }

    /**
     * Lädt ein {@link Port}
     * @param odaMemoryTransaction {@link OdaMemoryTransaction}
     * @param modelSpaceRecord {@link OdDbBlockTableRecord}
     * @param port das {@link Port}
     * @param sceneType der {@link SceneType}
     *
     * @return ein das {@link Port} als {@link OdDbBlockReference}
     *
     * @throws Exception falls etwas schiefgeht
     */
    private OdDbBlockReference loadPortSymbol(OdaMemoryTransaction odaMemoryTransaction, OdDbBlockTableRecord modelSpaceRecord, Port port, SceneType sceneType) throws Exception {
        PortSymbolLoader portSymbolLoader = new PortSymbolLoader(getDatabase(), getOdDbDatabase());
        return portSymbolLoader.loadSymbolReference(odaMemoryTransaction, modelSpaceRecord, port, sceneType);
    }

    /**
     * Lädt ein {@link Pin}
     * @param odaMemoryTransaction {@link OdaMemoryTransaction}
     * @param modelSpaceRecord {@link OdDbBlockTableRecord}
     * @param pin das {@link Pin}
     * @param sceneType der {@link SceneType}
     *
     * @return ein das {@link Pin} als {@link OdDbBlockReference}
     *
     * @throws Exception falls etwas schiefgeht
     */
    private OdDbBlockReference loadPinSymbol(OdaMemoryTransaction odaMemoryTransaction, OdDbBlockTableRecord modelSpaceRecord, Pin pin, SceneType sceneType) throws Exception {
        PinSymbolLoader pinSymbolLoader = new PinSymbolLoader(getDatabase(), getOdDbDatabase());
        return pinSymbolLoader.loadSymbolReference(odaMemoryTransaction, modelSpaceRecord, pin, sceneType);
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
