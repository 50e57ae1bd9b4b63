/*
 * Holds the LTYPE records in the order they were read and finds one by its line type name,
 * ignoring case.
 */
package de.daldavik.dxf.core.section.tables.table;

import de.daldavik.dxf.core.section.tables.entry.DXFLinetypeTableEntry;

/**
 * The LTYPE table.
 */
public class DXFLinetypeTable extends DXFTable<DXFLinetypeTableEntry> {

    public static final String NAME = "LTYPE";

    public DXFLinetypeTable() {
        super(NAME, DXFLinetypeTableEntry::getName);
    }
}
