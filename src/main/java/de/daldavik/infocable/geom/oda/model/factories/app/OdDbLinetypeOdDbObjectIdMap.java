/*
 * Caches linetype handles keyed by line style name, filling the cache from the linetype table of
 * the database given at construction. A line style first maps to a name, which depends on the
 * global stroke rendering option, and then to a handle. Cache hits are resolved to object ids
 * through the database passed by the caller.
 */
package de.daldavik.infocable.geom.oda.model.factories.app;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLinetypeTable;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.j2d.view.rendering.StrokeRenderingOption;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.oda.core.OdDbDatabaseCompound;
import de.daldavik.oda.core.db.constants.OdaDefaultDashes;

import java.util.HashMap;
import java.util.Objects;

/**
 * Zwischenspeicher der Linetype-Handles nach Linienstil-Namen, damit nicht
 * ständig in der LineType Tabelle gesucht werden muss.
 * <p>
 * Ist ein interner Klasse. Nicht als public.
 */
class OdDbLinetypeOdDbObjectIdMap extends HashMap<String, OdDbHandle> implements OdDbDatabaseCompound {
    
    private static final long serialVersionUID = 6812576595696406133L;

    /**
     * Being transient, the database is not written when the map is serialized.
     */
    private final transient OdDbDatabase odDbDatabase;
	
	OdDbLinetypeOdDbObjectIdMap(OdDbDatabase odDbDatabase) {
		// Starts with a capacity of two entries; the map grows as more style names are cached.
		super(2);
		this.odDbDatabase = odDbDatabase;
	}
	
	public OdDbObjectId getLineTypeOdDbObjectId(OdDbDatabase odDbDatabase, LineStyle lineStyle) {
		final String lineStyleName = this.getLineStyleName(lineStyle);
		OdDbHandle odDbHandle = this.get(lineStyleName);
		if (Objects.nonNull(odDbHandle)) {
			return odDbDatabase.getOdDbObjectId(odDbHandle);
		}
		// Names missing from the table are not cached, so each call for such a name searches the
		// table again and returns null.
		OdDbObjectId odDbObjectId = this.getAt(lineStyleName);
		if (Objects.nonNull(odDbObjectId)) {
			this.put(lineStyleName, odDbObjectId.getHandle());
		}
		return odDbObjectId;
	}

	/**
	 * Ohne Strich-Rendering wird immer die durchgezogene Linie benutzt.
	 * @param lineStyle
	 * @return
	 */
	public String getLineStyleName(LineStyle lineStyle) {
		// With stroke rendering on, the style number picks a dash pattern name. With it off, every
		// style maps to the solid name, so all lines share one cache entry.
		if ( StrokeRenderingOption.getInstance().isStrokeRendering() ) {
			return OdaDefaultDashes.getLineStyleName(lineStyle.getLineStyleNumber());
		} else {
			return OdaDefaultDashes.Durchgezogen.getLineStyleName();
		}
	}
	
	private OdDbObjectId getAt(String lineStyleName) {
		OdDbLinetypeTable odDbLinetypeTable = OdDbLinetypeTable.cast( this.getOdDbDatabase().getLinetypeTableId().safeOpenObject(OpenMode.kForRead));
		if (odDbLinetypeTable.has(lineStyleName)) {
			return odDbLinetypeTable.getAt(lineStyleName);
		}
		return null;
	}

	@Override
	public OdDbDatabase getOdDbDatabase() {
		return this.odDbDatabase;
	}
	
	/**
	* This class cannot be cloned.
	* @return throws UnsupportedOperationException
	*/
	@Override
	public Object clone() {
		throw new UnsupportedOperationException("clone not supported!");
	}
	
}
