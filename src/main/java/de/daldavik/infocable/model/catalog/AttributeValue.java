package de.daldavik.infocable.model.catalog;

import java.util.Optional;

/**
 * Allowed value of a GUI attribute (table ATTWERT) with its localized label. Identity and hash
 * rest on the id (WERT_ID) alone.
 */
public class AttributeValue {

    private final long id;
    /**
     * Stored value (WERT).
     */
    private final String value;
    /**
     * True if the value may be changed (FEST = 0).
     */
    private final boolean variable;
    /**
     * True for the default value of the attribute (STANDARD = 1).
     */
    private final boolean standard;
    private final long labelId;
    /**
     * Label in the current language, the value itself if no label exists.
     */
    private final String label;
    private final int order;
    private final Attribute parent;

    /**
     * Nothing is checked; toString still copes with a null or empty label.
     */
    public AttributeValue(long id, String value, boolean variable, boolean standard, long labelId, String label,
            int order, Attribute parent) {
        this.id = id;
        this.value = value;
        this.variable = variable;
        this.standard = standard;
        this.labelId = labelId;
        this.label = label;
        this.order = order;
        this.parent = parent;
    }

    public long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Returns the attribute the value belongs to.
     */
    public Attribute getParent() {
        return parent;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only WERT_ID counts; label, order and parent are ignored.
        return obj instanceof AttributeValue && ((AttributeValue) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    /**
     * Shows the label, or the value when the label is empty, so the value can be shown in lists as
     * it is.
     */
    @Override
    public String toString() {
        // A null or empty label falls back to the value, for example a label "" with the value
        // "10" shows "10".
        return Optional.ofNullable(label).filter(l -> !l.isEmpty()).orElse(value);
    }
}
