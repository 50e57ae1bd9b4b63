/*
 * Builds the drawing block for a catalog object and, for Rack and Schacht scenes, fills it with
 * the object's installations. loadSymbolReference hands off to the inherited
 * createCatalogSymbolReference. This class overrides two hooks: createCatalogBlockTableRecord adds
 * visible child catalog objects, slots, ports and pins to the parent record, and
 * createSymbolBlockTableRecord picks a symbol name by scene and point of view. It then reuses or
 * imports that block into the target database, or falls back to a missing or substitute symbol.
 * Each installation kind gets its own loader, which shares this loader's two databases and the
 * caller's memory transaction.
 */
package de.daldavik.infocable.modules.symbol.geom.oda.oddb.loader.symbol;

import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.database.methods.catalog.SlotMethods;
import de.daldavik.infocable.database.methods.geom.DXFCellsDatabaseMethods;
import de.daldavik.infocable.database.methods.geom.oda.OdaDXFCellsDatabaseMethods;
import de.daldavik.infocable.geom.app.model.symbol.MissingSymbolSize;
import de.daldavik.infocable.geom.oda.model.factories.app.OdaMissingSymbol;
import de.daldavik.infocable.geom.oda.model.factories.app.WblockCloneObjects;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.ChildCatalogObject;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.Slot;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.scene.SceneObjectSupportImpl;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

public class CatalogObjectSymbolLoader extends AbstractCatalogSymbolLoader<CatalogObject> {


    public CatalogObjectSymbolLoader(IfcaDatabase ifcaDatabase, OdDbDatabase odDbDatabase) {
        super(ifcaDatabase, odDbDatabase);
    }

    /**
     * Uses the caller's model space record as the container. Child catalog objects below reuse the
     * same createCatalogSymbolReference, with their parent's block record as the container
     * instead.
     */
    @Override
    public OdDbBlockReference loadSymbolReference(OdaMemoryTransaction odaMemoryTransaction, OdDbBlockTableRecord modelSpaceRecord, CatalogObject catalogObject, SceneType sceneType) throws Exception {
        return createCatalogSymbolReference(odaMemoryTransaction, modelSpaceRecord, catalogObject, sceneType);
    }

    @Override
    public OdDbBlockTableRecord createCatalogBlockTableRecord(OdaMemoryTransaction odaMemoryTransaction, OdDbObjectId layerObjectId,
                                                              CatalogObject catalogObject, SceneType sceneType) throws Exception {
        // The parent record is built first so that installations can be added into the record it
        // returns; other scene types get the plain record.
        final OdDbBlockTableRecord catalogBlockTableRecord = super.createCatalogBlockTableRecord(odaMemoryTransaction, layerObjectId, catalogObject, sceneType);
        if (Stream.of(SceneType.Rack, SceneType.Schacht).anyMatch(type -> type == sceneType)) {
            loadInstallations(odaMemoryTransaction, catalogBlockTableRecord, catalogObject, sceneType);
        }
        return catalogBlockTableRecord;
    }

    private void loadInstallations(OdaMemoryTransaction odaMemoryTransaction, OdDbBlockTableRecord catalogBlockTableRecord,
                                   CatalogObject catalogObject, SceneType sceneType) throws Exception{
        // Installations are added in a fixed order (child catalog objects, slots, ports, then
        // pins), all into the same parent block record.
        loadChildCatalogObjects(odaMemoryTransaction, catalogBlockTableRecord, catalogObject, sceneType);
        loadSlotObjects(odaMemoryTransaction, catalogBlockTableRecord, catalogObject, sceneType);
        loadPorts(odaMemoryTransaction, catalogBlockTableRecord, catalogObject, sceneType);
        loadPins(odaMemoryTransaction, catalogBlockTableRecord, catalogObject, sceneType);
    }

    private void loadChildCatalogObjects(OdaMemoryTransaction odaMemoryTransaction, OdDbBlockTableRecord catalogBlockTableRecord,
                                         CatalogObject catalogObject, SceneType sceneType) throws Exception {
        // Each visible child gets its own reference, created inside the parent's block record and
        // then moved and rotated to its mounting position.
        for (ChildCatalogObject childCatalogObject : getChildCatalogObjects(catalogObject)) {
            OdDbBlockReference childBlockReference = createCatalogSymbolReference(odaMemoryTransaction, catalogBlockTableRecord,
                    childCatalogObject.getCatalogObject(), sceneType);
            transform(childBlockReference, childCatalogObject);
        }
    }

    private Iterable<ChildCatalogObject> getChildCatalogObjects(CatalogObject catalogObject) throws SQLException {
        CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(getDatabase());
        // Only children whose isVisible returns true are kept. The list is collected eagerly, so
        // the query is finished before any child symbol is loaded.
        return catalogObjectMethods.getChildCatalogObjects(catalogObject).stream().filter(ChildCatalogObject::isVisible).collect(Collectors.toList());
    }

