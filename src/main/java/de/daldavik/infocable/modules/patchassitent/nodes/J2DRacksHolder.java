/*
 * Groups up to two rack transform groups, a "from" rack and a "to" rack, as children of one
 * transform group for the patch assistant. Each added rack is appended in call order to two
 * parallel lists: the transform groups themselves and the J2DInstance each one holds as child 0.
 * getFromRack and getToRack read positions 0 and 1 of the group list, so the first rack added is
 * the from rack whichever add method was used. Equality and hash code depend only on the instance
 * list, not on translations or children.
 */
package de.daldavik.infocable.modules.patchassitent.nodes;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

public class J2DRacksHolder extends J2DTransformGroup {

    /**
     * j2drack has to be transformed with the racks-holders translation-vector!
     */
    private List<J2DTransformGroup> j2dRacksTransformed;
    /**
     * Parallel to j2dRacksTransformed: entry i is child 0 of the group at entry i, as long as
     * racks are only added through addRackFrom and addRackTo.
     */
    private List<J2DInstance> createdRacks;

    public List<J2DTransformGroup> getJ2dRacksTransformed() {
        return j2dRacksTransformed;
    }

    public void setJ2dRacksTransformed(List<J2DTransformGroup> j2dRacksTransformed) {
        this.j2dRacksTransformed = j2dRacksTransformed;
    }

    public List<J2DInstance> getCreatedRacks() {
        return createdRacks;
    }

    public void setCreatedRacks(List<J2DInstance> createdRacks) {
        this.createdRacks = createdRacks;
    }

    /**
     * Unlike addRackTo, this resets the rack's translation to the origin before adding it. Child 0
     * of the group must be a J2DInstance, otherwise the cast throws ClassCastException.
     */
    public void addRackFrom(J2DTransformGroup rackInstance) {
        if (Objects.isNull(j2dRacksTransformed)) {
            j2dRacksTransformed = new LinkedList<>();
        }
        rackInstance.setTranslation(new Point3d(0, 0, 0));
        j2dRacksTransformed.add(rackInstance);
        if (Objects.isNull(createdRacks)) {
            createdRacks = new LinkedList<>();
        }
        createdRacks.add((J2DInstance) rackInstance.getChild(0));
        addChild(rackInstance);
    }

    /**
     * Keeps the rack's existing translation as it is.
     */
    public void addRackTo(J2DTransformGroup rackInstance) {
        if (Objects.isNull(j2dRacksTransformed)) {
            j2dRacksTransformed = new LinkedList<>();
        }
        j2dRacksTransformed.add(rackInstance);
        if (Objects.isNull(createdRacks)) {
            createdRacks = new LinkedList<>();
        }
        createdRacks.add((J2DInstance) rackInstance.getChild(0));
        addChild(rackInstance);
    }

    /**
     * Throws NullPointerException if no rack was added yet, because the list is only created on
     * the first add.
     */
    public J2DGroup getFromRack() {
        return j2dRacksTransformed.get(0);
    }

    /**
     * Returns null while fewer than two racks have been added.
     */
    public J2DGroup getToRack() {
        if (j2dRacksTransformed.size()>1) {
            return j2dRacksTransformed.get(1);
        }
        return null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With no instance list the result is 31 * 1 + 0 = 31.
        result = prime * result + ((createdRacks == null) ? 0 : createdRacks.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        J2DRacksHolder other = (J2DRacksHolder) obj;
        if (createdRacks == null) {
            if (other.createdRacks != null)
                return false;
        } else if (!createdRacks.equals(other.createdRacks))
            return false;
        return true;
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
