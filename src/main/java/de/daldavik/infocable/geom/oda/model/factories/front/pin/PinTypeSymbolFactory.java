/*
 * Resolves and builds block table records for pin symbols in a drawing database. A pin has one
 * installation per pin type. Each pin type's symbol is loaded from its front-view source database,
 * cloned or inserted into the drawing, set to the pin layer, colored by the port occupancy and
 * renamed. The class itself, as a map from symbol name to block handle, caches these records.
 * getPinSymbolBlockTableRecord returns a single type record directly, or for several it returns a
 * composite block named after the pin that places each type record at its installation's mounting
 * point and angle. getPinTypeSymbolReferences returns those placed references separately on a
 * given layer. Every lookup checks the cache, then the drawing by name, before building anything.
 */
package de.daldavik.infocable.geom.oda.model.factories.front.pin;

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
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.PinInstallation;
import de.daldavik.infocable.model.catalog.PinType;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class PinTypeSymbolFactory 
extends HashMap<String,OdDbHandle> 
implements IfcaDatabaseCompound,OdDbDatabaseCompound {

	private static final long serialVersionUID = 5257816326491782877L;

	private final IfcaDatabase ifcaDatabase;
	private final OdDbDatabase odDbDatabase;
	
	public PinTypeSymbolFactory(final IfcaDatabase ifcaDatabase,final OdDbDatabase odDbDatabase) {
		this.ifcaDatabase = ifcaDatabase;
		this.odDbDatabase = odDbDatabase;
	}
	
	/**
	 * With no usable pin type the result is null. With exactly one, that type's record is returned
	 * untransformed, so its installation offset and angle are not applied. With several, a
	 * composite block holds them all.
	 */
	public OdDbBlockTableRecord getPinSymbolBlockTableRecord(final OdaMemoryTransaction odaMemoryTransaction,final Pin pin,final PortOccupy portOccupy) throws SQLException, IOException {
		final Map<PinInstallation,OdDbBlockTableRecord> pinTypeSymbolRecords = this.getPinTypeSymbolBlockTableRecords(odaMemoryTransaction,pin,portOccupy);
		if(pinTypeSymbolRecords.isEmpty())
			return null;
		else if(pinTypeSymbolRecords.size()==1)
			return pinTypeSymbolRecords.values().stream().findFirst().get();
		else
			return this.getPinTypesSymbolTableRecord(pin, portOccupy, pinTypeSymbolRecords);
	}
	
	private OdDbBlockTableRecord getPinTypesSymbolTableRecord(
			final Pin pin, final PortOccupy portOccupy,
			final Map<PinInstallation, OdDbBlockTableRecord> pinTypeSymbolRecords) {
		// For example, pin id 42 gives "PIN42", and with an occupancy it becomes "PIN42_" followed
		// by the occupancy constant's name.
		String symbolName = String.format("PIN%d", pin.getId());
		if(Objects.nonNull(portOccupy)) {
			symbolName = String.format("%s_%s", symbolName, portOccupy.name());
		}
		// An existing composite is reused unchanged. A newly built one is not put in the cache
		// here, but a later lookup finds it by name and caches it then.
		OdDbBlockTableRecord symbolTableRecord = this.getOdDbBlockTableRecord(symbolName);
		if(Objects.isNull(symbolTableRecord)) {
			symbolTableRecord = OdDbBlockTableRecordUtil.createOdDbBlockTableRecord(this.getOdDbDatabase(), symbolName);
			for(final PinInstallation pinInstallation:pinTypeSymbolRecords.keySet()) {
				// Each nested reference is positioned by its installation and gets no explicit
				// layer.
				symbolTableRecord.appendOdDbEntity(this.createPinInstallationReference(pinTypeSymbolRecords.get(pinInstallation), null, pinInstallation));
			}
		}
		return symbolTableRecord;
	}

	public Iterable<OdDbBlockReference> getPinTypeSymbolReferences(final OdaMemoryTransaction odaMemoryTransaction,final OdDbObjectId layerObjectId,final Pin pin,final PortOccupy portOccupy) throws SQLException, IOException {
		final List<OdDbBlockReference> symbolReferences = new ArrayList<>(2);
		final Map<PinInstallation,OdDbBlockTableRecord> pinTypeSymbolRecords = this.getPinTypeSymbolBlockTableRecords(odaMemoryTransaction,pin,portOccupy);
		// Builds one reference per installation that has a symbol, each on the given layer with
		// that installation's transform.
		pinTypeSymbolRecords.keySet().forEach(pinInstallation->{
			final OdDbBlockTableRecord pinTypeSymbolRecord = pinTypeSymbolRecords.get(pinInstallation);
			final OdDbBlockReference pinSymbolReference = this.createPinInstallationReference(pinTypeSymbolRecord,layerObjectId,pinInstallation);
			symbolReferences.add(pinSymbolReference);
		});
		return symbolReferences;
	}

	
	public Map<PinInstallation,OdDbBlockTableRecord> getPinTypeSymbolBlockTableRecords(final OdaMemoryTransaction odaMemoryTransaction,final Pin pin,final PortOccupy portOccupy) throws SQLException, IOException {
		// Installations whose pin type yields no record are left out, so the map can hold fewer
		// entries than the pin has installations. Being a HashMap, it does not keep the ascending
		// pin-type order of getPinInstallations.
		final Map<PinInstallation,OdDbBlockTableRecord> pinTypeSymbolRecords = new HashMap<>(2);
		for(final PinInstallation pinInstallation:this.getPinInstallations(pin)) {
			Optional.ofNullable(this.getPinTypeSymbolRecord(odaMemoryTransaction,pinInstallation.getPinType(),portOccupy))
				.ifPresent(pinTypeSymbolRecord->pinTypeSymbolRecords.put(pinInstallation, pinTypeSymbolRecord));
		}
		return pinTypeSymbolRecords;
	}
		
	private OdDbBlockTableRecord getPinTypeSymbolRecord(final OdaMemoryTransaction odaMemoryTransaction,final PinType pinType,final PortOccupy portOccupy) throws SQLException, IOException {
		final String symbolName = this.getPinTypeSymbolName(pinType,portOccupy);
		OdDbBlockTableRecord symbolBlockTableRecord = this.getOdDbBlockTableRecord(symbolName);
		if(Objects.isNull(symbolBlockTableRecord)) {
			// Only a successfully built record is cached, so a pin type whose symbol failed to
			// load is tried again on each call.
			symbolBlockTableRecord = this.createSymbolTableRecord(odaMemoryTransaction,pinType,symbolName,portOccupy);
			if(Objects.nonNull(symbolBlockTableRecord))
				this.put(symbolName, symbolBlockTableRecord.getDbHandle());
		}
		return symbolBlockTableRecord;
	}
			
		
	private OdDbBlockTableRecord getOdDbBlockTableRecord(final String symbolName) {
		// On a cache hit the stored handle is reopened for reading. On a miss, or a handle that
		// opens to nothing, the drawing is searched by name, and a found record is cached under
		// its own name.
		OdDbBlockTableRecord odDbBlockTableRecord = Optional.ofNullable(this.get(symbolName))
				.map(this.getOdDbDatabase()::getOdDbObjectId)
				.map(odDbObjectId->odDbObjectId.safeOpenObject(OpenMode.kForRead))
				.map(OdDbBlockTableRecord::cast).orElse(null);
		if(Objects.isNull(odDbBlockTableRecord)) {
			odDbBlockTableRecord = OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(this.getOdDbDatabase(), symbolName, OpenMode.kForRead);
			if(Objects.nonNull(odDbBlockTableRecord))
				this.put(odDbBlockTableRecord.getName(), odDbBlockTableRecord.getDbHandle());
		}		
		return odDbBlockTableRecord;
	}
	
	OdDbBlockTableRecord createSymbolTableRecord(final OdaMemoryTransaction odaMemoryTransaction,final PinType pinType, final String symbolName,final PortOccupy portOccupy) throws SQLException, IOException {
		OdDbBlockTableRecord pinTypeSymbolRecord = null;
		// If the source database cannot be loaded, the result is null and no missing-symbol
		// substitute is made.
		final OdDbDatabase sourceOdDbDatabase = this.loadPinTypeSymbolOdDbDatabase(odaMemoryTransaction,pinType);
		if(Objects.nonNull(sourceOdDbDatabase)) {
			final WblockCloneObjects wblockCloneObjects = new WblockCloneObjects(pinType.getSymbol());
			// When the source contains the seed block, that block is cloned into the drawing.
			// Otherwise the whole source database is inserted as a new block under the block name
			// of the clone helper.
			final OdDbBlockTableRecord seedBlockTableRecord = wblockCloneObjects.getOdDbBlockTableRecord(sourceOdDbDatabase);
			if(Objects.nonNull(seedBlockTableRecord)) {
				pinTypeSymbolRecord = wblockCloneObjects.cloneBlockTableRecord(sourceOdDbDatabase,seedBlockTableRecord,this.getOdDbDatabase());
				pinTypeSymbolRecord.assertWriteEnabled();
			}else {
				final OdDbObjectId odDbObjectId = this.getOdDbDatabase().insert(wblockCloneObjects.getBlockTableRecordName(), sourceOdDbDatabase, false);
				pinTypeSymbolRecord = OdDbBlockTableRecord.cast(odDbObjectId.safeOpenObject(OpenMode.kForWrite));
			}	
			if(Objects.nonNull(pinTypeSymbolRecord)) {
				final OdDbObjectId layerObjectId = OdaLayerUtil.createLayerIdIfNeeded(this.getOdDbDatabase(), OdaLayer.PinLayer.name());
				// Every entity in the block moves to the pin layer, created if needed, and takes
				// the occupancy color, or null when there is no occupancy.
				OdDbBlockReferenceUtil.setOdaEntitiesAttributes(pinTypeSymbolRecord,layerObjectId,Optional.ofNullable(portOccupy).map(PortOccupy::getOdCmColor).orElse(null),null);
				// Renaming to the computed symbol name lets later name lookups in
				// getOdDbBlockTableRecord find this record.
				pinTypeSymbolRecord.setName(symbolName);
			}else {
				// A substitute is made only when the source loaded but neither the clone nor the
				// insert produced a record.
				pinTypeSymbolRecord = OdaMissingSymbol.substituteSymbol(this.odDbDatabase,symbolName,MissingSymbolSize.PinSize);
			}
		}
		return pinTypeSymbolRecord;
	}
	
	String getPinTypeSymbolName(final PinType pinType,final PortOccupy portOccupy) {
		// The symbol base name is joined with the pin-type id. For example, base "S" with id 7
		// gives "S_7", and an occupancy appends "_" followed by its name.
		String symbolName = String.format("%s_%d", OdaSymbolNameUtil.getBaseName(pinType.getSymbol()),pinType.getId());
		if(Objects.nonNull(portOccupy)) {
			symbolName = String.format("%s_%s",symbolName , portOccupy.name());
		}
		return symbolName;
	}
	
	OdDbDatabase loadPinTypeSymbolOdDbDatabase(final OdaMemoryTransaction odaMemoryTransaction,final PinType pinType) throws SQLException, IOException {
		final OdaDXFCellsDatabaseMethods odaDXFCellsDatabaseMethods = OdaDXFCellsDatabaseMethods.getInstance(this.getDatabase());
		return odaDXFCellsDatabaseMethods.loadOdaDatabase(odaMemoryTransaction, PointOfView.FRONT, pinType.getSymbol());
	}
		
	/**
	 * return all PinInstallation records of pin in ascending pintype ids
	 */
	Iterable<PinInstallation> getPinInstallations(final Pin pin) throws SQLException {
		// The pin types are fetched once, when this method runs. The returned Iterable sorts them
		// again on every iteration and skips any pin type for which the pin has no installation.
		final PortMethods portMethods = PortMethods.getInstance(this.getDatabase());
		final Collection<PinType> pinTypes = portMethods.getPinTypes(pin);
		return () -> pinTypes.stream().sorted((pt1,pt2)->Long.compare(pt1.getId(),pt2.getId()))
				.map(pinType->pin.getInstallation(pinType)).filter(Objects::nonNull).iterator();
	}
	
	OdDbBlockReference createPinInstallationReference(final OdDbBlockTableRecord pinTypeSymbolRecord,final OdDbObjectId layerObjectId,final PinInstallation pinInstallation) {

		// The reference points at the given record and layer. A null layer id is passed in when
		// the reference is nested in a composite block.
		final OdDbBlockReference symbolReference = OdDbBlockReferenceUtil.createEmptyBlockReference(this.getOdDbDatabase());
		symbolReference.setBlockTableRecord(pinTypeSymbolRecord.objectId());
		symbolReference.setLayer(layerObjectId);
		this.transform(symbolReference,pinInstallation);
		return symbolReference;
	}

	void transform(final OdDbBlockReference symbolReference,final PinInstallation pinInstallation) {
		// The mounting point is converted by the catalog symbol loader, and the mounting angle is
		// converted from degrees to radians.
		OdDbBlockReferenceUtil.transform(symbolReference,CatalogSymbolLoader.getMountingPointM(pinInstallation.getMountingPoint()),Math.toRadians(pinInstallation.getMountingAngle()));
	}

	

	@Override
	public IfcaDatabase getDatabase() {
		return this.ifcaDatabase;
	}

	@Override
	public OdDbDatabase getOdDbDatabase() {
		return this.odDbDatabase;
	}

	
	@Override
	public Object clone() {
		// Although the class is a HashMap, copying it through clone is refused.
		throw new UnsupportedOperationException("Clone not suppined!");
	}


}
