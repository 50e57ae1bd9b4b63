package de.daldavik.infocable.model.catalog;

import de.daldavik.infocable.model.records.FreeAttributeType;

import java.util.Objects;

/**
 * Definition of a free attribute (table FR_ATTRIBUTE): its type selects the value table, the
 * KN_ID is the key the program looks attributes up by. Identity and hash rest on the id alone.
 */
public class FreeAttribute {

    private final long id;
    private final FreeAttributeType freeAttributeType;
    private final String label;
    private final String description;
    private final String knId;

    public FreeAttribute(long id, FreeAttributeType freeAttributeType, String label, String description, String knId) {
        this.id = id;
        this.freeAttributeType = freeAttributeType;
        this.label = label;
        this.description = description;
        this.knId = knId;
    }

    public long getId() {
        return id;
    }

    public FreeAttributeType getFreeAttributeType() {
        return freeAttributeType;
    }

    public String getLabel() {
        return label;
    }

    public String getKnId() {
        return knId;
    }

    /**
     * True if this attribute has exactly the given KN_ID.
     */
    public boolean testKnId(String knId) {
        // Null-safe: a null KN_ID matches only a null argument, and the comparison is
        // case-sensitive.
        return Objects.equals(this.knId, knId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Type, label, description and KN_ID play no part, so two attributes with the same id are
        // equal even if their texts differ; instances of subclasses count as well.
        return obj instanceof FreeAttribute && ((FreeAttribute) obj).id == id;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, so hash and equals agree.
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [id=" + id + ", type=" + freeAttributeType + ", label=" + label
                + ", knId=" + knId + "]";
    }
}
