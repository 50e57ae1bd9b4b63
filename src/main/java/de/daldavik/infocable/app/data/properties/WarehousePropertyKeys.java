/*
 * Typed get, set and remove access to a warehouse and two Tkn values in a DataProperties store;
 * each getter returns an empty Optional until its key is set.
 */
package de.daldavik.infocable.app.data.properties;

import de.daldavik.core.app.data.properties.DataProperties;
import de.daldavik.core.app.data.properties.DataPropertyKey;
import de.daldavik.infocable.model.infrastructure.Warehouse;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.util.Optional;

public interface WarehousePropertyKeys extends DataProperties {

	DataPropertyKey<Warehouse> WAREHOUSE = () -> WarehousePropertyKeys.class + "#WAREHOUSE";

	default void setWarehouse(Warehouse warehouse) {
		setProperty(WAREHOUSE, warehouse);
	}

	/**
	 * Clears only WAREHOUSE; values under WAREHOUSE_TKN and NEW_WAREHOUSE_TKN stay in place.
	 */
	default void removeWarehouse() {
		removeProperty(WAREHOUSE);
	}

	default Optional<Warehouse> getWarehouse() {
		return getProperty(WAREHOUSE);
	}

	DataPropertyKey<Tkn> WAREHOUSE_TKN = () -> WarehousePropertyKeys.class + "#WAREHOUSE_TKN";

	default void setWarehouseTkn(Tkn tkn) {
		setProperty(WAREHOUSE_TKN, tkn);
	}

	default Optional<Tkn> getWarehouseTkn() {
		return getProperty(WAREHOUSE_TKN);
	}

	/**
	 * Kept under its own key, separate from WAREHOUSE_TKN, so both values can be present at once.
	 */
	DataPropertyKey<Tkn> NEW_WAREHOUSE_TKN = () -> WarehousePropertyKeys.class + "#NEW_WAREHOUSE_TKN";

	default void setNewWarehouseTkn(Tkn tkn) {
		setProperty(NEW_WAREHOUSE_TKN, tkn);
	}

	default Optional<Tkn> getNewWarehouseTkn() {
		return getProperty(NEW_WAREHOUSE_TKN);
	}

}
