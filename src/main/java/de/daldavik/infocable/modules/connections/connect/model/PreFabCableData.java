/*
 * Groups the data for a prefabricated cable (store instance, catalog type, manufacturer, supplier,
 * name and name handler) into one mutable holder that callers fill through setters or clone from
 * an existing holder.
 */
package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.organisation.Company;
import de.daldavik.infocable.modules.connections.connect.util.CableNameHandler;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;

/**
 * Diese Klasse hält alle Daten für ein vorkonfektioniertes Kabel zusammen. Weiter gehört noch ein CableNameHandler
 * dazu.
 */
public class PreFabCableData {
    private Instance cableStore;
    private CatalogObjectPk cableType;
    private Company manufacturer;
    private Company supplier;
    private String name;
    private CableNameHandler cableNameHandler;


    /**
     * Leaves every field null until the setters are called.
     */
    public PreFabCableData() {
    }

    /**
     * The copy constructor copies each field reference one to one, so both holders share the same
     * Instance, Company and CableNameHandler objects. Reassigning a field on the copy later leaves
     * the source untouched, but changing a shared object affects both. A null argument throws
     * NullPointerException on the first field access.
     */
    public PreFabCableData(PreFabCableData predata) {
        this.cableNameHandler = predata.cableNameHandler;
        this.cableStore = predata.cableStore;
        this.cableType = predata.cableType;
        this.manufacturer = predata.manufacturer;
        this.supplier = predata.supplier;
        this.name = predata.name;
    }

    public Instance getCableStore() {
        return cableStore;
    }

    public void setCableStore(Instance cableStore) {
        this.cableStore = cableStore;
    }

    public CatalogObjectPk getCableType() {
        return cableType;
    }

    public void setCableType(CatalogObjectPk cableType) {
        this.cableType = cableType;
    }

    public Company getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(Company manufacturer) {
        this.manufacturer = manufacturer;
    }

    public Company getSupplier() {
        return supplier;
    }

    public void setSupplier(Company supplier) {
        this.supplier = supplier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CableNameHandler getCableNameHandler() {
        return cableNameHandler;
    }

    public void setCableNameHandler(CableNameHandler cableNameHandler) {
        this.cableNameHandler = cableNameHandler;
    }
}