    private void transform(OdDbBlockReference childBlockReference, ChildCatalogObject childCatalogObject) {
        Point3d mountingPointMM = Convert2D3d.getPoint3d(childCatalogObject.getMountingPointMM());
        // Math.toRadians treats the mounting angle as degrees, so 90 becomes about 1.5708. The
        // mounting point is passed through getMountingPointM before the transform.
        double anrad = Math.toRadians(childCatalogObject.getMountingAngle());
        OdDbBlockReferenceUtil.transform(childBlockReference, CatalogSymbolLoader.getMountingPointM(mountingPointMM), anrad);
    }

    private void loadSlotObjects(OdaMemoryTransaction odaMemoryTransaction, OdDbBlockTableRecord catalogBlockTableRecord, CatalogObject catalogObject,
                                 SceneType sceneType) throws Exception {
        Collection<Slot> slots = getSlots(catalogObject);
        // A single slot loader is created only when at least one visible slot exists, and it is
        // reused for every slot. Each call gets the parent block record as its container, and the
        // returned references are not kept.
        if (!slots.isEmpty()) {
            SlotSymbolLoader slotSymbolLoader = new SlotSymbolLoader(getDatabase(), getOdDbDatabase());
            for (Slot slot : slots) {
                slotSymbolLoader.loadSymbolReference(odaMemoryTransaction, catalogBlockTableRecord, slot, sceneType);
            }
        }
    }

    private Collection<Slot> getSlots(CatalogObject parentCatalogObject) throws SQLException {
        SlotMethods slotMethods = SlotMethods.getInstance(getDatabase());
        // Slots come from SlotMethods and are filtered by visibility before any loader work
        // starts.
        return slotMethods.getSlots(parentCatalogObject).stream().filter(SceneObjectSupportImpl::isVisible).collect(Collectors.toList());
    }

    private void loadPorts(OdaMemoryTransaction odaMemoryTransaction, OdDbBlockTableRecord catalogBlockTableRecord,
                           CatalogObject parentCatalogObject, SceneType sceneType) throws Exception {
        Collection<Port> ports = getPorts(parentCatalogObject);
        // Follows the same pattern as slots: one port loader is created only for a non-empty list,
        // and the parent block record is the container for each port.
        if (!ports.isEmpty()) {
            PortSymbolLoader portSymbolLoader = new PortSymbolLoader(getDatabase(), getOdDbDatabase());
            for (Port port : ports) {
                portSymbolLoader.loadSymbolReference(odaMemoryTransaction, catalogBlockTableRecord, port, sceneType);
            }
        }
    }

    private Collection<Port> getPorts(CatalogObject parentCatalogObject) throws SQLException {
        PortMethods portMethods = PortMethods.getInstance(getDatabase());
        // addPorts is called on the parent object first. The visible ports are then read from the
        // object itself, not from a PortMethods query.
        portMethods.addPorts(parentCatalogObject);
        return parentCatalogObject.getPorts(Port::isVisible);
    }

    private void loadPins(OdaMemoryTransaction odaMemoryTransaction, OdDbBlockTableRecord catalogBlockTableRecord,
                          CatalogObject parentCatalogObject, SceneType sceneType) throws Exception {
        Collection<Pin> pins = getPins(parentCatalogObject);
        // Pins come after ports, so they are the last installations added to the parent block.
        if (!pins.isEmpty()) {
            PinSymbolLoader pinSymbolLoader = new PinSymbolLoader(getDatabase(), getOdDbDatabase());
            for (Pin pin : pins) {
                pinSymbolLoader.loadSymbolReference(odaMemoryTransaction, catalogBlockTableRecord, pin, sceneType);
            }
        }
    }

    private Collection<Pin> getPins(CatalogObject parentCatalogObject) throws SQLException {
        PortMethods portMethods = PortMethods.getInstance(getDatabase());
        // Unlike ports, pins are queried from PortMethods directly and filtered by isVisible here.
        return portMethods.getPins(parentCatalogObject).stream().filter(Pin::isVisible).collect(Collectors.toList());
    }

    @Override
    public OdDbBlockTableRecord createSymbolBlockTableRecord(OdaMemoryTransaction odaMemoryTransaction, CatalogObject catalogObject, SceneType sceneType) throws Exception {
        // The two fallbacks differ in size. When there is no symbol name at all, the result is the
        // missing-symbol block at SlotSize. When a name exists but its block cannot be found or
        // loaded, the result is a substitute for that name at SymbolViewSize.
        String symbolName = selectSymbolName(catalogObject, sceneType);
        if (Objects.isNull(symbolName)) {
            return OdaMissingSymbol.getMissingSymbolBlockTableRecord(getOdDbDatabase(), MissingSymbolSize.SlotSize);
        } else {
            return Optional.ofNullable(this.loadBlockTableRecordFromDatabase(odaMemoryTransaction, symbolName))
                    .orElseGet(() -> OdaMissingSymbol.substituteSymbol(getOdDbDatabase(), symbolName, MissingSymbolSize.SymbolViewSize));
        }
    }

