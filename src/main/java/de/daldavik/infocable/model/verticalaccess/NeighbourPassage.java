package de.daldavik.infocable.model.verticalaccess;

import de.daldavik.infocable.model.instance.routing.Passage;

/**
 * Link from a landing to a passage of its zone with the walking distance between them (table
 * TRITT_DG or a default); an unreachable passage has the distance positive infinity.
 */
public class NeighbourPassage {

    private final Landing landing;
    private final Passage passage;
    private final double distance;

    /**
     * Keeps Object identity, so Landing.removeNeighbourPassage removes only this object;
     * addNeighbourPassage compares the passages instead.
     */
    public NeighbourPassage(Landing landing, Passage passage, double distance) {
        this.landing = landing;
        this.passage = passage;
        this.distance = distance;
    }

    public Passage getPassage() {
        return passage;
    }

    @Override
    public String toString() {
        return "NeighbourPassage [landing=" + landing.getId() + ", passage=" + passage + ", distance=" + distance + "]";
    }
}
