package de.daldavik.dxf.core.section.entities;

import de.daldavik.dxf.core.DXFDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * The entities of a document (its model space) or of a block, in the order they were read.
 * The checked flag records that the entities of a referenced drawing have been looked for, so a
 * missing reference is not looked for again.
 */
public class DXFEntities implements Iterable<DXFEntity> {

    private final DXFDocument dxfDocument;

    private List<DXFEntity> dxfEntities = new ArrayList<>(16);

    private boolean checked;

    public DXFEntities(DXFDocument dxfDocument) {
        this.dxfDocument = dxfDocument;
    }

    /**
     * @return the document the entities belong to
     */
    public DXFDocument getDXFDocument() {
        return dxfDocument;
    }

    public void add(DXFEntity dxfEntity) {
        dxfEntities.add(dxfEntity);
    }

    /**
     * Replaces all entities.
     */
    protected void setEntities(List<DXFEntity> dxfEntities) {
        // The given list is kept, not copied, so later changes by the caller show here.
        this.dxfEntities = dxfEntities;
    }

    public int size() {
        return dxfEntities.size();
    }

    @Override
    public Iterator<DXFEntity> iterator() {
        // Iteration is read only; remove() on this iterator throws. Entities change only through
        // add or setEntities.
        return Collections.unmodifiableList(dxfEntities).iterator();
    }

    public Stream<DXFEntity> stream() {
        // Unlike iterator(), the stream works on the list itself.
        return dxfEntities.stream();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
