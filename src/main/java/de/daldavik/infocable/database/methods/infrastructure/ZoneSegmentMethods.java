/*
 * Builds a zone's outline as a closed ring of ZoneSegment objects, one for each pair of
 * consecutive ZonTkn entries returned by ZoneTknMethods, with the last entry joined back to the
 * first. Each segment finds its neighbours through the list the ring was built in, so previous and
 * next wrap around. getClosestZoneSegment projects a point onto every segment and keeps the
 * nearest projection within a distance limit. getZonTknSegments picks the segments touching a
 * given dropping point. Segments are built anew on each call, so state stored on them belongs to
 * that call only.
 */
package de.daldavik.infocable.database.methods.infrastructure;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.infrastructure.zone.ZonTkn;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.infrastructure.zone.ZoneSegment;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.TknArt;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.vecmath.Point3d;

public class ZoneSegmentMethods extends IfcaDatabaseMethods {

    /**
     * Private, so instances come only from getInstance, which keeps one per Database.
     */
    private ZoneSegmentMethods(Database database) {
        super(database);
    }

    public static ZoneSegmentMethods getInstance(Database database) {
        ZoneSegmentMethods zoneSegmentMethods = database.getDatabaseMethods(ZoneSegmentMethods.class);
        if (Objects.isNull(zoneSegmentMethods)) {
            zoneSegmentMethods = new ZoneSegmentMethods(database);
            database.addDatabaseMethods(zoneSegmentMethods);
        }
        return zoneSegmentMethods;
    }

    /**
     * Calculates the orthogonal projection on a zone segments surface for each segment of the specified zone and
     * returns the segment with closest projection to the specified point;
     * the point must be within max. specified distance in MM
     * @return segment with closest projection (otherwise empty)
     * @throws SQLException
     */
    public Optional<ZoneSegment> getClosestZoneSegment(Zone zone, Point3d modelPoint3dMM, double maxDistanceMM) throws SQLException {
        ZoneSegment closestOpeningZoneSegment = null;
        for (ZoneSegment zoneSegment :
                getZoneSegments(zone)) {
            // The projection is stored on the segment itself; a null projection leaves the segment
            // out of the search.
            zoneSegment.setOrthogonalProjectionMM(zoneSegment.orthogonalProjectionMM(modelPoint3dMM));
            if (Objects.nonNull(zoneSegment.getOrthogonalProjectionMM())) {
                double distanceMM = modelPoint3dMM.distance(zoneSegment.getOrthogonalProjectionMM());
                // A segment farther than the current limit has its projection cleared, but a
                // segment accepted earlier keeps its projection when a later one is closer. With
                // limit 100 and distances 80, 50, 60 in ring order, the first is accepted and the
                // limit becomes 80. The second becomes the result with limit 50, and the third is
                // cleared. A later segment at exactly the current limit replaces the earlier one,
                // since only greater distances are rejected.
                if (distanceMM>maxDistanceMM) {
                    zoneSegment.setOrthogonalProjectionMM(null);
                } else {
                    maxDistanceMM = distanceMM; // next search distance never greater than last
                    closestOpeningZoneSegment = zoneSegment;
                }
            }
        }
        return Optional.ofNullable(closestOpeningZoneSegment);
    }

    public ZoneSegment[] getZonTknSegments(Tkn zonTkn) throws SQLException {
        List<ZoneSegment> openingZoneSegments = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        ZoneTknMethods zoneTknMethods = ZoneTknMethods.getInstance(db);
        Zone zone = zoneTknMethods.getZone(zonTkn);
        // Only a dropping point of kind ZONE whose zone resolves is matched; otherwise an empty
        // array is returned. A segment matches when either end's Tkn equals the given one, so in a
        // ring P0 to P3 the point P2 yields the segments P1-P2 and P2-P3.
        if (Objects.nonNull(zone) && Objects.nonNull(zonTkn) && zonTkn.getTknArt()==TknArt.ZONE) {
            Arrays.stream(getZoneSegments(zone))
                    .filter(openingZoneSegment -> Objects.equals(openingZoneSegment.getZonTkn1().getTkn(), zonTkn)||
                            Objects.equals(openingZoneSegment.getZonTkn2().getTkn(), zonTkn))
                    .forEach(openingZoneSegment -> openingZoneSegments.add(openingZoneSegment));
        }
        return openingZoneSegments
                .toArray(new ZoneSegment[openingZoneSegments.size()]);
    }

    /**
     * Return zone segments
     * @throws SQLException
     */
    public ZoneSegment[] getZoneSegments(Zone zone) throws SQLException {
        // A null zone gives an empty array.
        List<ZoneSegment> zoneSegments = new ArrayList<>(2);
        if (Objects.nonNull(zone)) {
            IfcaDatabase db = getDatabase();
            ZoneTknMethods zoneTknMethods = ZoneTknMethods.getInstance(db);
            List<ZonTkn> zonTkns = zoneTknMethods.getZonTkns(zone);
            Locality locality = zone.getLocality();
            IntStream.range(0,zonTkns.size()).forEach(i->{
                // The modulo closes the ring: with four entries, i=3 gives j=0, so the last
                // segment runs back to the first point. One entry gives a single segment from that
                // point to itself, and no entries give no segments, since the lambda never runs.
                int j = (i+1)%zonTkns.size();
                // The list being filled is passed in so each segment can later find its neighbours
                // in it.
                zoneSegments.add(createZoneSegment(locality, zonTkns.get(i), zonTkns.get(j), zoneSegments));
            });
        }
        return zoneSegments.toArray(new ZoneSegment[zoneSegments.size()]);
    }

    /**
     * Segments locate themselves by indexOf in the shared list, so getPrevious and getNext are
     * meaningful only once the segment has been added. Index 0 wraps to the last entry and the
     * last index wraps to the first.
     */
    private ZoneSegment createZoneSegment(Locality locality, ZonTkn zonTkn1, ZonTkn zonTkn2, List<ZoneSegment> openingZoneSegments) {
        return new ZoneSegment(locality,zonTkn1,zonTkn2) {
            @Override
            public ZoneSegment getPrevious() {
                int index = openingZoneSegments.indexOf(this);
                if (index==0) {
                    return openingZoneSegments.get(openingZoneSegments.size()-1);
                }
                return openingZoneSegments.get(--index);
            }

            @Override
            public ZoneSegment getNext() {
                int index = openingZoneSegments.indexOf(this);
                if (index==openingZoneSegments.size()-1) {
                    return openingZoneSegments.get(0);
                }
                return openingZoneSegments.get(++index);
            }
        };
    }
}
