/*
 * Immutable pair of a numeric id and an AttributeRecord, such as a Classification constant;
 * toString prints both fields.
 */
package de.daldavik.infocable.model.records;

public class AttributeRecordValue<T extends AttributeRecord> {
    private final long id;
    private final T record;

    public AttributeRecordValue(long id, T record) {
        this.id = id;
        this.record = record;
    }

    public long getId() {
        return id;
    }

    public T getRecord() {
        return record;
    }

    @Override
    public String toString() {
        return "AttributeRecordValue [id=" + id + ", record=" + record + "]";
    }
}
