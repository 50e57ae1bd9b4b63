/*
 * Offers two counter modes, continue and reset, whose display names are read from the naming
 * resource bundle under a fixed key.
 */
package de.daldavik.infocable.model.naming;

import java.util.ResourceBundle;

public enum AlgoCounter {
    
    CONTINUE ("745ef3d0-dd3e-455c-ab0a-48f64dddf2ed"), 
    RESET("b37c5175-1026-4913-b5aa-3fb0c530ab8e");
    
    /**
     * Loaded once when the enum is initialised; getString throws MissingResourceException if a key
     * is absent from the bundle.
     */
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle("de.daldavik.infocable.model.naming.res.res");
    
    private String key;
    
    AlgoCounter(String key) {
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
