/*
 * Maps two-letter codes to role constants, where the combined constants carry more than one role;
 * isSupplier and isManufacturer test membership in each role.
 */
package de.daldavik.infocable.model.records;

public enum FiArt {
    Manufacturer("HE"),
    Supplier("LI"),
    Tenant("MI"),
    ManufacturerSupplier("HL"),
    ManufacturerTenant("HM"),
    SupplierTenant("LM"),
    MST("XM");

    private final String symbol;

    FiArt(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Case-insensitive match, so "hl" gives ManufacturerSupplier; unknown or null codes return
     * null, because equalsIgnoreCase(null) is false.
     */
    public static FiArt getFiArt(String symbol) {
        for( FiArt fiArt : values() ) {
            if(fiArt.getSymbol().equalsIgnoreCase(symbol)) {
                return fiArt;
            }
        }
        return null;
    }

    /**
     * MST counts as both supplier and manufacturer, and Tenant as neither.
     */
    public boolean isSupplier() {
        return this==Supplier  ||  this==ManufacturerSupplier  ||  this==SupplierTenant  ||  this==MST;
    }

    public boolean isManufacturer() {
        return this==Manufacturer  ||  this==ManufacturerSupplier  ||  this==ManufacturerTenant  ||  this==MST;
    }
}
