package de.daldavik.infocable.geom.oda.model.front.loader.core;

import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.scene.model.loader.AbstractLoader;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.oda.core.db.util.OdaLayerUtil;

import java.util.Objects;

/**
 * Abstrakter Loader der eine {@link IfcaDatabase} Instanz sowie eine {@link OdaFrontRoot} Instanz besitzt
 */
public abstract class AbstractOdaFrontLoader extends AbstractLoader implements InstanceSupplier<OdaFrontRoot>, IfcaDatabaseCompound {

	private final IfcaDatabase ifcaDatabase;

	private final OdaFrontRoot odaFrontRoot;

	/**
	 * Standard-Konstruktor
	 *
	 * @param identifier
	 * @param ifcaDatabase - {@link IfcaDatabase} Instanz
	 * @param odaFrontRoot - Gewünschte {@link OdaFrontRoot} Instanz
	 */
	public AbstractOdaFrontLoader(String identifier, IfcaDatabase ifcaDatabase, OdaFrontRoot odaFrontRoot) {
		super(identifier);
		// Both are checked here, so getInstance() and getDatabase() never return null in
		// subclasses.
		this.ifcaDatabase = Objects.requireNonNull(ifcaDatabase);
		this.odaFrontRoot = Objects.requireNonNull(odaFrontRoot);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public OdaFrontRoot getInstance() {
		return odaFrontRoot;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IfcaDatabase getDatabase() {
		return ifcaDatabase;
	}

	/**
	 * Ermittelt bei vorgegebener DefaultLayer die {@link OdDbObjectId} dieser
	 *
	 * @param odaNetDatabase
	 * @return {@link OdDbObjectId} des Layers
	 */
	protected OdDbObjectId getLayerId(OdDbDatabase odaNetDatabase) {
		// Always resolves the default layer, whatever object is being loaded.
		return OdaLayerUtil.getLayerObjectId(odaNetDatabase, OdaLayer.DefaultLayer.name());
	}

	/**
	 * Hilfsmethode um zu prüfen, ob der {@link NetObject} sichtbar ist.<br>
	 *
	 * @param netObject {@link NetObject} Instanz
	 * @param isVisible
	 * @return true bei sichtbarem/layer {@link NetObject}, sonst false
	 */
	protected boolean istVisible(NetObject netObject, final Boolean isVisible) {
		// isVisible is unboxed, so it must not be null. netObject is only asked when the flag is
		// true.
		return isVisible && netObject.isVisible();
	}

}
