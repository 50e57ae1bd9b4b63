package de.daldavik.infocable.model.route.signalpath;

import de.daldavik.cafm.math.graph.geometric.DefaultEdge;
import de.daldavik.infocable.model.connect.Ppv;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/**
 * This class represents a link between two SPVertex objects.
 */
public class SPEdge extends DefaultEdge<SPVertex> {
    
    /**
     * Used both as the initial value of the own length field and as the length passed to the base
     * edge, so both start at 100.
     */
    public static final double DEFAULT_LENGTH = 100.d;

    /** SPEdge inherits the length from Edge, but the default length should be 100. */
    private double length = DEFAULT_LENGTH;
    
    /** true, if the edge is locked and shall not be used for routing. */
    private boolean locked = false;
    
    /** a list of collections of Ppv objects which can be used for this edge. */
    private Collection<Collection<Ppv>> ppvLists;

    public SPEdge(SPVertex v1, SPVertex v2) {
        super(v1, v2, false, DEFAULT_LENGTH);
    }

    public SPEdge(SPVertex v1, SPVertex v2, boolean locked) {
        this(v1, v2);
        this.locked = locked;
    }

    /**
     * A locked edge weighs positive infinity, so a shortest path search never prefers it; an
     * unlocked edge weighs its own length, 100 unless set.
     */
    @Override
    public double getWeight() {
        double weight = getLength();
        if (locked) {
            weight = Double.POSITIVE_INFINITY;
        }
        return weight;
    }

    /**
     * Capacity is the number of Ppv collections, not the number of Ppv objects; an edge with no
     * list yet has capacity 0.
     */
    public double getCapacity() {
        return getPpvList().size();
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    
    /**
     * Returns the collections of Ppv objects between the two connected nodes of this edge.
     * 
     * @return a list of Ppv collections, never null
     */
    public Collection<Collection<Ppv>> getPpvList() {
        // Created lazily, so the returned collection is the live field and additions through it
        // are kept.
        if (Objects.isNull(ppvLists)) {
            ppvLists = new ArrayList<>(2);
        }
        return ppvLists;
    }
}
