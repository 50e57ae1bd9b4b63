package de.daldavik.infocable.database.methods.infrastructure;

import static de.daldavik.infocable.database.StandInTestSupport.queryLong;
import static de.daldavik.infocable.database.StandInTestSupport.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.model.infrastructure.DrawingReference;

import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reference drawings of the DXF net views on the Oracle stand-in (alias "database" of the test
 * dbalias.properties), in the project of the BEZ planning: removing a reference removes it and
 * its sub-references, found through the parent name of their placement.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DXFReferenceMethodsTest {

    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        database.setPlanning(StandInTestSupport.getPlannings().get(0));
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    @Test
    void aRemovedReferenceLeavesTheSubReferencesOfOtherDrawings() throws SQLException {
        update("insert into DXF_REFERENCE (DR_ID, PRO_ID, DR_NAME) values (101, 1, 'plan.dxf'), (102, 1, 'plan.sub.dxf'),"
                + " (103, 1, 'plan_b.dxf'), (104, 1, 'plan_b.sub.dxf'), (105, 9, 'plan.dxf'), (106, 9, 'plan.sub.dxf')");
        update("insert into DXF_REF_LOGICAL (DR_ID, CPF_ID, DRL_LOGNAME, DRL_PARENTNAME) values (101, 10, 'A', null),"
                + " (102, 10, 'S', 'plan.dxf'), (103, 10, 'B', null), (104, 10, 'S', 'plan_b.dxf'),"
                + " (105, 10, 'A', null), (106, 10, 'S', 'plan.dxf')");

        assertTrue(DXFReferenceMethods.getInstance(database).deleteReferences(new DrawingReference(101, "plan.dxf", "", null)));

        assertEquals(0, queryLong("select count(*) from DXF_REFERENCE where DR_ID in (101, 102)"));
        assertEquals(4, queryLong("select count(*) from DXF_REFERENCE where DR_ID in (103, 104, 105, 106)"));
    }
}
