/*
 * Describes a cable wire type by id and description, with protocol and material lists created on
 * first addition. Equality and hash use the id only. Add methods skip duplicates, and the getters
 * return copies or an empty list, so callers never hold the internal lists.
 */
package de.daldavik.infocable.model.catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

public class WireType  {
    private long id;
    private String description;
    /**
     * Left at its default null by the constructor until `addProtocol` is first called.
     */
    private Collection<Protocol> protocols;
    private Collection<Material> materials;

    public WireType(long id, String description) {
        this.id = 0;
        this.description = null;
        materials = null;
        setId(id);
        setDescription(description);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object obj) {
        // Reference identity first; otherwise equal ids make two wire types equal whatever their
        // descriptions.
        boolean bRet = super.equals(obj);
        if (!bRet) {
            if (obj instanceof WireType) {
                bRet = this.id == ((WireType) obj).id;
            }
        }
        return bRet;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // For id 2 the hash is 79*7+2 = 555.
        hash = 79 * hash + (int) (this.id ^ (this.id >>> 32));
        return hash;
    }

    @Override
    public String toString() {
        // With a null description, id 4 prints "WireType [id=4, ]".
        return getClass().getSimpleName() + " [id=" + id + ", "
                + (description != null ? "description=" + description : "") + "]";
    }

    public boolean isMaterialAdded() {
        return Objects.nonNull(materials);
    }

    public void addMaterial(Material material) {
        // The first call creates the list and skips the contains check, since the new list is
        // empty; later calls return early on an equal material.
        if (!isMaterialAdded()) {
            materials = new ArrayList<>(2);
        } else if (materials.contains(material))
            return;
        materials.add(material);
    }

    public Collection<Material> getMaterials() {
        if (!isMaterialAdded()) {
            return Collections.emptyList();
        }
        // A copy, so adding to or removing from the result leaves the wire type unchanged.
        return new ArrayList<>(materials);
    }

    public boolean isProtocolAdded() {
        return Objects.nonNull(protocols);
    }

    public void addProtocol(Protocol protocol) {
        // Same lazy creation and duplicate check as `addMaterial`, using `Protocol.equals`.
        if (!isProtocolAdded()) {
            protocols = new ArrayList<>(2);
        } else if (protocols.contains(protocol)) {
            return;
        }
        protocols.add(protocol);
    }

    public Collection<Protocol> getProtocols() {
        if (!isProtocolAdded()) {
            return Collections.emptyList();
        }
        return new ArrayList<>(protocols);
    }


}