    private String selectSymbolName(CatalogObject catalogObject, SceneType sceneType) throws SQLException {
        // In Rack and Schacht scenes, objects accepted by testCatalogObject for "SCHRANK",
        // "GESTELL" or "SCHACHT" try the FRONT view first; a null name falls through to
        // getPointOfView. Example: such an object in a Rack scene with no FRONT name and
        // getWertIdTrassenEndsymbol equal to 501 asks for FRONT again, otherwise for TOP.
        if (Stream.of(SceneType.Rack, SceneType.Schacht).anyMatch(t -> t == sceneType)) {
            if (StructureConstants.testCatalogObject(catalogObject, "SCHRANK", "GESTELL", "SCHACHT")) {
                String symbolName = getSymbolName(catalogObject, PointOfView.FRONT);
                if (Objects.nonNull(symbolName)) {
                    return symbolName;
                }
            }
        }
        return getSymbolName(catalogObject, getPointOfView(catalogObject, sceneType));
    }

    private String getSymbolName(CatalogObject catalogObject, PointOfView pointOfView) throws SQLException {
        DXFCellsDatabaseMethods dxfCellsDatabaseMethods = DXFCellsDatabaseMethods.getInstance(getDatabase());
        return dxfCellsDatabaseMethods.getSymbolName(catalogObject, pointOfView);
    }

    private PointOfView getPointOfView(CatalogObject catalogObject, SceneType sceneType) throws SQLException {
        // FRONT is chosen only in a Rack or Schacht scene when getWertIdTrassenEndsymbol equals
        // 501. Every other combination gets TOP, for example Schacht with 500, or any other scene
        // with 501.
        if (Stream.of(SceneType.Rack, SceneType.Schacht).anyMatch(t -> t == sceneType)) {
            if (catalogObject.getWertIdTrassenEndsymbol() == 501L) {
                return PointOfView.FRONT;
            }
        }
        return PointOfView.TOP;
    }

    /**
     * Lade den symbolName aus der ifca-Datenbank
     *
     * @param odaMemoryTransaction {@link OdaMemoryTransaction}
     * @param symbolName der Symbolname
     *
     * @return ein {@link OdDbBlockTableRecord}, oder <code>null</code>
     */
    private OdDbBlockTableRecord loadBlockTableRecordFromDatabase(OdaMemoryTransaction odaMemoryTransaction, String symbolName) throws SQLException, IOException {
        // Looks for a block with this name in the target database first. Only when none exists is
        // the symbol database loaded, so a block already present is reused rather than imported
        // again.
        WblockCloneObjects wblockCloneObjects = new WblockCloneObjects(symbolName);
        OdDbBlockTableRecord symbolBlockTableRecord = wblockCloneObjects.getOdDbBlockTableRecord(getOdDbDatabase());
        if (Objects.isNull(symbolBlockTableRecord)) {
            OdaDXFCellsDatabaseMethods odaDXFCellsDatabaseMethods = OdaDXFCellsDatabaseMethods.getInstance(getDatabase());
            // The symbol database is always loaded for the TOP view, whichever view
            // selectSymbolName used to find the name.
            OdDbDatabase symbolOdDbDatabase = odaDXFCellsDatabaseMethods.loadOdaDatabase(odaMemoryTransaction, PointOfView.TOP, symbolName);
            if (Objects.nonNull(symbolOdDbDatabase)) {
                OdDbBlockTableRecord seedBlockTableRecord = wblockCloneObjects.getOdDbBlockTableRecord(symbolOdDbDatabase);
                if (Objects.nonNull(seedBlockTableRecord)) {
                    // the loaded symbol database contains the block, clone it into the target database
                    symbolBlockTableRecord = wblockCloneObjects.cloneBlockTableRecord(symbolOdDbDatabase, seedBlockTableRecord, getOdDbDatabase());
                } else {
                    // no such block in the loaded database, insert the whole database as a block
                    OdDbObjectId odDbObjectId = getOdDbDatabase().insert(wblockCloneObjects.getBlockTableRecordName(), symbolOdDbDatabase, false);
                    // The block created by the insert is reopened for read only.
                    symbolBlockTableRecord = OdDbBlockTableRecord.cast(odDbObjectId.safeOpenObject(OpenMode.kForRead));
                }
            }
        }
        // Null is returned only when the target has no such block and no symbol database could be
        // loaded; createSymbolBlockTableRecord then falls back to a substitute symbol.
        return symbolBlockTableRecord;
    }

}
