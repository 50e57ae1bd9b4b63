/*
 * Lists the three ways core instances can be ordered for naming, as used by
 * CoreInstanceComparator. Each constant shows a display name looked up in the naming resource
 * bundle under its key.
 */
package de.daldavik.infocable.model.naming;

import java.util.ResourceBundle;

public enum CoreInstanceNamingType {
    
    /**
     * Bündel und Adernamen
     */
    BU_AE ("2377886d-129a-4cc7-b608-1a59b499117c"),
    /**
     * Bündel, Adernamen und AEI
     */
    BU_AEI ("fa24eb22-1307-4b49-a92e-a9a43746d179"),
    /**
     * AEI
     */
    AEI ("2958a942-1212-4429-a56c-b38e0db0e9e3");
    
    /**
     * The same bundle that AlgoCounter reads; getString throws MissingResourceException if a key
     * is absent.
     */
    private static final ResourceBundle RESOURCE;

    static {
        RESOURCE = ResourceBundle.getBundle("de.daldavik.infocable.model.naming.res.res");
    }
    
    private final String key;
    
    CoreInstanceNamingType(String key) {
        this.key = key;
    }
    
    public String getName() {
        return RESOURCE.getString(key);
    }

    @Override
    public String toString() {
        return getName();
    }
    
}
