package de.daldavik.dxf.core.section.entities;

import de.daldavik.dxf.core.DXFDocumentSplitted;

import java.util.List;

/**
 * The part of the entities of a document that one split view shows; the entities stay those of
 * the original document.
 */
public class DXFEntitiesSplitted extends DXFEntities {

    public DXFEntitiesSplitted(DXFDocumentSplitted dxfDocumentSplitted) {
        super(dxfDocumentSplitted);
    }

    /**
     * @param dxfEntities the entities of this part; the list is used as given
     */
    public void setDxfEntities(List<DXFEntity> dxfEntities) {
        // The part and the caller share this list and its entity objects.
        setEntities(dxfEntities);
    }
}
