/*
 * Immutable record of a logical channel with id, name, an unId reference, bandwidth, description,
 * knId and knStatus, all fixed at construction.
 */
package de.daldavik.infocable.model.catalog;

public class LogChannel {
    private final long id;
    private final long unId;
    private final String name;
    private final float bandwidth;
    private final String description;
    private final String knId;
    private final String knStatus;

    /**
     * Arguments come in a different order from the fields: name precedes unId.
     */
    public LogChannel(long id, String name, long unId, float bandwidth, String description, String knId, String knStatus) {
        this.id = id;
        this.name = name;
        this.unId = unId;
        this.bandwidth = bandwidth;
        this.description = description;
        this.knId = knId;
        this.knStatus = knStatus;
    }
    
    

    public long getId() {
        return id;
    }

    public long getunId() {
        return unId;
    }

    public float getBandwidth() {
        return bandwidth;
    }
    
    
}
