package de.daldavik.dxf.viewer.tree;

import java.util.EventListener;

/**
 * Is told about the changes a user makes in a {@link DXFDocumentTree}.
 */
@FunctionalInterface
public interface DXFDocumentChangeListener extends EventListener {

    /**
     * Called synchronously from the tree's mouse handler, after the visibility has already been
     * changed.
     */
    void documentChanged(DXFDocumentChangeEvent evt);
}
