/*
 * Logs on through the support class with a temporary directory, makes the first planning the
 * active one and inserts one rule attribute and one rule text row for instance 801 in CPF 1. The
 * single test then asks for the rule texts of a net scene from a thread whose interrupt flag is
 * already set. It expects the load to end with InterruptedException rather than return texts. The
 * class-level timeout runs each test on a thread of its own, so the flag set there does not reach
 * the thread that runs the setup.
 */
package de.daldavik.infocable.geom.app.db.text.rule.element;

import static de.daldavik.infocable.database.StandInTestSupport.update;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.Instance;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rule texts of instance 801 in the net of CPF 1 on the Oracle stand-in (alias "database" of the
 * test dbalias.properties), in the BEZ planning.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SelectTextObjectMethodsTest {

    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        Planning bez = StandInTestSupport.getPlannings().get(0);
        database.setPlanning(bez);
        // Links CPF 1, the one the text row and the scene's locality use, to a UOR value of 1000.
        update("insert into CPF_UOR (CPF_ID, UOR) values (1, 1000)");
        // ATT_ID 71 and REG_ID 7 are repeated in the text row below, which ties that row to this
        // attribute and rule.
        update("insert into TEXT_REGEL_ATTRIB (ATT_ID, REG_ID, ATD_ID, ATT_NR, ATT_NL, ATT_TSNAME, ATT_WERT)"
                + " values (71, 7, 0, 1, 'n', 'Standard', 'A')");
        // The placeholder takes the PLV id of the planning made active above, so the row belongs
        // to the planning the load reads from.
        update("insert into TEXT_KTI_BASE (TXT_ID, ATT_ID, CPF_ID, KTI_ID, PLV_ID, REG_ID, TXT_X, TXT_Y, TXT_Z, TXT_ANGLE)"
                + " values (91, 71, 1, 801, ?, 7, 0, 0, 0, 0)", bez.getPlvId());
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    @Test
    void aCancelledLoadOfTheNetTextsStopsWithTheInterruption() {
        // Locality is implemented by a lambda whose one value is 1, the CPF_ID of the inserted
        // rows.
        Locality net = () -> 1;
        // A minimal scene root: only its Net scene type and the locality it hands out as user data
        // are supplied.
        SceneObject sceneRoot = new SceneObject() {
            @Override
            public SceneType getSceneType() {
                return SceneType.Net;
            }

            @Override
            public Object getUserData() {
                return net;
            }
        };
        SelectTextObjectMethods methods = SelectTextObjectMethods.getInstance(database);

        // Sets the interrupt flag before the call, so the load meets a pending interrupt as soon
        // as it checks for one.
        Thread.currentThread().interrupt();

        // The instance map is keyed by 801, the KTI_ID of the text row, and the second map is left
        // empty.
        assertThrows(InterruptedException.class, () -> methods.selectRuleTextDbObjects(sceneRoot,
                Map.of(801L, new Instance(801, "I801", null)), Collections.emptyMap()));
    }
}
