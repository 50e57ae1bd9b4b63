/*
 * Builds and caches one block per distinct pin-group configuration; the block holds a reference to
 * the symbol of each installation of each pin, placed relative to the port instance's mounting
 * point. The class is itself a map from block name to database handle, so a repeat request for the
 * same pins and occupancy reopens the existing block instead of rebuilding it. A lookup first
 * tries the cached handle, then searches the drawing database by name and caches any hit; only
 * when both fail is a new block created. Pin symbols come from a PinTypeSymbolFactory that is
 * created lazily and shared by every group this instance builds.
 */
package de.daldavik.infocable.geom.oda.model.factories.front.port;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.math.Math3D;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.oda.model.factories.front.pin.PinTypeSymbolFactory;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.PinInstallation;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.modules.symbol.geom.oda.oddb.loader.symbol.CatalogSymbolLoader;
import de.daldavik.oda.core.OdDbDatabaseCompound;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

public class PinGroupSymbolFactory extends HashMap<String, OdDbHandle>  implements IfcaDatabaseCompound, OdDbDatabaseCompound {

    private static final long serialVersionUID = 5849758260779782597L;

    private final IfcaDatabase ifcaDatabase;

    private final OdDbDatabase odDbDatabase ;

    private PinTypeSymbolFactory pinTypeSymbolFactory;

    public PinGroupSymbolFactory(IfcaDatabase ifcaDatabase, OdDbDatabase odDbDatabase) {
        // Initial capacity of two; the map grows as more names are cached.
        super(2);

        this.ifcaDatabase = ifcaDatabase;
        this.odDbDatabase = odDbDatabase;
    }

    public OdDbBlockTableRecord getPinGroupSymbolRecord(OdaMemoryTransaction odaMemoryTransaction, PortInstance portInstance) throws SQLException, IOException {
        final String symbolName = getSymbolName(portInstance);

        OdDbBlockTableRecord symbolBlockTableRecord = getOdDbBlockTableRecord(symbolName);
        if (Objects.isNull(symbolBlockTableRecord)) {
            symbolBlockTableRecord = createPinGroupSymbolRecord(odaMemoryTransaction, symbolName, portInstance);
        }

        return symbolBlockTableRecord;
    }

    /**
     * The name is PGR_, then the pin ids joined by underscores, then the occupancy name: pins 12
     * and 7 with an occupancy named A give PGR_12_7_A. Pin order is kept as given, so the same
     * pins in another order name a different block. With no pins, get() on the empty reduce result
     * throws NoSuchElementException.
     */
    private String getSymbolName(PortInstance portInstance) {
        return String.format("PGR_%s_%s",
                portInstance.getPins().stream()
                        .map(Pin::getId)
                        .map(Objects::toString)
                        .reduce((id1, id2) -> id1 + "_" + id2)
                        .get(),
                portInstance.getPortOccupy().name()
        );
    }

    /**
     * A null at any step of the chain (name not cached, handle without an object id, open
     * returning null) falls through to the search by name.
     */
    private OdDbBlockTableRecord getOdDbBlockTableRecord(String symbolName) {
        OdDbBlockTableRecord odDbBlockTableRecord = Optional.ofNullable(get(symbolName))
                .map(getOdDbDatabase()::getOdDbObjectId)
                .map(odDbObjectId -> odDbObjectId.safeOpenObject(OpenMode.kForRead))
                .map(OdDbBlockTableRecord::cast)
                .orElse(null);

        if (Objects.isNull(odDbBlockTableRecord)) {
            odDbBlockTableRecord = OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(getOdDbDatabase(), symbolName, OpenMode.kForRead);

            if (Objects.nonNull(odDbBlockTableRecord)) {
                // The record is cached under the name it reports, so the next lookup resolves
                // through its handle without a search.
                put(odDbBlockTableRecord.getName(), odDbBlockTableRecord.getDbHandle());
            }
        }

        return odDbBlockTableRecord;
    }

