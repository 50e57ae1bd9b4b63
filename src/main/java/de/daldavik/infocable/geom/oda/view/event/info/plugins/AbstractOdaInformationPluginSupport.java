package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;

import de.daldavik.cafm.geom.scene.model.info.InformationPluginSupport;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.oda.core.OdDbDatabaseCompound;

import java.util.Objects;
import java.util.Optional;

/**
 * <p>
 * Erweiterung des {@link InformationPluginSupport} um vom getesteten Objekt abgeleitete
 * Informationen.&nbsp;
 * </p>
 * 
 * 
 * 
 */
public abstract class AbstractOdaInformationPluginSupport
		extends InformationPluginSupport<Object> implements OdDbDatabaseCompound {

	/**
	 * <p>
	 * Erstellt {@link AbstractOdaInformationPluginSupport OdaInformationPluginSupport} mit den in
	 * den Konstruktor eingebetteten {@link AbstractOdDbObjectInfoPlugin InformationPlugins}.
	 * </p>
	 * 
	 * @param odDbDatabaseCompound
	 *            Host
	 * @see OdDbLeaderInfoPlugin
	 * @see OdCmColorInfoPlugin
	 * @see OdDbPointInfoPlugin
	 * @see OdDbTextStyleTableRecordInfoPlugin
	 * @see OdDbMTextInfoPlugin
	 * @see OdDbTextInfoPlugin
	 * @see OdDbPolyLineInfoPlugin
	 * @see OdDbLineInfoPlugin
	 * @see OdGePoint3dInfoPlugin
	 * @see OdDbBlockReferenceInfoPlugin
	 * @see OdDbBlockTableRecordInfoPlugin
	 * @see OdDbBlockTableInfoPlugin
	 * @see OdDbDatabaseInfoPlugin
	 */
	public AbstractOdaInformationPluginSupport(final OdDbDatabaseCompound odDbDatabaseCompound) {
		super();
		// Set before any plugin is created, since the plugins receive this instance as their
		// support.
		this.delegate = Objects.requireNonNull(odDbDatabaseCompound);
		this.addPlugin(new OdDbDatabaseInfoPlugin(this));
		this.addPlugin(new OdDbBlockTableInfoPlugin(this));
		this.addPlugin(new OdDbBlockTableRecordInfoPlugin(this));
		this.addPlugin(new OdDbBlockReferenceInfoPlugin(this));
		this.addPlugin(new OdDbLineInfoPlugin(this));
		this.addPlugin(new OdGePoint3dInfoPlugin(this));
		this.addPlugin(new OdDbPolyLineInfoPlugin(this));
		this.addPlugin(new OdDbTextInfoPlugin(this));
		this.addPlugin(new OdDbMTextInfoPlugin(this));
		this.addPlugin(new OdDbTextStyleTableRecordInfoPlugin(this));
		this.addPlugin(new OdDbPointInfoPlugin(this));
		this.addPlugin(new OdCmColorInfoPlugin(this));
		this.addPlugin(new OdDbLeaderInfoPlugin(this));
		// Registered even though no type list in the javadoc names it, as are the two layer table
		// plugins below.
		this.addPlugin(new IfcaDatabaseObjectInfoPlugin(this));
		this.addPlugin(new OdDbLayerTableInfoPlugin(this));
		this.addPlugin(new OdDbLayerTableRecordInfoPlugin(this));

	}

	/**
	 * Yields an empty string rather than null, for non-entities and for entities without a layer.
	 */
	public String getLayerName(final Object odDbObject) {
		if (odDbObject instanceof OdDbEntity) {
			return Optional.ofNullable(((OdDbEntity)odDbObject).layer()).orElse("");
		}
		return "";
	}

	/**
	 * Maps a drawing object to its model object; null means no model object is attached.
	 */
	public abstract IfcaDatabaseObject getIfcaDatabaseObject(final Object odDbObject);

	@Override
	public OdDbDatabase getOdDbDatabase() {
		return this.delegate.getOdDbDatabase();
	}

	private final OdDbDatabaseCompound delegate;
}
