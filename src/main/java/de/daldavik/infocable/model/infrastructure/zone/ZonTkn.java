package de.daldavik.infocable.model.infrastructure.zone;

import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.util.Objects;

/**
 * Corner point of a zone (table ZON_TKN): the zone and one net node of its polygon.
 */
public class ZonTkn {

    private final Zone zone;
    private final Tkn tkn;

    public ZonTkn(Zone zone, Tkn tkn) {
        this.zone = zone;
        this.tkn = tkn;
    }

    public Tkn getTkn() {
        return tkn;
    }

    /**
     * Equal when zone and node are the same.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ZonTkn)) {
            return false;
        }
        ZonTkn other = (ZonTkn) obj;
        // Unlike the catalog classes, both zone and node must match; a null part equals only null.
        return Objects.equals(zone, other.zone) && Objects.equals(tkn, other.tkn);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so hash and equals agree.
        return Objects.hash(zone, tkn);
    }

    @Override
    public String toString() {
        // Prints ids only, with 0 for a missing zone or node.
        return "ZonTkn [zone=" + (zone != null ? zone.getId() : 0) + ", tkn=" + (tkn != null ? tkn.getId() : 0) + "]";
    }
}
