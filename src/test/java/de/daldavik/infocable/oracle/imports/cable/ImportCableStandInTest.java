package de.daldavik.infocable.oracle.imports.cable;

import static de.daldavik.infocable.database.StandInTestSupport.queryLong;
import static de.daldavik.infocable.database.StandInTestSupport.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.infocable.database.StandInTestSupport;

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
 * Job 17, the import of patch cables through the Java stored procedures of IMPORTCABLE on the
 * Oracle stand-in (started here on a new database, alias "database" of the test
 * dbalias.properties), called from PL/SQL as an Oracle client calls them: switch 9010 with the
 * free RJ45 ports 9011-9014 in the PLV planning, patch cable 9002 with two RJ45 ports.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ImportCableStandInTest {

    @TempDir
    static Path dir;

    private static long plv;

    @BeforeAll
    static void logOn() throws Exception {
        StandInTestSupport.logOn(dir);
        plv = StandInTestSupport.getPlannings().get(1).getPlvId();
        update("insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ, KT_VERWENDEN) values (9001, 'Switch', 'Switch', 'j'), (9002, 'Patch', 'Patch', 'j')");
        update("insert into KT_ST (KT_ID, ST_ID) values (9001, 4), (9002, 27)");
        update("insert into KKABEL (KT_ID, KK_LAE_M, KK_LAEVAR) values (9002, 1.0, 'N')");
        update("insert into PORTTYP (PT_ID, PT_TYP, PT_SEX) values (9001, 'RJ45', 'f'), (9002, 'RJ45', 'm')");
        update("insert into PORT (PO_ID, KT_ID, PO_NAME, PO_EINBAU, PO_LAGE, PO_MAXBELEGT, PO_EPORT) values (9001, 9001, 'P', 'j', 'v', 1, 'p'), (9003, 9002, 'A', 'j', 'v', 1, 'p'), (9004, 9002, 'B', 'j', 'h', 1, 'p')");
        update("insert into PO_PT (PO_ID, PT_ID) values (9001, 9001), (9003, 9002), (9004, 9002)");
        update("insert into SIGNALWEGTYP (SG_ID, SG_NAME, SG_ART) values (9001, 'LAN', 'DV')");
        update("insert into FIRMA (FI_ID, FI_NAME, FI_ART) values (9001, 'Kabelwerk', 'H')");
        update("insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (9010, 9001, 'Switch 1', ?, 1, 1)", plv);
        update("insert into POI (POI_ID, KTI_ID, PLV_ID, PO_ID, POI_NAME, POI_BELEGT, POI_EINBAU, POI_LAGE, POI_MAXBELEGT) values "
                + "(9011, 9010, ?, 9001, 'P1', 'n', 'j', 'v', 1), (9012, 9010, ?, 9001, 'P2', 'n', 'j', 'v', 1), "
                + "(9013, 9010, ?, 9001, 'P3', 'n', 'j', 'v', 1), (9014, 9010, ?, 9001, 'P4', 'n', 'j', 'v', 1)", plv, plv, plv, plv);
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    /**
     * Status of the import of one patch cable between the ports, in a session of its own.
     */
    private static int importPatch(String poi1, String poi2) throws SQLException {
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
        assertEquals(0, importPatch("9011", "9012"));
        assertEquals(0, importPatch("9013", "9014"));
        assertEquals(1, importPatch("999999", "9014"));

        assertEquals(2, queryLong("select count(*) from KTI where KT_ID=9002"));
        assertEquals(2, queryLong("select count(*) from PPV v, PPV_KTI k, KTI c, POI a, POI b"
                + " where k.PPV_ID=v.PPV_ID and c.KTI_ID=k.KTI_ID and c.KT_ID=9002 and a.POI_ID=k.POI_ID_1 and a.KTI_ID=c.KTI_ID"
                + " and b.POI_ID=k.POI_ID_2 and b.KTI_ID=c.KTI_ID and v.POI_ID_1 in (9011, 9013) and v.POI_ID_2=v.POI_ID_1+1"));
    }

    @Test
    void theRowsStayOverARestartOfTheStandIn() throws Exception {
        update("insert into FIRMA (FI_ID, FI_NAME, FI_ART) values (9002, 'Restart', 'H')");
        StandInTestSupport.logOff();
        StandInTestSupport.logOn(dir);
        assertEquals(9002, queryLong("select FI_ID from FIRMA where FI_NAME='Restart'"));
    }
}
