/*
 * Immutable pair of a numeric id and a Zustand value; toString gives the fully qualified class
 * name followed by both fields.
 */
package de.daldavik.infocable.model.records;

public class ConditionTypeValue {

    private final long id;
    private final Zustand value;

    public ConditionTypeValue(long id, Zustand value) {
        this.id = id;
        this.value = value;
    }

    public Zustand getValue() {
        return value;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return getClass().getName()+"[value="+value+"; id="+id+"]";
    }
}
