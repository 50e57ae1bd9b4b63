package de.daldavik.dxf.core.section.tables.table;

import de.daldavik.dxf.core.DXFObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * A table of the TABLES section of a DXF document (e.g. LAYER or LTYPE); its records keep the
 * order in which they were read.
 *
 * @param <E> the type of the records
 */
public abstract class DXFTable<E extends DXFObject> {

    private final String name;

    private final List<E> records = new ArrayList<>(8);

    private final Function<E, String> recordName;

    protected DXFTable(String name, Function<E, String> recordName) {
        this.name = name;
        this.recordName = recordName;
    }

    /**
     * @return the table name, e.g. "LAYER"
     */
    public String getName() {
        return name;
    }

    public List<E> getRecords() {
        // The view is read-only but reflects later calls to addRecord.
        return Collections.unmodifiableList(records);
    }

    public void addRecord(E record) {
        records.add(record);
    }

    /**
     * @return the record with the given name; names are compared without regard to case as in
     *         AutoCAD
     */
    public Optional<E> getRecord(String recordName) {
        // A null name finds nothing.
        if (Objects.isNull(recordName)) {
            return Optional.empty();
        }
        // Records whose names differ only in case are all kept; the first one read is returned.
        return records.stream().filter(r -> recordName.equalsIgnoreCase(this.recordName.apply(r))).findFirst();
    }
}
