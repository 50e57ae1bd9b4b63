/*
 * Builds rectangular zones from four corner nodes, each placed at a point in the zone's locality
 * and at the mirrored point in a second locality. It then checks the polygon, area, minus flag,
 * child-zone bookkeeping and segment projection against them. The helpers corner and rectangle
 * feed every test, and segment wraps two corners in a ZoneSegment whose neighbours are itself.
 */
package de.daldavik.infocable.model.infrastructure.zone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.records.TknArt;
import de.daldavik.infocable.model.records.ZonAttr;

import java.util.List;
import java.util.Optional;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

/**
 * The rules of a zone: its polygon and area come from the corner nodes in its locality, zones nest,
 * and the edges of the polygon find the foot point of a point on them.
 */
class ZoneRulesTest {

    /**
     * Identifier of the locality the test zones live in; corner places each node here and,
     * mirrored, in CPF_ID + 1.
     */
    private static final long CPF_ID = 7;
    private static final Area AREA = new Area(new CompFile(CPF_ID, "Site", 1000));

    /**
     * The second location at the negated point in another locality lets the tests tell which
     * locality the zone reads, since only the one of AREA should count.
     */
    private static Tkn corner(long id, double x, double y) {
        Tkn tkn = new Tkn(id, null, TknArt.ZONE);
        tkn.addTknLocation(new TknLocation(new Point3d(x, y, 0), CPF_ID, 0));
        tkn.addTknLocation(new TknLocation(new Point3d(-x, -y, 0), CPF_ID + 1, 0));
        return tkn;
    }

    /**
     * Corners are added in the order (0,0), (2000,0), (2000,3000), (0,3000) mm; the ids id*10+1 to
     * id*10+4 keep the nodes of different zones apart, so zone 1 gets nodes 11 to 14.
     */
    private static Zone rectangle(long id, ZonAttr attr) {
        Zone zone = new Zone(id, AREA, "Z" + id, null, null, attr, null);
        zone.addTkn(corner(id * 10 + 1, 0, 0));
        zone.addTkn(corner(id * 10 + 2, 2000, 0));
        zone.addTkn(corner(id * 10 + 3, 2000, 3000));
        zone.addTkn(corner(id * 10 + 4, 0, 3000));
        return zone;
    }

    @Test
    void thePolygonAndTheAreaUseTheCornersInTheZonesOwnLocality() {
        Zone zone = rectangle(1, ZonAttr.Normal);
        // 2000 mm by 3000 mm is 6,000,000 mm², so 6.0 m²; the mirrored point (-1000,-1500) lies
        // outside, which shows the other locality's locations are not used.
        assertEquals(6.0, zone.getZoneAreaM2(), 1e-9);
        assertTrue(zone.getPath2D().contains(1000, 1500));
        assertFalse(zone.getPath2D().contains(-1000, -1500));
        assertFalse(zone.isMinusZone());
        assertTrue(rectangle(2, ZonAttr.Minus).isMinusZone());
        // A minus zone still reports the positive area of its rectangle.
        assertEquals(6.0, rectangle(3, ZonAttr.Minus).getZoneAreaM2(), 1e-9);

        List<ZonTkn> zonTkns = zone.getZonTkns();
        assertEquals(4, zonTkns.size());
        // The ZonTkn list keeps the order in which the nodes were added.
        assertSame(zone.getTknList().get(0), zonTkns.get(0).getTkn());
        assertSame(zone.getTknList().get(3), zonTkns.get(3).getTkn());
        assertTrue(zone.contains(zone.getTknList().get(2)));

        // With no corners the area is 0.0 and no zone class is set.
        Zone empty = new Zone(9, AREA, "empty", null, null, ZonAttr.Normal, null);
        assertEquals(0.0, empty.getZoneAreaM2());
        assertEquals(Optional.empty(), empty.getZoneClass());
        assertSame(AREA, empty.getArea());
        assertNull(empty.getFloor());
    }

    @Test
    void aZoneMovesBetweenTheChildListsOfItsParents() {
        Zone parent1 = rectangle(10, ZonAttr.Normal);
        Zone parent2 = rectangle(11, ZonAttr.Normal);
        Zone child = rectangle(12, ZonAttr.Minus);
        // No child zone has been added yet.
        assertFalse(parent1.isChildZonesAdded());

        // Setting the parent also puts the child into that parent's child list.
        child.setParentZone(parent1);
        assertTrue(parent1.isChildZonesAdded());
        assertEquals(List.of(child), parent1.getChildZones(Zone::isMinusZone));

        // Re-parenting removes the child from the old parent's list and adds it to the new one.
        child.setParentZone(parent2);
        assertTrue(parent1.getAllChildZones().isEmpty());
        assertEquals(List.of(child), List.copyOf(parent2.getAllChildZones()));
        assertSame(parent2, child.getParentZone());
    }

    /**
     * Returns itself as previous and next, so a single segment stands on its own without a full
     * ring of segments.
     */
    private static ZoneSegment segment(Area locality, ZonTkn from, ZonTkn to) {
        return new ZoneSegment(locality, from, to) {
            @Override
            public ZoneSegment getPrevious() {
                return this;
            }

            @Override
            public ZoneSegment getNext() {
                return this;
            }
        };
    }

    @Test
    void aSegmentProjectsOnlyThePointsBesideItInItsLocality() {
        List<ZonTkn> corners = rectangle(20, ZonAttr.Normal).getZonTkns();
        ZoneSegment bottom = segment(AREA, corners.get(0), corners.get(1));
        assertEquals(new Point3d(0, 0, 0), bottom.getStartPointMM());
        assertEquals(new Point3d(2000, 0, 0), bottom.getEndPointMM());
        // (500,300) drops onto the bottom edge at (500,0); (2500,300) lies past the end at x=2000
        // and (-1,0) lies before the start, so both give null.
        assertEquals(new Point3d(500, 0, 0), bottom.orthogonalProjectionMM(new Point3d(500, 300, 0)));
        assertNull(bottom.orthogonalProjectionMM(new Point3d(2500, 300, 0)));
        assertNull(bottom.orthogonalProjectionMM(new Point3d(-1, 0, 0)));

        // The corners have no location in locality 99, so the segment has no start point and
        // projects nothing.
        ZoneSegment elsewhere = segment(new Area(new CompFile(99, "other", 1)), corners.get(0), corners.get(1));
        assertNull(elsewhere.getStartPointMM());
        assertNull(elsewhere.orthogonalProjectionMM(new Point3d(500, 300, 0)));
    }
}
