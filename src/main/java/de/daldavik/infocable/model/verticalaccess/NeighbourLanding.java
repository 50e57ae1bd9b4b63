package de.daldavik.infocable.model.verticalaccess;

/**
 * Link between two landings of one vertical access that can be walked directly (table
 * TRITT_TRITT), with its length; an unreachable link has the length positive infinity.
 */
public class NeighbourLanding {

    private final Landing landing;
    private final Landing otherLanding;
    private final double length;

    /**
     * Keeps Object identity: two links between the same landings are distinct to contains.
     */
    public NeighbourLanding(Landing landing, Landing otherLanding, double length) {
        this.landing = landing;
        this.otherLanding = otherLanding;
        // Kept as given; positive infinity stays in place and marks the link unreachable.
        this.length = length;
    }

    public Landing getLanding() {
        return landing;
    }

    public Landing getOtherLanding() {
        return otherLanding;
    }

    @Override
    public String toString() {
        return "NeighbourLanding [" + landing.getId() + " - " + otherLanding.getId() + ", length=" + length + "]";
    }
}
