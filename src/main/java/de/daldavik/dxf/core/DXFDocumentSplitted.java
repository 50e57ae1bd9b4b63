package de.daldavik.dxf.core;

import de.daldavik.dxf.core.section.entities.DXFEntitiesSplitted;

/**
 * A document that shows a part of the entities of another one, e.g. the front or the back view
 * of a symbol.
 */
public class DXFDocumentSplitted extends DXFDocument {

    public void setDxfEntities(DXFEntitiesSplitted dxfEntities) {
        setDXFEntities(dxfEntities);
    }
}
