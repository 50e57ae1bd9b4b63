/*
 * Scene object that holds text symbols of one symbol type T and supplies a text net object;
 * implementations add, remove and clear the symbols it holds.
 */
package de.daldavik.infocable.geom.app.view.text;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.geom.app.model.node.TextNetObjectSupplier;

import java.util.Collection;

public interface TextSymbolParent<T extends TextSymbol> extends SceneObject, TextNetObjectSupplier, Invalidatable {
    
    Collection<T> getTextSymbols();
    
    void addTextSymbol(T textSymbol);
    boolean removeTextSymbol(T textSymbol);

    Collection<T> removeAllTextSymbols();
    
}
