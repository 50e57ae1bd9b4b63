/*
 * Property keys for zone editing data: type, attributes, line style, label text height, angle and
 * position, child zones, and moved, new or deleted zone Tkns. Only the deleted one has accessors.
 * Key identity strings use this interface's Class.toString plus "#" and the constant name.
 */
package de.daldavik.infocable.app.data.properties;

import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.core.app.data.properties.DataPropertyKey;
import de.daldavik.infocable.model.infrastructure.zone.Raumnutzungsart;
import de.daldavik.infocable.model.infrastructure.zone.ZonTkn;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.infrastructure.zone.ZoneType;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.ZonAttr;

import java.util.Collection;

import javax.vecmath.Point3d;

public interface ZonePropertyKeys extends NetObjectPropertyKeys {

	DataPropertyKey<ZoneType> ZONE_TYPE_PROPERTY_KEY = () -> ZonePropertyKeys.class + "#ZONE_TYPE_PROPERTY_KEY";

	DataPropertyKey<ZonAttr> ZON_ATTR_PROPERTY_KEY = () -> ZonePropertyKeys.class + "#ZON_ATTR_PROPERTY_KEY";

	DataPropertyKey<LineStyle> LINE_STYLE_PROPERTY_KEY = () -> ZonePropertyKeys.class + "#LINE_STYLE_PROPERTY_KEY";

	DataPropertyKey<Raumnutzungsart> RAUMNUTZUNGSART_PROPERTY_KEY = () -> ZonePropertyKeys.class + "#RAUMNUTZUNGSART_PROPERTY_KEY";

	DataPropertyKey<Integer> TEXT_HOEHE_MM_PROPERTY_KEY = () -> ZonePropertyKeys.class + "#TEXT_HOEHE_MM_PROPERTY_KEY";
	DataPropertyKey<Double> TEXT_ANGLE = () -> ZonePropertyKeys.class + "#TEXT_ANGLE";

	DataPropertyKey<Point3d> TEXT_LOCATION_MM = () -> ZonePropertyKeys.class + "#TEXT_LOCATION_MM";

	DataPropertyKey<Collection<Zone>> CHILD_ZONES = () -> ZonePropertyKeys.class + "#CHILD_ZONES";

	DataPropertyKey<Tkn> MOVED_ZON_TKN = () -> ZonePropertyKeys.class + "#MOVED_ZON_TKN";

	DataPropertyKey<ZonTkn> NEW_ZON_TKN = () -> ZonePropertyKeys.class + "#NEW_ZON_TKN";

	/**
	 * The key holds a single ZonTkn, so addDeletedZonTkn writes to the same key on every call
	 * rather than adding to a collection.
	 */
	DataPropertyKey<ZonTkn> DELETED_ZON_TKN = () -> ZonePropertyKeys.class + "#DELETED_ZON_TKN";
	default void addDeletedZonTkn(ZonTkn zonTkn) {
		setProperty(DELETED_ZON_TKN, zonTkn);
	}
	/**
	 * Returns null instead of an empty Optional when nothing has been stored, so callers must
	 * check for null.
	 */
	default ZonTkn getDeletedZonTkn() {
		return getProperty(DELETED_ZON_TKN).orElse(null);
	}

}
