/*
 * Creates front-view pin objects for the shared front-symbol base class. The position comes from
 * the pin's mounting point converted from millimetres, and the rotation comes from its mounting
 * angle. The block reference comes from a pin-type symbol factory that is created on first use and
 * then kept. A PortOccupy found among the extra arguments selects an occupancy-specific symbol
 * variant. Pins are categorized under the pin category only in Rack and Schacht scenes and are
 * always placed on the pin layer.
 */
package de.daldavik.infocable.geom.oda.model.factories.front.pin;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.factories.front.AbstractOdaFrontSymbolFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.pin.OdaPin;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class OdaPinFactory extends AbstractOdaFrontSymbolFactory<Pin, OdaPin> {
	
	/**
	 * Created lazily by getPinTypeSymbolFactory and then reused, so its name-to-handle cache
	 * persists across all pins built by this factory.
	 */
	private PinTypeSymbolFactory pinTypeSymbolFactory;		

	public OdaPinFactory(
			final OdaMemoryTransaction odaMemoryTransaction,
			final OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject) {
		super(odaMemoryTransaction,odaIfcaSceneRootObject);
	}
	
	@Override
	protected OdaPin create(
			final OdaSceneCategory odaSceneCategory,
			final OdDbHandle odDbHandle,
			final Pin catalogObject) {
		return new OdaPin(odaSceneCategory,odDbHandle,catalogObject);
	}

	@Override
	protected double getAnrad(final Pin catalogObject) {
		// The mounting angle is given in degrees, for example 180 becomes π.
		return Math.toRadians(catalogObject.getMountingAngle());
	}

	@Override
	protected Point3d getPositionM(final Pin catalogObject) {
		// A mounting point is required here, because with no fallback an absent point makes get()
		// throw NoSuchElementException.
		return Optional.ofNullable(catalogObject.getMountingPoint()).map(this::cnvMilimeterToWorld).get();
	}
	
	@Override
	protected OdDbBlockReference addSymbolReference(final Pin catalogObject, final Object... additional) throws SQLException, IOException {
		// Only the first PortOccupy among the extra arguments counts. Without one, null selects
		// the plain symbol with no occupancy suffix or color.
		final PortOccupy portOccupy = Arrays.stream(additional).filter(PortOccupy.class::isInstance)
			.findFirst().map(PortOccupy.class::cast).orElse(null);
		// If the pin yields no symbol record at all, the result is null instead of an empty
		// reference.
		return Optional.ofNullable(this.getPinTypeSymbolFactory()
				.getPinSymbolBlockTableRecord(this.getOdaMemoryTransaction(), catalogObject,portOccupy))
				.map(symbolBlockTableRecord->this.createSymbolBlockReference(symbolBlockTableRecord)).orElse(null);		
	}
	
	private PinTypeSymbolFactory getPinTypeSymbolFactory() {
		if(Objects.isNull(this.pinTypeSymbolFactory))
			this.pinTypeSymbolFactory = new PinTypeSymbolFactory(this.getDatabase(),this.getOdDbDatabase());
		return this.pinTypeSymbolFactory;
	}

	@Override
	protected OdaSceneCategory getOdaSceneCategory(
			final OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject, final Pin catalogObject) {
		// Both accepted scene types map to the same pin category. Any other scene type is
		// rejected, and its name becomes the exception message.
		if(odaIfcaSceneRootObject.getSceneType() == SceneType.Rack)
			return OdaSceneCategoryFactory.getOdaSceneCategory(odaIfcaSceneRootObject,FrontCategory.PinCategory,true);
		else if(odaIfcaSceneRootObject.getSceneType() == SceneType.Schacht)
			return OdaSceneCategoryFactory.getOdaSceneCategory(odaIfcaSceneRootObject,FrontCategory.PinCategory,true);
		throw new IllegalArgumentException(odaIfcaSceneRootObject.getSceneType().toString());
	}
	
	@Override
	public OdaLayer getOdaLayer(final Pin catalogObject) {
		return OdaLayer.PinLayer;
	}
}
