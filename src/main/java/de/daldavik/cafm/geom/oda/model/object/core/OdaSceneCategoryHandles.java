package de.daldavik.cafm.geom.oda.model.object.core;

import com.opendesign.core.OdDbHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * The handles of symbols removed from a scene category, to be erased from the database: those of
 * the symbols and those of their texts and attachments.
 */
public abstract class OdaSceneCategoryHandles {

    public abstract List<OdDbHandle> getSymbolHandles();

    public abstract List<OdDbHandle> getTextAndAttachmentsSymbolHandles();

    /**
     * @return the handles of the symbols followed by those of their texts and attachments
     */
    public List<OdDbHandle> getOdDbHandles() {
        // Returns a new list, so changing it does not touch either handle list. Symbol handles
        // come first.
        List<OdDbHandle> odDbHandles = new ArrayList<>(getSymbolHandles());
        odDbHandles.addAll(getTextAndAttachmentsSymbolHandles());
        return odDbHandles;
    }

    public boolean isEmpty() {
        // Empty only when both lists are empty. One text handle alone makes it non-empty.
        return getSymbolHandles().isEmpty() && getTextAndAttachmentsSymbolHandles().isEmpty();
    }
}
