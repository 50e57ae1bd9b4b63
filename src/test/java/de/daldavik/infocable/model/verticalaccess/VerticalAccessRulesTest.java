/*
 * Checks the lookup of stored attribute codes for the vertical-access enums, the up and down links
 * of stairs between landings in a staircase, the loaded flags and duplicate handling of landings,
 * and which job and import states count as final. Each test builds its objects directly, with no
 * database.
 */
package de.daldavik.infocable.model.verticalaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.infocable.database.methods.job.DatabaseJob;
import de.daldavik.infocable.oracle.model.ImportStatus;
import de.daldavik.infocable.ui.util.icon.IconName;

import java.util.List;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

/**
 * The stored codes of the routing enums, the way a staircase leads up and down from a landing, and
 * the final states of database jobs and imports.
 */
class VerticalAccessRulesTest {

    @Test
    void theStoredCodesAreLookedUpIgnoringCaseAndUnknownCodesGiveNull() {
        // The same lookup matches codes given in mixed or upper case; an unknown code or null
        // yields null rather than an exception.
        assertSame(VerticalAccessType.STAIRCASE, VerticalAccessType.get("Treppenhaus"));
        assertSame(VerticalAccessType.ELEVATOR, VerticalAccessType.get("AUFZUG"));
        assertNull(VerticalAccessType.get("LEITER"));
        assertNull(VerticalAccessType.get(null));

        assertSame(UseState.BARRED, UseState.get("zustand_gesperrt"));
        // Passing a constant's own attribute value back in returns that constant; the empty string
        // matches none.
        assertSame(UseState.FREE, UseState.get(UseState.FREE.getAttributValue()));
        assertEquals("TREPPE_ZUSTAND", UseState.BARRED.getAttributName());
        assertNull(UseState.get(""));

        // For every stair type the lower-cased stored value leads back to the same type, and all
        // types share one attribute name.
        for (StairType type : StairType.values()) {
            assertSame(type, StairType.get(type.getAttributValue().toLowerCase()));
            assertEquals("TREPPE_UNTERART", type.getAttributName());
        }
        assertSame(IconName.MOVING_STAIRS, StairType.MOVING_STAIRS.getIconName());
        assertNull(StairType.get("UNTERART_LIFT"));

        // BOTH counts as both up and down, while UP and DOWN each count only in their own
        // direction.
        assertTrue(StairDirection.get("GERICHTET_AUF").isUp());
        assertFalse(StairDirection.UP.isDown());
        assertTrue(StairDirection.DOWN.isDown());
        assertFalse(StairDirection.DOWN.isUp());
        assertTrue(StairDirection.BOTH.isUp() && StairDirection.BOTH.isDown());
        assertNull(StairDirection.get(null));
    }

    @Test
    void aStairLeadsUpFromItsLowerAndDownFromItsUpperLanding() {
        VerticalAccess access = new VerticalAccess(1, "TH1", UseState.FREE, VerticalAccessType.STAIRCASE);
        Landing ground = new Landing(10, access, "EG", null, null, new Point3d());
        Landing first = new Landing(11, access, "1.OG", null, null, new Point3d());
        Landing second = new Landing(12, access, "2.OG", null, null, new Point3d());
        // lower runs from ground to first, and upper runs from first to second.
        Stair lower = new Stair("T1", ground, first, StairType.STAIR, StairDirection.UP, null, UseState.FREE, 1.2, 4);
        Stair upper = new Stair("T2", first, second, StairType.RAMP, StairDirection.BOTH, null, UseState.BARRED, 1.2, 4);
        Staircase staircase = new Staircase(access);
        assertFalse(staircase.haveStairsBeenAdded());
        staircase.addStair(lower);
        staircase.addStair(upper);
        // Adding upper a second time still leaves two stairs, so a stair already in the staircase
        // is not added again.
        staircase.addStair(upper);

        assertEquals(2, staircase.streamStairs().count());
        // From the first landing, the stair whose lower landing it is leads up and the one whose
        // upper landing it is leads down; ground has no stair down and second has none up.
        assertEquals(List.of(upper), staircase.streamUpStairs(first).collect(Collectors.toList()));
        assertEquals(List.of(lower), staircase.streamDownStairs(first).collect(Collectors.toList()));
        assertEquals(0, staircase.streamDownStairs(ground).count());
        assertEquals(0, staircase.streamUpStairs(second).count());
        assertEquals(1, staircase.getVerticalAccessId());
        // The landing built here has no zone.
        assertFalse(ground.getZone().isPresent());
    }

    @Test
    void neighbourLinksCountAsLoadedOnceInitialisedAndLandingsAreKeptOnce() {
        VerticalAccess access = new VerticalAccess(2, "A1", UseState.FREE, VerticalAccessType.ELEVATOR);
        Landing landing = new Landing(20, access, "EG", null, null, new Point3d());
        Landing other = new Landing(21, access, "1.OG", null, null, new Point3d());
        assertFalse(landing.neighbourLandingsHaveBeenAdded());
        assertFalse(landing.neighbourPassagesHaveBeenAdded());

        // Initialising marks the neighbour landings as loaded before any is added, and resetting
        // keeps that flag set.
        landing.initNeighbourLandings();
        assertTrue(landing.neighbourLandingsHaveBeenAdded());
        landing.addNeighbourLanding(new NeighbourLanding(landing, other, 3.5));
        landing.resetNeighbourLandings();
        assertTrue(landing.neighbourLandingsHaveBeenAdded());

        Elevator elevator = new Elevator(access);
        elevator.addLanding(landing);
        // The same landing added twice is kept once.
        elevator.addLanding(landing);
        assertTrue(elevator.haveLandingsBeenAdded());
        assertEquals(1, elevator.streamLandings().count());
    }

    @Test
    void jobsAndImportsEndInAFinalState() {
        // Import success is code 0 and an error is any other code; Running is unfinished, while
        // Canceled, Done and Failed all end a job.
        assertEquals(0, ImportStatus.SUCCESS.getValue());
        assertTrue(ImportStatus.ERROR.getValue() != 0);

        assertFalse(DatabaseJob.JobState.Running.isFinished());
        assertTrue(DatabaseJob.JobState.Canceled.isFinished());
        assertTrue(DatabaseJob.JobState.Done.isFinished());
        assertTrue(DatabaseJob.JobState.Failed.isFinished());
    }
}
