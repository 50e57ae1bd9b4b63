/*
 * Drives the package IMPORTCABLE over JDBC, each time through a new connection of its own:
 * INITPLANNING selects the planning first, then IMPORTCABLE, GETCABLELENGTHKKABEL or LASTERRORTEXT
 * run in that same session. logOn writes one shared set of rows (catalogue objects, ports, two
 * switches with port instances, and two network nodes 5000 units apart) that every test builds on.
 * Rows that tests add later use ids and names ('VK-1', 'Restart', switch 9040) outside the counts
 * the other tests check. The last test restarts the database on the same directory and reads back
 * its row.
 */
package de.daldavik.infocable.oracle.imports.cable;

import static de.daldavik.infocable.database.StandInTestSupport.queryLong;
import static de.daldavik.infocable.database.StandInTestSupport.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.modules.route.cable.model.RouteResultsStatus;

import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The import of patch cables through the Java stored procedures of IMPORTCABLE on the
 * Oracle stand-in (started here on a new database, alias "database" of the test
 * dbalias.properties), called from PL/SQL as an Oracle client calls them: switch 9010 with the
 * free RJ45 ports 9011-9014 in the PLV planning, patch cable 9002 with two RJ45 ports; switch 9020
 * with port 9021 at a network node 5 m from switch 9010's.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ImportCableStandInTest {

    /**
     * Shared by all tests; the restart test logs on again on this same directory to find its row.
     */
    @TempDir
    static Path dir;

    /**
     * Id of the second planning; every KTI, POI and node row and each INITPLANNING call uses it.
     */
    private static long plv;

    @BeforeAll
    static void logOn() throws Exception {
        StandInTestSupport.logOn(dir);
        plv = StandInTestSupport.getPlannings().get(1).getPlvId();
        // Catalogue object 9001 is the switch, in structure 4, and 9002 the patch cable, in
        // structure 27, with a length of 1.0 in KKABEL.
        update("insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ, KT_VERWENDEN) values (9001, 'Switch', 'Switch', 'j'), (9002, 'Patch', 'Patch', 'j')");
        update("insert into KT_ST (KT_ID, ST_ID) values (9001, 4), (9002, 27)");
        update("insert into KKABEL (KT_ID, KK_LAE_M, KK_LAEVAR) values (9002, 1.0, 'N')");
        // Port type 9001, with PT_SEX 'f', belongs to the switch port 9001, and type 9002, with
        // 'm', to both patch ports 9003 and 9004.
        update("insert into PORTTYP (PT_ID, PT_TYP, PT_SEX) values (9001, 'RJ45', 'f'), (9002, 'RJ45', 'm')");
        update("insert into PORT (PO_ID, KT_ID, PO_NAME, PO_EINBAU, PO_LAGE, PO_MAXBELEGT, PO_EPORT) values (9001, 9001, 'P', 'j', 'v', 1, 'p'), (9003, 9002, 'A', 'j', 'v', 1, 'p'), (9004, 9002, 'B', 'j', 'h', 1, 'p')");
        update("insert into PO_PT (PO_ID, PT_ID) values (9001, 9001), (9003, 9002), (9004, 9002)");
        update("insert into SIGNALWEGTYP (SG_ID, SG_NAME, SG_ART) values (9001, 'LAN', 'DV')");
        update("insert into FIRMA (FI_ID, FI_NAME, FI_ART) values (9001, 'Kabelwerk', 'H')");
        update("insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (9010, 9001, 'Switch 1', ?, 1, 1)", plv);
        // Four port instances of switch 9010, each with POI_BELEGT 'n', form the two pairs
        // 9011/9012 and 9013/9014 that the first test imports.
        update("insert into POI (POI_ID, KTI_ID, PLV_ID, PO_ID, POI_NAME, POI_BELEGT, POI_EINBAU, POI_LAGE, POI_MAXBELEGT) values "
                + "(9011, 9010, ?, 9001, 'P1', 'n', 'j', 'v', 1), (9012, 9010, ?, 9001, 'P2', 'n', 'j', 'v', 1), "
                + "(9013, 9010, ?, 9001, 'P3', 'n', 'j', 'v', 1), (9014, 9010, ?, 9001, 'P4', 'n', 'j', 'v', 1)", plv, plv, plv, plv);
        update("insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (9020, 9001, 'Switch 2', ?, 1, 1)", plv);
        update("insert into POI (POI_ID, KTI_ID, PLV_ID, PO_ID, POI_NAME, POI_BELEGT, POI_EINBAU, POI_LAGE, POI_MAXBELEGT) values (9021, 9020, ?, 9001, 'P1', 'n', 'j', 'v', 1)", plv);
        update("insert into PORTEINBAU (PO_ID, PT_ID, PE_DIFFBREI, PE_DIFFHOE, PE_WINKEL) values (9001, 9001, 50, 20, 0)");
        update("insert into COMPFILE (CPF_ID, CPF_FNAME, CPF_GEB) values (9001, 'Areal', 'N')");
        update("insert into CPF_UOR (CPF_ID, UOR) values (9001, 1)");
        // Node TK1 at x 0 and TK2 at x 5000 in the area file; the length test reads this gap as 5
        // m.
        update("insert into TRASSENKN (TKN_ID, PLV_ID, TKN_ART, TKN_NAME) values (9001, ?, 'N', 'TK1'), (9002, ?, 'N', 'TK2')", plv, plv);
        update("insert into TKN_CPF (CPF_ID, ETG_ID, PLV_ID, TKN_ID, TKN_CPF_X, TKN_CPF_Y, TKN_CPF_Z) values (9001, 0, ?, 9001, 0, 0, 0), (9001, 0, ?, 9002, 5000, 0, 0)", plv, plv);
        // Each switch stands at one node: 9010 at TK1 and 9020 at TK2.
        update("insert into NETZKN (NKN_ID, KTI_ID, PLV_ID, TKN_ID, NKN_WINKEL) values (9001, 9010, ?, 9001, 0), (9002, 9020, ?, 9002, 0)", plv, plv);
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    /**
     * Status of the import of one patch cable between the ports, in a session of its own.
     */
    private static int importPatch(String poi1, String poi2) throws SQLException {
        // The first out value is INITPLANNING's result, which must be 1 before the import status
        // means anything; the status is handed back for the caller to check. Closing the
        // connection ends the session after each call.
        try (Connection session = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:15232/ifca", "ifca", "ifca");
             CallableStatement cs = session.prepareCall("begin ? := IMPORTCABLE.INITPLANNING(?);"
                     + " ? := IMPORTCABLE.IMPORTCABLE(?, ?, 1, 9002, 9001, 9001, 'PK-1', 0, 1, 1, 0, 0, 0, 0, 0, '', 0, 0, 0, false, 1, 9001, ''); end;")) {
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setLong(2, plv);
            cs.registerOutParameter(3, Types.INTEGER);
            cs.setString(4, poi1);
            cs.setString(5, poi2);
            cs.execute();
            assertEquals(1, cs.getInt(1));
            return cs.getInt(3);
        }
    }

    @Test
    void twoSessionsOneAfterTheOtherEachWriteAPatchCableWithItsConnection() throws SQLException {
        // Status 0 for both free pairs; 1 when the first port id, 999999, names no port instance.
        assertEquals(0, importPatch("9011", "9012"));
        assertEquals(0, importPatch("9013", "9014"));
        assertEquals(1, importPatch("999999", "9014"));

        // Only the two successful imports left a cable instance of catalogue object 9002.
        assertEquals(2, queryLong("select count(*) from KTI where KT_ID=9002"));
        // Counts connections from 9011 to 9012 or from 9013 to 9014 whose two linked ports belong
        // to the same patch cable instance; 2 means one per successful import and none from the
        // failed one.
        assertEquals(2, queryLong("select count(*) from PPV v, PPV_KTI k, KTI c, POI a, POI b"
                + " where k.PPV_ID=v.PPV_ID and c.KTI_ID=k.KTI_ID and c.KT_ID=9002 and a.POI_ID=k.POI_ID_1 and a.KTI_ID=c.KTI_ID"
                + " and b.POI_ID=k.POI_ID_2 and b.KTI_ID=c.KTI_ID and v.POI_ID_1 in (9011, 9013) and v.POI_ID_2=v.POI_ID_1+1"));
    }

    /**
     * The length of a patch cable between a port of each switch: the distance of their network
     * nodes plus the additional length, in metres. Each switch is a root instance, its own parent.
     */
    @Test
    void theCableLengthOfTwoPortsIsTheDistanceOfTheirNodesPlusTheAdditionalLength() throws SQLException {
        // The init result in out 1 is not checked here; out 3 receives the length as a DOUBLE.
        try (Connection session = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:15232/ifca", "ifca", "ifca");
             CallableStatement cs = session.prepareCall("begin ? := IMPORTCABLE.INITPLANNING(?);"
                     + " ? := IMPORTCABLE.GETCABLELENGTHKKABEL('9011', '9021', 1.5); end;")) {
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setLong(2, plv);
            cs.registerOutParameter(3, Types.DOUBLE);
            cs.execute();
            // Nodes 5000 units apart give 5 m, plus the additional 1.5 passed as third argument:
            // 6.5.
            assertEquals(6.5, cs.getDouble(3), 1e-9);
        }
    }

    /**
     * A function without arguments called without parentheses, as Oracle takes it: the error text
     * of a length asked for an unknown port.
     */
    @Test
    void aFunctionWithoutArgumentsIsCalledWithoutParentheses() throws SQLException {
        // JDBC call escape syntax; the second statement names LASTERRORTEXT with no argument list
        // at all.
        try (Connection session = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:15232/ifca", "ifca", "ifca");
             CallableStatement length = session.prepareCall("{? = call IMPORTCABLE.GETCABLELENGTHKKABEL('999999', '9021', 0)}");
             CallableStatement error = session.prepareCall("{? = call IMPORTCABLE.LASTERRORTEXT}")) {
            length.registerOutParameter(1, Types.DOUBLE);
            length.execute();
            error.registerOutParameter(1, Types.VARCHAR);
            // Runs after the length call on the same connection, so it reports that call's error.
            error.execute();
            // -1 marks the failed length for the unknown port 999999.
            assertEquals(-1, length.getDouble(1));
            assertEquals("06056973-1446-4805-a63e-f709fe5a2db8", error.getString(1));
        }
    }

    /**
     * A cable laid on a virtual route from a switch to one that stands at no network node gives
     * an error status and text, and no cable.
     */
    @Test
    void aVirtualRouteToAnInstanceWithoutANodeGivesAnErrorStatus() throws SQLException {
        // Switch 4 with port 9041 but no NETZKN row, so it stands at no node.
        update("insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (9040, 9001, 'Switch 4', ?, 1, 1)", plv);
        update("insert into POI (POI_ID, KTI_ID, PLV_ID, PO_ID, POI_NAME, POI_BELEGT, POI_EINBAU, POI_LAGE, POI_MAXBELEGT) values (9041, 9040, ?, 9001, 'P1', 'n', 'j', 'v', 1)", plv);
        try (Connection session = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:15232/ifca", "ifca", "ifca");
             CallableStatement cs = session.prepareCall("begin ? := IMPORTCABLE.INITPLANNING(?);"
                     + " ? := IMPORTCABLE.IMPORTCABLE('9021', '9041', 2, 9002, 9001, 9001, 'VK-1', 0, 1, 1, 0, 0, 0, 0, 0, '', 0, 0, 0, true, 1, 9001, '');"
                     + " ? := IMPORTCABLE.LASTERRORTEXT; end;")) {
            // Out 4 reads LASTERRORTEXT inside the same block, right after the import.
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setLong(2, plv);
            cs.registerOutParameter(3, Types.INTEGER);
            cs.registerOutParameter(4, Types.VARCHAR);
            cs.execute();
            assertEquals(RouteResultsStatus.RR_ERROR.getValue(), cs.getInt(3));
            assertEquals("f54c2cd0-2a33-4ab2-bcb7-bf7b12a2d97f", cs.getString(4));
        }
        // 'VK-1' is the name passed in the call; no instance by that name means the failed import
        // wrote nothing.
        assertEquals(0, queryLong("select count(*) from KTI where KTI_NAME='VK-1'"));
    }

    @Test
    void theRowsStayOverARestartOfTheStandIn() throws Exception {
        update("insert into FIRMA (FI_ID, FI_NAME, FI_ART) values (9002, 'Restart', 'H')");
        // Stops the database and starts it again on the same directory; the row can only be found
        // again if it was kept in the files there.
        StandInTestSupport.logOff();
        StandInTestSupport.logOn(dir);
        assertEquals(9002, queryLong("select FI_ID from FIRMA where FI_NAME='Restart'"));
    }
}
