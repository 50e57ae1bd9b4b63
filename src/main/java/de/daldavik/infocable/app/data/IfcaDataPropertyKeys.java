/*
 * Collects the property keys of every area, such as net objects, tkn, localities, path ways,
 * zones, warehouses and scenes, into one interface that IfcaData implements, so all of them are in
 * reach without a prefix.
 */
package de.daldavik.infocable.app.data;

import de.daldavik.core.app.data.properties.DataPropertyKey;
import de.daldavik.infocable.app.data.properties.ConnectPropertyKeys;
import de.daldavik.infocable.app.data.properties.LknPropertyKeys;
import de.daldavik.infocable.app.data.properties.LocalityPropertyKeys;
import de.daldavik.infocable.app.data.properties.NetObjectPropertyKeys;
import de.daldavik.infocable.app.data.properties.PathWayPropertyKeys;
import de.daldavik.infocable.app.data.properties.ScenePropertyKeys;
import de.daldavik.infocable.app.data.properties.TknPropertyKeys;
import de.daldavik.infocable.app.data.properties.WarehousePropertyKeys;
import de.daldavik.infocable.app.data.properties.ZonePropertyKeys;
import de.daldavik.infocable.model.catalog.PingroupPreselection;

public interface IfcaDataPropertyKeys extends NetObjectPropertyKeys, TknPropertyKeys, LocalityPropertyKeys, PathWayPropertyKeys, ZonePropertyKeys, LknPropertyKeys, WarehousePropertyKeys, ConnectPropertyKeys, ScenePropertyKeys{
    /**
     * The lambda implements the key's name method; the name is the interface's Class string
     * followed by #PINGROUP_PRESELECTION and is rebuilt on each call.
     */
    DataPropertyKey<PingroupPreselection> PINGROUP_PRESELECTION = ()->new StringBuilder().append(IfcaDataPropertyKeys.class).append("#PINGROUP_PRESELECTION").toString();
}
