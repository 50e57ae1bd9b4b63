/*
 * Describes a kind of signal path by id, name, description and `SgArt` category. Equality and hash
 * depend on the id alone.
 */
package de.daldavik.infocable.model.catalog;

import de.daldavik.infocable.model.records.SgArt;

public class SignalPathType {
    private long id;
    private String name;
    private String description;
    private SgArt sgArt;

    public SignalPathType(long id, String name, String description, SgArt sgArt) {
        // These defaults are overwritten right away by the arguments, which may themselves be
        // null.
        this.id = 0;
        this.name = null;
        this.description = null;
        this.sgArt = null;
        this.id = id;
        this.name = name;
        this.description = description;
        this.sgArt = sgArt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public SgArt getSgArt() {
        return sgArt;
    }

    public void setSgArt(SgArt sgArt) {
        this.sgArt = sgArt;
    }

    @Override
    public boolean equals(Object obj) {
        // Reference identity first; otherwise two instances with the same id are equal even when
        // name, description or `SgArt` differ.
        boolean eq = super.equals(obj);
        if (!eq) {
            if (obj instanceof SignalPathType)
                eq = this.id == ((SignalPathType) obj).id;
        }
        return eq;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // For id 5 this yields 23*3+5 = 74.
        hash = 23 * hash + (int) (this.id ^ (this.id >>> 32));
        return hash;
    }

    @Override
    public String toString() {
        // Only non-null optional fields are appended, e.g. id 5 with only a name "X" prints
        // "SignalPathType [id=5, name=X]".
        return getClass().getSimpleName() + " [id=" + id
                + (name != null ? ", " + "name=" + name : "")
                + (description != null ? ", " + "description=" + description : "")
                + (sgArt != null ? ", " + "art=" + sgArt : "")
                + "]";
    }

}
