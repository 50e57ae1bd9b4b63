/*
 * Holds a zone class record: a fixed id and name, plus a visibility flag that can change after
 * construction.
 */
package de.daldavik.infocable.model.infrastructure.zone;

/**
 * Zone class (table ZONENKLASSE); the zones of invisible classes are not shown. Identity and hash
 * rest on the id alone.
 */
public class ZoneClass {

    private final long id;
    private final String name;
    /**
     * New classes start visible and only setVisible changes the flag; because equals and hashCode
     * ignore it, toggling a class that sits in a hash set or map keeps its place there.
     */
    private boolean visible = true;

    public ZoneClass(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof ZoneClass && ((ZoneClass) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        // A null name drops the whole name part, e.g. id 7 without a name gives "ZoneClass [id=7,
        // visible=true]".
        return "ZoneClass [id=" + id + ", " + (name != null ? "name=" + name + ", " : "") + "visible=" + visible + "]";
    }
}