    /**
     * Creates the empty named block and makes sure the port layer exists before any pin references
     * are appended to the block.
     */
    private OdDbBlockTableRecord createPinGroupSymbolRecord(OdaMemoryTransaction odaMemoryTransaction, String symbolName, PortInstance portInstance) throws SQLException, IOException {
        final OdDbBlockTableRecord symbolBlockTableRecord = OdDbBlockTableRecordUtil.createOdDbBlockTableRecord(odDbDatabase, symbolName);
        final OdDbObjectId layerObjectId = OdaLayerUtil.createLayerIdIfNeeded(getOdDbDatabase(), OdaLayer.PortLayer.name());

        PortOccupy portOccupy = portInstance.getPortOccupy();
        Point3d mountingPoint = portInstance.getMountingPoint();

        for (Pin pin : portInstance.getPins()) {
            getPinSymbolReferences(odaMemoryTransaction, layerObjectId, pin, portOccupy, mountingPoint)
                    .forEach(symbolBlockTableRecord::appendOdDbEntity);
        }

        // Caching the new handle lets the next request with the same name reuse this block through
        // getOdDbBlockTableRecord.
        put(symbolName, symbolBlockTableRecord.getDbHandle());

        return symbolBlockTableRecord;
    }

    private Iterable<OdDbBlockReference> getPinSymbolReferences(OdaMemoryTransaction odaMemoryTransaction, OdDbObjectId layerObjectId, Pin pin, PortOccupy portOccupy, Point3d portInstanceMountingPoint) throws SQLException, IOException {
        // One pin symbol record per pin installation; each yields a separate reference, so a pin
        // installed in two places appears twice.
        final Map<PinInstallation, OdDbBlockTableRecord> symbolMap = getPinTypeSymbolFactory().getPinTypeSymbolBlockTableRecords(odaMemoryTransaction, pin, portOccupy);
        return symbolMap.entrySet().stream()
                .map(entry -> createPinSymbolReference(layerObjectId, entry.getKey(), entry.getValue(), portInstanceMountingPoint))
                .collect(Collectors.toList());
    }

    private OdDbBlockReference createPinSymbolReference(OdDbObjectId layerObjectId, PinInstallation pinInstallation, OdDbBlockTableRecord pinTypeSymbolRecord, Point3d portInstanceMountingPoint) {
        final OdDbBlockReference symbolReference = OdDbBlockReferenceUtil.createEmptyBlockReference(getOdDbDatabase());
        // The pin's offset inside the group is derived by Math3D.sub from the port instance's
        // mounting point and the installation's mounting point;
        // CatalogSymbolLoader.getMountingPointM converts it to metres before the transform.
        final Point3d mountingPointMM = Math3D.sub(portInstanceMountingPoint, pinInstallation.getMountingPoint());

        symbolReference.setBlockTableRecord(pinTypeSymbolRecord.objectId());
        symbolReference.setLayer(layerObjectId);

        // The installation angle is stored in degrees and converted to radians for the transform.
        OdDbBlockReferenceUtil.transform(symbolReference, CatalogSymbolLoader.getMountingPointM(mountingPointMM), Math.toRadians(pinInstallation.getMountingAngle()));

        return symbolReference;
    }

    private PinTypeSymbolFactory getPinTypeSymbolFactory() {
        if (Objects.isNull(pinTypeSymbolFactory)) {
            pinTypeSymbolFactory = new PinTypeSymbolFactory(getDatabase(), getOdDbDatabase());
        }

        return pinTypeSymbolFactory;
    }

    @Override
    public IfcaDatabase getDatabase() {
        return ifcaDatabase;
    }

    @Override
    public OdDbDatabase getOdDbDatabase() {
        return odDbDatabase;
    }

    /**
     * Refusing clone() keeps the inherited HashMap clone from copying the name cache together with
     * the database references.
     */
    @Override
    public Object clone() {
        throw new UnsupportedOperationException("Clone not supported!");
    }

}
