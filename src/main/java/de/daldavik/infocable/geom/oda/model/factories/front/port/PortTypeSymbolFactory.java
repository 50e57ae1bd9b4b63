/*
 * Supplies the block used to draw a catalog port. Each installed port type's symbol is loaded from
 * the front-view symbol store, copied into the drawing database, renamed per type and occupancy,
 * moved onto the port layer and given the occupancy colour. If exactly one port type yields a
 * symbol, its block is returned directly. With several, a combining block holds one reference per
 * installation at its mounting point and angle. Like the pin-group builder, the class is a map
 * from block name to handle, and it checks that map, then the database by name, before it creates
 * anything.
 */
package de.daldavik.infocable.geom.oda.model.factories.front.port;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.database.methods.geom.oda.OdaDXFCellsDatabaseMethods;
import de.daldavik.infocable.database.methods.geom.oda.OdaSymbolNameUtil;
import de.daldavik.infocable.geom.app.model.symbol.MissingSymbolSize;
import de.daldavik.infocable.geom.oda.model.factories.app.OdaMissingSymbol;
import de.daldavik.infocable.geom.oda.model.factories.app.WblockCloneObjects;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortInstallation;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.records.PointOfView;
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
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class PortTypeSymbolFactory extends HashMap<String, OdDbHandle> implements IfcaDatabaseCompound, OdDbDatabaseCompound {

    private static final long serialVersionUID = 1360201070170146471L;

    private final IfcaDatabase ifcaDatabase;

    private final OdDbDatabase odDbDatabase;

    public PortTypeSymbolFactory(IfcaDatabase ifcaDatabase, OdDbDatabase odDbDatabase) {
        super(2);

        this.ifcaDatabase = ifcaDatabase;
        this.odDbDatabase = odDbDatabase;
    }

    /**
     * An empty map means no port type yielded a symbol, so null is returned. For a single entry
     * the type block is returned as is, so that installation's mounting point and angle are not
     * applied.
     */
    public OdDbBlockTableRecord getPortSymbolBlockTableRecord(OdaMemoryTransaction odaMemoryTransaction, Port port, PortOccupy portOccupy) throws SQLException, IOException {
        final Map<PortInstallation, OdDbBlockTableRecord> symbolBlockTableRecords = getPortTypeSymbolBlockTableRecords(odaMemoryTransaction, port, portOccupy);
        if (symbolBlockTableRecords.isEmpty()) {
            return null;
        } else if (symbolBlockTableRecords.size() == 1) {
            return symbolBlockTableRecords.values().stream().findFirst().get();
        } else {
            return getPortTypesSymbolTableRecord(port, portOccupy, symbolBlockTableRecords);
        }
    }

    private OdDbBlockTableRecord getPortTypesSymbolTableRecord(Port port, PortOccupy portOccupy, Map<PortInstallation, OdDbBlockTableRecord> portTypeSymbolBlockTableRecords) {
        // The name is POI, the port id, an underscore and the occupancy name; port 42 with an
        // occupancy named A gives POI42_A.
        String symbolName = String.format("POI%d_%s", port.getId(), portOccupy.name());

        OdDbBlockTableRecord symbolTableRecord = getOdDbBlockTableRecord(symbolName);
        // The new combining block's handle is not put in the map here; a later call finds it
        // through the name search in getOdDbBlockTableRecord, which then caches it.
        if (Objects.isNull(symbolTableRecord)) {
            symbolTableRecord = OdDbBlockTableRecordUtil.createOdDbBlockTableRecord(getOdDbDatabase(), symbolName);
            for (PortInstallation portInstallation : portTypeSymbolBlockTableRecords.keySet()) {
                // A null layer is passed, so no layer is set on these references.
                symbolTableRecord.appendOdDbEntity(createPortInstallationReference(portTypeSymbolBlockTableRecords.get(portInstallation), null, portInstallation));
            }
        }

        return symbolTableRecord;
    }

    /**
     * Unlike getPortSymbolBlockTableRecord, this returns loose references on the given layer, one
     * per port type that has a symbol, and never builds a combining block.
     */
    public List<OdDbBlockReference> getPortTypeSymbolReferences(OdaMemoryTransaction odaMemoryTransaction, OdDbObjectId layerObjectId, Port port, PortOccupy portOccupy) throws SQLException, IOException {
        final Map<PortInstallation, OdDbBlockTableRecord> symbolRecords = getPortTypeSymbolBlockTableRecords(odaMemoryTransaction, port, portOccupy);
        return symbolRecords.keySet().stream()
                .map(portInstallation -> createPortInstallationReference(symbolRecords.get(portInstallation), layerObjectId, portInstallation))
                .collect(Collectors.toList());
    }

    private Map<PortInstallation, OdDbBlockTableRecord> getPortTypeSymbolBlockTableRecords(OdaMemoryTransaction odaMemoryTransaction, Port port, PortOccupy portOccupy) throws SQLException, IOException {
        // Keyed by installation; iteration order of this HashMap does not follow the id order that
        // getPortInstallations produces.
        final Map<PortInstallation, OdDbBlockTableRecord> portTypeSymbolRecords = new HashMap<>(2);

        for (PortInstallation portInstallation : getPortInstallations(port)) {
            // Port types whose symbol record is null are skipped, so the map can be smaller than
            // the number of installations, or empty.
            Optional.ofNullable(getPortTypeSymbolRecord(odaMemoryTransaction, portInstallation.getPortType(), portOccupy))
                    .ifPresent(portTypeSymbolRecord -> portTypeSymbolRecords.put(portInstallation, portTypeSymbolRecord));
        }

        return portTypeSymbolRecords;
    }

    private Iterable<PortInstallation> getPortInstallations(Port port) throws SQLException {
        PortMethods portMethods = PortMethods.getInstance(getDatabase());
        // The return value is discarded; the port types are read from port.getPortTypes()
        // afterwards.
        portMethods.getPortTypes(port);

        // Each iteration of the returned Iterable sorts the port's types by id again, maps each
        // one to its installation on this port and drops types that have no installation.
        return () -> port.getPortTypes().stream()
                .sorted((pt1, pt2) -> Long.compare(pt1.getId(), pt2.getId()))
                .map(portType -> port.getInstallation(portType))
                .filter(Objects::nonNull)
                .iterator();
    }

    private OdDbBlockTableRecord getPortTypeSymbolRecord(OdaMemoryTransaction odaMemoryTransaction, PortType portType, PortOccupy portOccupy) throws SQLException, IOException {
        // The name joins the symbol's base name, the type id and the occupancy name, so base name
        // S, id 5 and occupancy A give S_5_A. Two port types that share a symbol therefore still
        // get separate blocks.
        final String symbolName = String.format("%s_%d_%s", OdaSymbolNameUtil.getBaseName(portType.getSymbol()), portType.getId(), portOccupy.name());

        OdDbBlockTableRecord portTypeSymbolBlockTableRecord = getOdDbBlockTableRecord(symbolName);
        if (Objects.isNull(portTypeSymbolBlockTableRecord)) {
            portTypeSymbolBlockTableRecord = createPortTypeSymbolBlockTableRecord(odaMemoryTransaction, portType, symbolName, portOccupy);

            // A null result, which happens only when no seed database was loaded, is not cached,
            // so the load is tried again on the next request.
            if (Objects.nonNull(portTypeSymbolBlockTableRecord)) {
                put(symbolName, portTypeSymbolBlockTableRecord.getDbHandle());
            }
        }

        return portTypeSymbolBlockTableRecord;
    }

    private OdDbBlockTableRecord getOdDbBlockTableRecord(String symbolName) {
        OdDbBlockTableRecord odDbBlockTableRecord = Optional.ofNullable(get(symbolName))
                .map(getOdDbDatabase()::getOdDbObjectId)
                .map(odDbObjectId -> odDbObjectId.safeOpenObject(OpenMode.kForRead))
                .map(OdDbBlockTableRecord::cast)
                .orElse(null);

        if (Objects.isNull(odDbBlockTableRecord)) {
            odDbBlockTableRecord = OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(getOdDbDatabase(), symbolName, OpenMode.kForRead);

            if (Objects.nonNull(odDbBlockTableRecord)) {
                put(odDbBlockTableRecord.getName(), odDbBlockTableRecord.getDbHandle());
            }
        }

        return odDbBlockTableRecord;
    }

    /**
     * Returns null only when no seed database is loaded; otherwise the result is a cloned block,
     * an inserted block or a substitute block.
     */
    private OdDbBlockTableRecord createPortTypeSymbolBlockTableRecord(OdaMemoryTransaction odaMemoryTransaction, PortType portType, String symbolName, PortOccupy portOccupy) throws SQLException, IOException {
        OdDbBlockTableRecord portTypeSymbolRecord = null;

        OdDbDatabase seedOdDbDatabase = loadPortTypeSymbolOdDbDatabase(odaMemoryTransaction, portType);
        if (Objects.nonNull(seedOdDbDatabase)) {
            WblockCloneObjects wblockCloneObjects = new WblockCloneObjects(portType.getSymbol());
            // If the seed holds the symbol as a named block, that block is cloned across;
            // otherwise the whole seed database is inserted as a new block under the symbol's
            // block name.
            OdDbBlockTableRecord seedBlockTableRecord = wblockCloneObjects.getOdDbBlockTableRecord(seedOdDbDatabase);
            if (Objects.nonNull(seedBlockTableRecord)) {
                portTypeSymbolRecord = wblockCloneObjects.cloneBlockTableRecord(seedOdDbDatabase, seedBlockTableRecord, getOdDbDatabase());
                // The record must be open for write because its entities are restyled and the
                // record is renamed below.
                portTypeSymbolRecord.assertWriteEnabled();
            } else {
                OdDbObjectId odDbObjectId = getOdDbDatabase().insert(wblockCloneObjects.getBlockTableRecordName(), seedOdDbDatabase, false);
                portTypeSymbolRecord = OdDbBlockTableRecord.cast(odDbObjectId.safeOpenObject(OpenMode.kForWrite));
            }

            if (Objects.nonNull(portTypeSymbolRecord)) {
                OdDbObjectId layerObjectId = OdaLayerUtil.createLayerIdIfNeeded(getOdDbDatabase(), OdaLayer.PortLayer.name());
                // Puts every entity of the block on the port layer and gives it the occupancy
                // colour.
                OdDbBlockReferenceUtil.setOdaEntitiesAttributes(portTypeSymbolRecord, layerObjectId, portOccupy.getOdCmColor(), null);
                // Renaming to the type-and-occupancy name lets later lookups by name find this
                // block.
                portTypeSymbolRecord.setName(symbolName);
            } else {
                portTypeSymbolRecord = OdaMissingSymbol.substituteSymbol(odDbDatabase, symbolName, MissingSymbolSize.PortSize);
            }
        }

        return portTypeSymbolRecord;
    }

    private OdDbDatabase loadPortTypeSymbolOdDbDatabase(OdaMemoryTransaction odaMemoryTransaction, PortType portType) throws SQLException, IOException {
        OdaDXFCellsDatabaseMethods odaDXFCellsDatabaseMethods = OdaDXFCellsDatabaseMethods.getInstance(getDatabase());
        // The symbol is always loaded for the FRONT point of view.
        return odaDXFCellsDatabaseMethods.loadOdaDatabase(odaMemoryTransaction, PointOfView.FRONT, portType.getSymbol());
    }

    private OdDbBlockReference createPortInstallationReference(OdDbBlockTableRecord portTypeSymbolRecord, OdDbObjectId layerObjectId, PortInstallation portInstallation) {
        final OdDbBlockReference symbolReference = OdDbBlockReferenceUtil.createEmptyBlockReference(getOdDbDatabase());

        symbolReference.setBlockTableRecord(portTypeSymbolRecord.objectId());
        // The layer is optional; null leaves the reference's layer unset.
        Optional.ofNullable(layerObjectId).ifPresent(symbolReference::setLayer);
        // The installation's mounting point is converted to metres and its angle from degrees to
        // radians before the reference is placed.
        OdDbBlockReferenceUtil.transform(symbolReference, CatalogSymbolLoader.getMountingPointM(portInstallation.getMountingPoint()), Math.toRadians(portInstallation.getMountingAngle()));

        return symbolReference;
    }

    @Override
    public OdDbDatabase getOdDbDatabase() {
        return odDbDatabase;
    }

    @Override
    public IfcaDatabase getDatabase() {
        return ifcaDatabase;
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
