/*
 * Scene category for front symbols that removes the requested symbols together with all their
 * descendant front symbols and reports the drawing handles the caller must delete. The removal
 * method grows its input array while iterating: the children of each visited symbol are appended
 * to the end, so the loop visits them later, and their children in turn, in breadth-first order.
 * For each visited symbol, text and attachment handles are collected. A symbol that has a handle
 * and is not an OdaPpv also has its handle listed and is removed from its category. The returned
 * object exposes the two handle lists.
 */
package de.daldavik.infocable.geom.oda.model.factories.front.category;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategoryHandles;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.infocable.geom.oda.model.factories.category.AbstractOdaSceneCategoryObject;
import de.daldavik.infocable.geom.oda.model.object.core.front.OdaFrontSymbol;
import de.daldavik.infocable.geom.oda.model.object.ppv.OdaPpv;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class OdaFrontCategoryObject extends AbstractOdaSceneCategoryObject {

    public OdaFrontCategoryObject(OdaSceneRoot odaSceneRoot, SceneCategory sceneCategory) {
        super(odaSceneRoot, sceneCategory);
    }

    @Override
    public OdaSceneCategoryHandles removeOdaSceneSymbolsFromOdaSceneCategory(boolean removeTextAndFileAttachments, OdaSceneSymbol<?>... removedOdaSceneSymbols) {
        List<OdDbHandle> symbolHandles = new ArrayList<>(2);
        List<OdDbHandle> textSymbolHandles = new ArrayList<>(2);
        // The loop bound is re-read on every pass because addChildren can replace the array with a
        // longer one.
        for (int i = 0; i < removedOdaSceneSymbols.length; i++) {
            // children are appended to the array so that they are removed as well
            removedOdaSceneSymbols = addChildren(removedOdaSceneSymbols, removedOdaSceneSymbols[i]);
            removeTextAndFileAttachments(removedOdaSceneSymbols[i], textSymbolHandles);
            // Symbols without a handle and OdaPpv symbols are neither listed nor removed from a
            // category, but their children were already appended, so those children are still
            // processed.
            if (Objects.nonNull(removedOdaSceneSymbols[i].getOdDbHandle()) && !OdaPpv.class.isInstance(removedOdaSceneSymbols[i])) {
                symbolHandles.add(removedOdaSceneSymbols[i].getOdDbHandle());
                // Only the entry at index 0 is removed through this category; every later entry is
                // removed through its own category, which may differ.
                if (i == 0) {
                    removeOdaSceneSymbol(removedOdaSceneSymbols[i]);
                } else {
                    removedOdaSceneSymbols[i].getOdaSceneCategory().removeOdaSceneSymbol(removedOdaSceneSymbols[i]);
                }
            }
        }
        return new OdaSceneCategoryHandles() {
            @Override
            public List<OdDbHandle> getSymbolHandles() {
                return symbolHandles;
            }

            @Override
            public List<OdDbHandle> getTextAndAttachmentsSymbolHandles() {
                return textSymbolHandles;
            }
        };
    }

    /**
     * Returns the same array when there are no children; otherwise it returns a new array holding
     * the old entries followed by the children.
     */
    private OdaSceneSymbol<?>[] addChildren(OdaSceneSymbol<?>[] odaSceneSymbols, OdaSceneSymbol<?> odaSceneSymbol) {
        OdaSceneSymbol<?>[] children = getChildren(odaSceneSymbol);
        if (Objects.nonNull(children) && children.length > 0) {
            OdaSceneSymbol<?>[] tmp = odaSceneSymbols;
            odaSceneSymbols = new OdaSceneSymbol[tmp.length + children.length];
            System.arraycopy(tmp, 0, odaSceneSymbols, 0, tmp.length);
            System.arraycopy(children, 0, odaSceneSymbols, tmp.length, children.length);
        }
        return odaSceneSymbols;
    }

    private OdaSceneSymbol<?>[] getChildren(OdaSceneSymbol<?> odaSceneSymbol) {
        // Returns null for symbols that are not front symbols or that have no children, and
        // addChildren treats null as "nothing to append".
        if (odaSceneSymbol instanceof OdaFrontSymbol) {
            Collection<OdaFrontSymbol<?>> children = ((OdaFrontSymbol) odaSceneSymbol).getChildren();
            if (!children.isEmpty()) {
                return children.toArray(new OdaSceneSymbol[children.size()]);
            }
        }
        return null;
    }

}
