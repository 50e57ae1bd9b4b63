/*
 * A routing graph vertex that pairs a database node with lazily created port instance and port
 * type collections and a completeness flag. Equality falls back to comparing node ids, and the
 * hash uses only the node id, so two vertices for the same node act as one key in hashed
 * collections.
 */
package de.daldavik.infocable.model.route.signalpath;

import de.daldavik.cafm.math.graph.geometric.DefaultVertex;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * This class represents a node. It holds the instance to
 * find the object in the database, but also holds port types and
 * port instances.
 */
public class SPVertex extends DefaultVertex {
    
    private Instance node;
    private Collection<PortInstance> portInstances;
    private Collection<PortType> portTypes;
    /**
     * Set by SPGraph.adjacentVertices once this vertex's edges have been loaded, so they are
     * fetched from the database only once.
     */
    private boolean complete;

    public SPVertex(Point3d center) {
        super(center);
    }

    public Instance getNode() {
        return node;
    }

    public void setNode(Instance node) {
        this.node = node;
    }

    public Collection<PortInstance> getPortInstances() {
        // Created on first access, so callers always get a non-null collection to add to.
        if (Objects.isNull(portInstances)) {
            portInstances = new ArrayList<>(2);
        }
        return portInstances;
    }

    public Collection<PortType> getPortTypes() {
        if (Objects.isNull(portTypes)) {
            portTypes = new ArrayList<>(2);
        }
        return portTypes;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }   
    
    @Override
    public boolean equals(Object obj) {
        boolean b = super.equals(obj);
        
        if (!b && obj instanceof SPVertex) {
            // Vertices that differ in the base comparison still count as equal when they share a
            // node id; this requires the node to be set on both vertices.
            b = ((SPVertex) obj).getNode().getId() == getNode().getId();
        } 
        
        return b;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Folds the upper and lower 32 bits of the id into the hash; for example, id 5 gives
        // 79*7+5 = 558.
        hash = 79 * hash + (int) (this.node.getId() ^ (this.node.getId() >>> 32));
        return hash;
    }
}
