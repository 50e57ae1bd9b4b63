/*
 * Keeps a symbol name beside the scene-root user model loader; loadModel stores the name and
 * reloads, and getSymbolName lets the loader's listener read it back.
 */
package de.daldavik.infocable.geom.j2d.view.symbol;

import de.daldavik.cafm.geom.j2d.model.J2DModel;
import de.daldavik.cafm.geom.j2d.model.loader.J2DUserModelLoader;

import java.util.Objects;

class SymbolLoader extends J2DUserModelLoader {

    private String symbolName = null;

    SymbolLoader(J2DModel model) {
        super(model.getSceneRoot());
    }

    String getSymbolName() {
        return symbolName;
    }

    /**
     * Sets the symbol name and reloads the user model.
     * 
     * @param newSymbolName The new symbol name.
     */
    public void loadModel(String newSymbolName) {
        // Null always forces a reload, because Objects.equals(null, null) would skip it; a
        // non-null name reloads only when it differs from the stored one.
        if (newSymbolName == null) {
            symbolName = newSymbolName;
            loadUserModel(true, null);
        } else if (!Objects.equals(newSymbolName, symbolName)) {
            symbolName = newSymbolName;
            loadUserModel(true, null);
        }
    }
    
    
    
}
