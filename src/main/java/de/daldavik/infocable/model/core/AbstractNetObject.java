/*
 * Base net object with a long id and a name over SceneObjectSupportImpl, built like the
 * catalog-entity base: identity is id plus exact class, and only a name change triggers
 * invalidate().
 */
package de.daldavik.infocable.model.core;

import de.daldavik.infocable.model.core.scene.SceneObjectSupportImpl;

import java.util.Objects;
import java.util.Optional;

public class AbstractNetObject extends SceneObjectSupportImpl implements NetObject {

    private long id;
    private String name;

    public AbstractNetObject(long id, String name) {
        this();
        this.id = id;
        this.name = name;
    }

    public AbstractNetObject() {
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * An id change leaves the scene state alone; no invalidate() here.
     */
    public void setId(long newId) {
        if (id != newId) {
            id = newId;
        }
    }

    @Override
    public String getName() {
        // Unset names come back as "" rather than null.
        return Optional.ofNullable(name).orElse("");
    }

    public void setName(String newName) {
        if (!Objects.equals(name, newName)) {
            name = newName;
            invalidate();
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Worked case: id 1L<<32 gives id>>>32 = 1, id^1 cast to int = 1, result 32, the same hash
        // as id 1; equals still tells them apart.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so subclasses never equal this type.
        if (getClass() != obj.getClass())
            return false;
        return id == ((AbstractNetObject) obj).id;
    }

    @Override
    public String toString() {
        // The name part is left out when name is null.
        return getClass().getSimpleName() + " [id=" + id + ", " + (Objects.nonNull(name) ? "name=" + name : "") + "]";
    }

}
