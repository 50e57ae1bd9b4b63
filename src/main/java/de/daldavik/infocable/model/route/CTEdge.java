/*
 * Models a pathway segment as an undirected graph edge between two CTVertex nodes. Its routing
 * weight is its length, unless the edge is locked, over capacity or carries an incompatible usage;
 * then the weight becomes infinite, so a shortest-path search avoids it. The constructor passes
 * the given weight to the base edge and to both vertices, where it acts as extra fill in their
 * capacity tests. Usage compatibility is looked up through the supplied function, keyed by htr_id,
 * which also decides equality and hashing.
 */
package de.daldavik.infocable.model.route;

import de.daldavik.cafm.math.graph.geometric.DefaultEdge;
import de.daldavik.cafm.math.graph.geometric.VertexGraph;
import de.daldavik.infocable.model.catalog.Use;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public class CTEdge extends DefaultEdge<CTVertex> {

    private final long root_id;
    private final long htr_id;
    private final double length;
    private final double fill;
    private final double maxFill;
    private final String name;
    private final Use[] cableUsage;
    private final boolean nullPathway;
    private boolean locked = false;
    private boolean ignoreCapacity = false;

    private final Function<Long, Collection<Use>> useFunction;

    /**
     * Also sets the weight on both vertices. Building a second edge on a shared vertex therefore
     * overwrites the value that vertex uses in its capacity test.
     */
    public CTEdge(Function<Long, Collection<Use>> useFunction, CTVertex v1, CTVertex v2, long kti_id_root, long kti_id_htr, double length,
            double fill, double maxFill, String name, Use[] usage, double weight, boolean nullPathway) {
        super(v1, v2, false, weight);
        v1.setWeight(weight);
        v2.setWeight(weight);
        this.useFunction = useFunction;
        this.root_id = kti_id_root;
        this.htr_id = kti_id_htr;
        this.length = length;
        this.fill = fill;
        this.maxFill = maxFill;
        this.name = name;
        this.cableUsage = usage;
        this.nullPathway = nullPathway;
    }

    /**
     * An infinite weight marks the edge as unusable. Example: length 12.0, fill 40, maxFill 50 and
     * base weight 15 give 55 > 50, so the result is infinity unless ignoreCapacity is set.
     */
    @Override
    public double getWeight() {
        double weight = getLength();
        if (locked || !testCapacity(ignoreCapacity) || !compatibleUsage()) {
            weight = Double.POSITIVE_INFINITY;
        }
        return weight;
    }

    /**
     * With simulate set to true the capacity check is skipped entirely and the result is true.
     */
    public boolean testCapacity(boolean simulate) {
        return simulate ? true : testEdgeCapacity();
    }

    /**
     * Adds the weight held by the base edge to the current fill and requires the sum to stay
     * within maxFill.
     */
    public boolean testEdgeCapacity() {
        return super.getWeight() + fill <= maxFill;
    }

    /**
     * Collects the vertex at each position in the declaration order of Position, skipping nulls.
     */
    public List<CTVertex> getCTVertices() {
        return Arrays.stream(VertexGraph.Position.values())
                .map(pos -> getVertex(pos))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Only the first requested usage is checked. An empty request, or an htr_id that maps to no
     * usages, counts as compatible; otherwise the edge's usages must contain that first usage.
     */
    public boolean compatibleUsage() {
        boolean b = cableUsage.length == 0;
        if (!b) {
            Use cUsage = cableUsage[0];
            Collection<Use> edgeUsages = useFunction.apply(htr_id);
            b = edgeUsages.isEmpty() || edgeUsages.contains(cUsage);
        }
        return b;
    }

    public long getRoot_id() {
        return root_id;
    }

    public long getHtr_id() {
        return htr_id;
    }

    public double getLength() {
        return length;
    }

    public double getFill() {
        return fill;
    }

    public double getMaxFill() {
        return maxFill;
    }

    public String getName() {
        return name;
    }

    public boolean isNullPathway() {
        return nullPathway;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setIgnoreCapacity(boolean ignoreCapacity) {
        this.ignoreCapacity = ignoreCapacity;
    }

    /**
     * Two edges are equal either by the base class or by a matching htr_id. hashCode uses only
     * htr_id, so edges that match by id hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        boolean b = super.equals(obj);
        if (!b && obj instanceof CTEdge) {
            CTEdge other = (CTEdge) obj;
            b = this.htr_id == other.htr_id;
        }
        return b;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Folds the 64-bit id into 32 bits by XORing its high and low halves.
        hash = 53 * hash + (int) (this.htr_id ^ (this.htr_id >>> 32));
        return hash;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [root_id=" + root_id + ", "
                + VertexGraph.Position.first + "=" + Objects.toString(getVertex(VertexGraph.Position.first)) + ", "
                + VertexGraph.Position.last + "=" + Objects.toString(getVertex(VertexGraph.Position.last)) + "]";
    }
}
