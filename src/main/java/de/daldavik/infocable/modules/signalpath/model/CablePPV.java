/*
 * Holds a Cable together with a Ppv, a length and an optional wire. Equality and hash cover the
 * cable, the wire field and the Ppv but not the length, so two objects that differ only in length
 * are equal.
 */
package de.daldavik.infocable.modules.signalpath.model;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.Wire;

import java.util.Optional;

public class CablePPV {

    private Cable cable;
    private Ppv ppv;
    private double length;
    /**
     * Null until setWire is called, and getWire maps that to an empty Optional. After
     * setWire(null) the field holds an empty Optional rather than null, so equals and hashCode
     * treat such an object as different from one where setWire was never called, although getWire
     * returns the same for both.
     */
    private Optional<Wire> lti;

    public CablePPV(Cable cable, Ppv ppv, double length) {
        this.cable = cable;
        this.ppv = ppv;
        this.length = length;
    }

    public Cable getCable() {
        return cable;
    }

    public Optional<Wire> getWire() {
        return lti != null ? lti : Optional.empty();
    }

    public void setWire(Wire lti) {
        this.lti = Optional.ofNullable(lti);
    }

    public Ppv getPpv() {
        return ppv;
    }

    public double getLength() {
        return length;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cable == null) ? 0 : cable.hashCode());
        result = prime * result + ((lti == null) ? 0 : lti.hashCode());
        result = prime * result + ((ppv == null) ? 0 : ppv.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CablePPV other = (CablePPV) obj;
        if (cable == null) {
            if (other.cable != null) {
                return false;
            }
        } else if (!cable.equals(other.cable)) {
            return false;
        }
        if (lti == null) {
            if (other.lti != null) {
                return false;
            }
        } else if (!lti.equals(other.lti)) {
            return false;
        }
        if (ppv == null) {
            if (other.ppv != null) {
                return false;
            }
        } else if (!ppv.equals(other.ppv)) {
            return false;
        }
        return true;
    }
}
