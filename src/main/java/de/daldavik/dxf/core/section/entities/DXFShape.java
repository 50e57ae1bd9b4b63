package de.daldavik.dxf.core.section.entities;

import java.awt.Shape;

/**
 * A shape that remembers the DXF entity it was made of, e.g. for tooltips of picked shapes.
 */
public abstract class DXFShape implements Shape {

    private final DXFEntity dxfEntity;

    protected DXFShape(DXFEntity dxfEntity) {
        // Kept so that a picked shape can be traced back to its entity.
        this.dxfEntity = dxfEntity;
    }

    public DXFEntity getDXFEntity() {
        return dxfEntity;
    }
}
