/*
 * Tests the 2D net view's loading of one floor from a database opened once for the class, with
 * rows inserted through execute. loadFloor creates a view whose getDatabase returns the test's
 * database. On the event dispatch thread it sizes the view, registers a listener that counts a
 * latch down in afterModelLoad and then sets the floor as root object. It then waits on the latch,
 * so each test receives a view whose load has ended. Each test loads its own view.
 */
package de.daldavik.infocable.geom.j2d.model.net.loader;

import static de.daldavik.infocable.database.StandInTestSupport.execute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.util.NodeCollectorUtil;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.core.NetObject;

import java.awt.geom.Rectangle2D;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 2D net view's loader on the Oracle stand-in (started here on a new database, alias
 * "database" of the test dbalias.properties): floor EG of building "Gebaeude T" with the cable-tray
 * nodes T1 and T2, the tray "Kanal T" between them and rack "Schrank T" on T1, in millimetres.
 */
class J2DNetUserModelLoaderTest {

    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        // Index 0 is the BEZ planning, which getPlannings lists first; its PLV id is put into
        // every row below.
        database.setPlanning(StandInTestSupport.getPlannings().get(0));
        long plv = database.getPlanning().getPlvId();

        // execute takes no parameters, so the project id and the PLV id are concatenated into the
        // text. Nodes T1 and T2 lie at (1000, 1000) and (6000, 1000) on floor 1301. Catalog 2401
        // is the rack with a symbol row, and catalog 13405 is the tray type 'K'. The HTR and
        // HTR_TKN rows place tray 13471 between T1 and T2, TRASSENABS adds its section, and NETZKN
        // stands rack 13411 on T1.
        execute("insert into COMPFILE (CPF_ID, CPF_FNAME, CPF_GEB) values (13, 'GebT', 'Y')",
                "insert into PRO_CPF (CPF_ID, PRO_ID) values (13, " + database.getProject().getId() + ")",
                "insert into CPF_UOR (CPF_ID, UOR) values (13, 1)",
                "insert into GEBAEUDE (GEB_ID, GEB_NAME, GEB_ALIAS, GEB_ETAGEN, GEB_KELLER) values (13, 'Gebaeude T', 'GT', '1', '0')",
                "insert into CPF_GEB (CPF_ID, GEB_ID) values (13, 13)",
                "insert into ETAGE (ETG_ID, GEB_ID, PLV_ID, ETG_ALIAS, ETG_ETAGE, ETG_NAME, ETG_Z) values (1301, 13, " + plv + ", 'EG', 0, 'Erdgeschoss', 0)",
                "insert into TRASSENKN (TKN_ID, PLV_ID, TKN_ART, TKN_NAME) values (1311, " + plv + ", 'N', 'T1'), (1312, " + plv + ", 'N', 'T2')",
                "insert into TKN_CPF (CPF_ID, ETG_ID, PLV_ID, TKN_ID, TKN_CPF_X, TKN_CPF_Y, TKN_CPF_Z) values (13, 1301, " + plv + ", 1311, 1000, 1000, 0), (13, 1301, " + plv + ", 1312, 6000, 1000, 0)",
                "insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (2401, 'Schrank', 'Schrank'), (13405, 'Kanal', 'Kanal')",
                "insert into KT_ST (KT_ID, ST_ID) values (2401, 91), (13405, 95)",
                "insert into KT_SYMBOLS (ID, SYMBOL, TYP) values (2401, 'schrank.dxf', '0')",
                "insert into TRASSEN (KT_ID, STY_ID, TR_TYP) values (13405, 0, 'K')",
                "insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (13411, 2401, 'Schrank T', " + plv + ", 1, 1), (13471, 13405, 'Kanal T', " + plv + ", 1, 1)",
                "insert into NETZKN (NKN_ID, KTI_ID, PLV_ID, TKN_ID, NKN_WINKEL) values (1301, 13411, " + plv + ", 1311, 0)",
                "insert into HTR (PLV_ID, HTR_FUELL, HTR_LEVEL, HTR_ZEILE, KTI_ID_HTR, KTI_ID_ROOT, TKN_ID_1, TKN_ID_2) values (" + plv + ", 0, 0, -1, 13471, 13471, 1311, 1312)",
                "insert into HTR_TKN (PLV_ID, KTI_ID_HTR, TKN_ID_1, TKN_ID_2) values (" + plv + ", 13471, 1311, 1312)",
                "insert into TRASSENABS (TRA_ID, KTI_ID, PLV_ID, TKN_ID_1, TKN_ID_2, TRA_LAE_M) values (1301, 13471, " + plv + ", 1311, 1312, 5)");
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    @Test
    void theFloorsNodesRackAndTrayAreInTheSceneAfterALoad() throws Exception {
        J2DNetView view = loadFloor();
        // The predicate accepts every node, and nodes without a net object are dropped. The set
        // holds the two tray nodes, the rack and the tray, and duplicates do not count.
        assertEquals(Set.of(1311L, 1312L, 13411L, 13471L), NodeCollectorUtil.collectFromView(view, netObject -> true, true).stream()
                .map(SceneObjectWizard::getNetObject).filter(Objects::nonNull).map(NetObject::getId).collect(Collectors.toSet()));
    }

    @Test
    void theViewIsFittedToItsContentAfterALoad() throws Exception {
        J2DNetView view = loadFloor();
        // An empty task queued behind everything already on the event thread, so work that the
        // load queued there has run before the transform is read.
        SwingUtilities.invokeAndWait(() -> { });
        // The scene root's bounds mapped through the view transform into pixels.
        Rectangle2D shown = view.getTransform().createTransformedShape(view.getSceneModel().getSceneRoot().getBounds2D(false)).getBounds2D();
        // All of the content must lie inside the 400 x 300 view.
        assertTrue(new Rectangle2D.Double(0, 0, 400, 300).contains(shown), shown::toString);
        // The content must also fill more than half of the view in at least one direction: over
        // 200 of 400 pixels wide or over 150 of 300 pixels high.
        assertTrue(shown.getWidth() > 200 || shown.getHeight() > 150, shown::toString);
    }

    /**
     * A net view of 400 x 300 pixels with floor EG of "Gebaeude T", once its load has ended.
     */
    private static J2DNetView loadFloor() throws Exception {
        CountDownLatch loaded = new CountDownLatch(1);
        // The override makes the view load from the test's database.
        J2DNetView view = new J2DNetView() {
            private static final long serialVersionUID = 1L;

            @Override
            public IfcaDatabase getDatabase() {
                return database;
            }
        };
        // The listener is added before setRootObject, so an end of load that comes quickly cannot
        // be missed.
        SwingUtilities.invokeAndWait(() -> {
            view.setSize(400, 300);
            view.getUserModelLoader().addUserModelLoaderListener(new UserModelLoaderListener2D() {
                @Override
                public void afterModelLoad(J2DNode root, UserModelLoaderListenerSupport<J2DNode> support) {
                    loaded.countDown();
                }
            });
            try {
                view.setRootObject(InfraStructureMethods.getInstance(database).getFloor(1301));
            } catch (SQLException ex) {
                throw new IllegalStateException(ex);
            }
        });
        // await returns false after 60 seconds without a finished load, and the assertion then
        // fails instead of the test hanging.
        assertTrue(loaded.await(60, TimeUnit.SECONDS));
        return view;
    }
}
