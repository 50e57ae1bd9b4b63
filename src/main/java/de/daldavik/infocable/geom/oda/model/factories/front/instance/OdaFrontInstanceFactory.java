/*
 * Builds front-view scene objects for catalog instances by supplying the position, rotation and
 * block reference that the shared front-symbol base class combines. Positions come from the
 * instance's mounting point, converted from millimetres to world units, and fall back to the base
 * rule when that point is absent. The symbol block is looked up by the front-view symbol name
 * stored for the instance's catalog object, with a missing-symbol name used when none is stored.
 * Loaded blocks are remembered by handle per name so later instances reuse them. The
 * rootInstanceFactory flag fixes both whether rotation is applied and the isRoot answer of every
 * object created here.
 */
package de.daldavik.infocable.geom.oda.model.factories.front.instance;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.database.methods.geom.DXFCellsDatabaseMethods;
import de.daldavik.infocable.geom.app.model.symbol.MissingSymbolSize;
import de.daldavik.infocable.geom.oda.model.factories.app.OdaMissingSymbol;
import de.daldavik.infocable.geom.oda.model.factories.front.AbstractOdaFrontSymbolFactory;
import de.daldavik.infocable.geom.oda.model.factories.layer.OdaInstanceLayers;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaFrontInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class OdaFrontInstanceFactory
extends AbstractOdaFrontSymbolFactory<Instance,OdaFrontInstance> 
implements OdaInstanceLayers {
	
	/**
	 * Maps a symbol name to the handle of a block table record already in the drawing database.
	 * Handles are kept instead of open objects, so each cache hit reopens the record read-only.
	 */
	private final Map<String,OdDbHandle> symbolBlockTableRecords = new HashMap<>(2);
	private final boolean rootInstanceFactory;
	
	public OdaFrontInstanceFactory(
			final OdaMemoryTransaction odaMemoryTransaction,
			final OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject,
			final boolean rootInstanceFactory) {
		super(odaMemoryTransaction,odaIfcaSceneRootObject);
		this.rootInstanceFactory = rootInstanceFactory;
	}
	
	@Override
	protected OdaFrontInstance create(
			final OdaSceneCategory odaSceneCategory,
			final OdDbHandle odDbHandle,
			final Instance instance) {
		// The anonymous subclass lets each created object report this factory's root flag through
		// isRoot.
		return new OdaFrontInstance(odaSceneCategory,odDbHandle,instance) {
			
			@Override
			protected boolean isRoot() {
				return rootInstanceFactory;
			}
		};
	}
	
	@Override
	protected Point3d getPositionM(final Instance catalogObject) {
		// When the instance has no mounting point, the base class decides the position.
		return Optional.ofNullable(catalogObject.getMountingPoint())
				.map(this::cnvMilimeterToWorld)
				.orElseGet(()->super.getPositionM(catalogObject));
	}

	@Override
	protected double getAnrad(final Instance catalogObject) {
		// Root instances are drawn unrotated. Other instances convert their angle from degrees, so
		// 90 becomes π/2.
		if(!this.rootInstanceFactory)
			return Math.toRadians(catalogObject.getAngle());
		return 0d;
	}

	@Override
	protected OdDbBlockReference addSymbolReference(final Instance catalogObject, final Object... additional) throws SQLException, IOException {
		final OdDbBlockTableRecord symbolBlockTableRecord = this.getSymbolBlockTableRecord(catalogObject);
		return this.createSymbolBlockReference(symbolBlockTableRecord);
	}

	private String getSymbolName(final Instance catalogObject) throws SQLException {
		final DXFCellsDatabaseMethods dxfCellsDatabaseMethods = DXFCellsDatabaseMethods.getInstance(this.getDatabase());
		final String symbolName = dxfCellsDatabaseMethods.getSymbolName(catalogObject.getCatalogObject(), PointOfView.FRONT);
		// When no front-view symbol name is stored for the catalog object, the missing-symbol name
		// sized for the front view takes its place.
		return Optional.ofNullable(symbolName).orElseGet(()->OdaMissingSymbol.getMissingSymbolName(MissingSymbolSize.FrontViewSize));
	}

	private OdDbBlockTableRecord getSymbolBlockTableRecord( final Instance catalogObject) throws SQLException, IOException {
		final String symbolName = this.getSymbolName(catalogObject);
		// If any step of the cached path yields null, the chain ends in null and the record is
		// loaded below instead.
		OdDbBlockTableRecord symbolBlockTableRecord = Optional.ofNullable(this.symbolBlockTableRecords.get(symbolName))
				.map(this.getOdDbDatabase()::getOdDbObjectId)
				.map(odDbObjectId->odDbObjectId.safeOpenObject(OpenMode.kForRead))
				.map(OdDbBlockTableRecord::cast).orElse(null);
		if(Objects.isNull(symbolBlockTableRecord)) {
			// Only a non-null record is configured and cached, so a failed load is tried again on
			// the next call and this method may return null. The instance's layer is pushed onto
			// the block's sub-entities before the handle is stored.
			symbolBlockTableRecord = this.getOdaSymbolBlockTableRecords().getDXFSymbolBlockTableRecord(this.getOdDbDatabase(), PointOfView.FRONT, symbolName, MissingSymbolSize.FrontViewSize);
			if(Objects.nonNull(symbolBlockTableRecord)) {
				final OdDbObjectId layerOdDbObjectId = this.getOdaSymbolBlockTableRecords().getObjectLayerId(this.getOdDbDatabase(),catalogObject);
				if(Objects.nonNull(layerOdDbObjectId))
					this.getOdaSymbolBlockTableRecords().setSubEntityLayer(symbolBlockTableRecord, layerOdDbObjectId);
				this.symbolBlockTableRecords.put(symbolName, symbolBlockTableRecord.getDbHandle());
			}
		}
		return symbolBlockTableRecord;
	}
	
	@Override
	public OdaLayer getOdaLayer(final Instance catalogObject) {
		// Picks the layer rule of OdaInstanceLayers for instances.
		return OdaInstanceLayers.super.getOdaLayer(catalogObject);
	}
}
