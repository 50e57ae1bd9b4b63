/*
 * Checks how InsertFreeTextDbObjectMethods writes net free texts for instance 801. Setup gives CPF
 * 1 a UOR of 1000, and CPF 2 gets none. A text at (1,2,0) for CPF 1 is written, and its stored
 * TXT_X is read back by the id it received. A text for CPF 2 must fail with an SQLException and
 * keep its starting id of -1.
 */
package de.daldavik.infocable.database.methods.text.free;

import static de.daldavik.infocable.database.StandInTestSupport.queryLong;
import static de.daldavik.infocable.database.StandInTestSupport.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.geom.app.model.text.free.InstanceFreeTextDbObject;
import de.daldavik.infocable.model.instance.Instance;

import java.awt.Color;
import java.nio.file.Path;
import java.sql.SQLException;

import javax.vecmath.Point3d;
import javax.vecmath.Quat4d;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Free texts of instance 801 written on the Oracle stand-in (alias "database" of the test
 * dbalias.properties), in the BEZ planning; the net of CPF 1 has a UOR of 1000.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class InsertFreeTextDbObjectMethodsTest {

    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        database.setPlanning(StandInTestSupport.getPlannings().get(0));
        // Only CPF 1 gets a UOR, so a text for CPF 2 meets the case of a net without one.
        update("insert into CPF_UOR (CPF_ID, UOR) values (1, 1000)");
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    private static InstanceFreeTextDbObject netText(long cpfId) {
        // The texts differ only in CPF id; -1 is the id before writing, and the failure test
        // checks that it is unchanged afterwards.
        return new InstanceFreeTextDbObject(new Instance(801, "I801", null), -1, cpfId, "EXTRA1", new Point3d(1, 2, 0),
                new Quat4d(0, 0, 0, 1), 6, 2.5, true, "Text", true, 1, Color.WHITE, SceneType.Net, 0, 1);
    }

    @Test
    void aNetTextOfANetWithoutUorIsNotWrittenAndGetsNoIdOfAnotherText() throws SQLException {
        InsertFreeTextDbObjectMethods methods = InsertFreeTextDbObjectMethods.getInstance(database);
        InstanceFreeTextDbObject written = netText(1);
        methods.insertNetTextKti(written);
        // The text's x of 1 must be stored scaled by the net's UOR, 1 × 1000 = 1000, under the id
        // the insert set on the object.
        assertEquals(1000, queryLong("select TXT_X from TEXT_KTI where TXT_ID=?", written.getId()));

        InstanceFreeTextDbObject text = netText(2);
        // The failed insert must leave -1 on the object and not the id of an earlier text, such as
        // the one written just above.
        assertThrows(SQLException.class, () -> methods.insertNetTextKti(text));
        assertEquals(-1, text.getId());
    }
}
