/*
 * Represents a graph node at a 3D point, identified by tknId, with optional current and maximum
 * fill. The owning CTEdge sets its weight, which serves as additional fill in the capacity test. A
 * vertex over capacity reports infinite weight, and equality and hashing use tknId.
 */
package de.daldavik.infocable.model.route;

import de.daldavik.cafm.math.graph.geometric.DefaultVertex;

import java.util.Objects;

import javax.vecmath.Point3d;

public class CTVertex extends DefaultVertex {

    private long tknId;
    private long ktiId = 0;
    private Double fillMM2;
    private Double maxFillMM2;
    private double weight = 0;

    public CTVertex(Point3d center) {
        super(center);
    }

    public long getTknId() {
        return tknId;
    }

    public void setTknId(long tkn_id) {
        this.tknId = tkn_id;
    }

    /**
     * Returns 0 when capacity holds and infinity otherwise, so a vertex adds no cost unless it is
     * full.
     */
    public Double getWeight() {
        if (testCapacity()) {
            return 0.0;
        } else {
            return Double.POSITIVE_INFINITY;
        }
    }

    void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * A missing fill or maximum means there is no limit. Example: weight 5, fill 20 and maximum 24
     * give 25 > 24, so the test fails.
     */
    public boolean testCapacity() {
        return Objects.isNull(getFillMM2()) || Objects.isNull(getMaxFillMM2())
                || ((weight + getFillMM2()) <= getMaxFillMM2());
    }

    public long getKtiId() {
        return ktiId;
    }

    public void setKtiId(long ktiId) {
        this.ktiId = ktiId;
    }

    public Double getFillMM2() {
        return fillMM2;
    }

    public void setFillMM2(Double fillMM2) {
        this.fillMM2 = fillMM2;
    }

    public Double getMaxFillMM2() {
        return maxFillMM2;
    }

    public void setMaxFillMM2(Double maxFillMM2) {
        this.maxFillMM2 = maxFillMM2;
    }

    /**
     * Any two CTVertex objects with the same tknId are equal, including two that still carry the
     * default tknId 0.
     */
    @Override
    public boolean equals(Object obj) {
        boolean b = super.equals(obj);
        if (!b && obj instanceof CTVertex) {
            b = ((CTVertex) obj).getTknId() == this.getTknId();
        }
        return b;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 79 * hash + (int) (this.tknId ^ (this.tknId >>> 32));
        return hash;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [tknId=" + tknId + "]";
    }
}
