/*
 * Locality for a room that holds an id, name, description and floor id, all fixed at construction.
 * Unlike the Locality default, which would return the id, getCpfId throws
 * UnsupportedOperationException, and setting the virtual null point throws as well. With no null
 * point stored, addOdaVirtualNull and subOdaVirtualNull leave points unchanged.
 */
package de.daldavik.infocable.model.infrastructure;

import javax.vecmath.Tuple2d;

public class VirtualRoom implements Locality {

    private final long id;
    private final String name;
    private final String description;
    private final long etgId;

    public VirtualRoom(long id, String name, String description, long etgId) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.etgId = etgId;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getEtgId() {
        return etgId;
    }

    @Override
    public long getCpfId() {
        // Callers that derive a cpf id from a locality, such as DrawingReference.getCpfId, throw
        // when given a VirtualRoom.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setOdaVirtualNull(Tuple2d newVirtualNull) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Gibt die Raumbeschreibung zurück.
     *
     * @return Die Raumbeschreibung.
     */
    public String getDescription() {
        return description;
    }

}
