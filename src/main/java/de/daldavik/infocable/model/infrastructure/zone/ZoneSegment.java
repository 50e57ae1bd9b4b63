package de.daldavik.infocable.model.infrastructure.zone;

import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;

import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * Edge of a zone polygon from one corner ({@link ZonTkn}) to the next, with the coordinates the
 * corners have in the given locality (mm). The neighbours in the ring are supplied by the creator.
 */
public abstract class ZoneSegment {

    /**
     * Set once in the constructor; the corner locations are read from this locality on every call.
     */
    private final Locality locality;
    private final ZonTkn zonTkn1;
    private final ZonTkn zonTkn2;
    /**
     * Holds only what the setter stores; orthogonalProjectionMM(Point3d) never writes it.
     */
    private Point3d orthogonalProjectionMM = null;

    public ZoneSegment(Locality locality, ZonTkn zonTkn1, ZonTkn zonTkn2) {
        this.locality = locality;
        this.zonTkn1 = zonTkn1;
        this.zonTkn2 = zonTkn2;
    }

    public abstract ZoneSegment getPrevious();

    public abstract ZoneSegment getNext();

    public ZonTkn getZonTkn1() {
        return zonTkn1;
    }

    public ZonTkn getZonTkn2() {
        return zonTkn2;
    }

    /**
     * Location of the first corner in the locality, or null if the node has none there.
     */
    public Point3d getStartPointMM() {
        return getLocationMM(zonTkn1);
    }

    /**
     * Location of the second corner in the locality, or null if the node has none there.
     */
    public Point3d getEndPointMM() {
        return getLocationMM(zonTkn2);
    }

    private Point3d getLocationMM(ZonTkn zonTkn) {
        // Binds the location lookup to this segment's locality, so both corners are read in the
        // same one.
        TknLocationSupport tknLocationSupport = () -> locality;
        return Objects.isNull(zonTkn) ? null : tknLocationSupport.getLocation(zonTkn.getTkn(), false);
    }

    /**
     * Foot of the perpendicular from the point onto this segment; null if it falls outside the
     * segment or a corner has no location. A segment of length 0 yields its start point.
     */
    public Point3d orthogonalProjectionMM(Point3d pointMM) {
        Point3d start = getStartPointMM();
        Point3d end = getEndPointMM();
        if (Objects.isNull(start) || Objects.isNull(end) || Objects.isNull(pointMM)) {
            return null;
        }
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        double dz = end.z - start.z;
        double lengthSq = dx * dx + dy * dy + dz * dz;
        if (lengthSq == 0) {
            // A copy, so a caller changing the result leaves the start point unchanged.
            return new Point3d(start);
        }
        // Position along the segment, 0 at the start and 1 at the end. Start (0,0,0), end
        // (10,0,0), point (4,3,0): t = 40 / 100 = 0.4, foot (4,0,0); point (12,1,0) gives t = 1.2.
        double t = ((pointMM.x - start.x) * dx + (pointMM.y - start.y) * dy + (pointMM.z - start.z) * dz) / lengthSq;
        // The bounds are inclusive, so a foot exactly on a corner is still returned.
        if (t < 0 || t > 1) {
            return null;
        }
        return new Point3d(start.x + t * dx, start.y + t * dy, start.z + t * dz);
    }

    public Point3d getOrthogonalProjectionMM() {
        return orthogonalProjectionMM;
    }

    public void setOrthogonalProjectionMM(Point3d orthogonalProjectionMM) {
        this.orthogonalProjectionMM = orthogonalProjectionMM;
    }

    @Override
    public String toString() {
        return "ZoneSegment [" + zonTkn1 + " -> " + zonTkn2 + "]";
    }
}
