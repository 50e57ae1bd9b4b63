/*
 * Describes a staircase or an elevator shaft by id, name, use state and type, all fixed at
 * construction. Only the building is set later, and Staircase and Elevator reach this object
 * through VerticalAccessObject.
 */
package de.daldavik.infocable.model.verticalaccess;

import de.daldavik.infocable.model.infrastructure.Building;

/**
 * Vertical access of a building (table TREPPENHAUS): a staircase or an elevator shaft, with its
 * use state. Identity and hash rest on the id alone.
 */
public class VerticalAccess {

    private final long id;
    private final String name;
    private final UseState state;
    private final VerticalAccessType type;
    /**
     * Null until setBuilding is called; equals and hashCode ignore it.
     */
    private Building building = null;

    public VerticalAccess(long id, String name, UseState state, VerticalAccessType type) {
        this.id = id;
        this.name = name;
        // Can be null when built from UseState.get with a null or unknown value.
        this.state = state;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public UseState getState() {
        return state;
    }

    public VerticalAccessType getType() {
        return type;
    }

    public Building getBuilding() {
        return building;
    }

    public void setBuilding(Building building) {
        this.building = building;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only the id counts: two objects with id 12 are equal even if their name, type or state
        // differ.
        return obj instanceof VerticalAccess && ((VerticalAccess) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "VerticalAccess [id=" + id + ", name=" + name + ", type=" + type + ", state=" + state + "]";
    }
}
