/*
 * Logs on through the support class, activates the first planning and inserts one building with
 * floor 1301. The floor has the nodes 1311 and 1312, and there is one rack instance, 13411. Every
 * view here is an anonymous subclass that reads this database. The first test loads the floor,
 * disconnects and reconnects the database and loads it again. It then checks the root and the node
 * ids found in the view. The second test loads the rack and records the new pool threads the load
 * started. It then disposes the view and waits for each of those threads to end. Both tests go
 * through load, which sets the root object on the event thread and blocks until the model loader
 * reports the end of the load.
 */
package de.daldavik.infocable.geom.j2d.view;

import static de.daldavik.infocable.database.StandInTestSupport.execute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.core.database.DatabaseInfo;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.geom.util.NodeCollectorUtil;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.Instance;

import java.nio.file.Path;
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
 * The 2D net view on the Oracle stand-in (started here on a new database, alias "database" of the
 * test dbalias.properties): floor EG of building "Gebaeude T" with the cable-tray nodes T1 and T2,
 * and rack "Schrank T".
 */
class J2DIfcaViewTest {

    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        database.setPlanning(StandInTestSupport.getPlannings().get(0));
        // The PLV id of the active planning, so every planning-bound row below belongs to the
        // planning the views read.
        long plv = database.getPlanning().getPlvId();

        // One building, 13, tied to the project and to a CPF with UOR 1. It has floor 1301 ('EG'
        // at Z 0). Nodes 1311 and 1312 lie on that floor at x 1000 and x 6000, both at y 1000.
        // Catalogue object 2401 is linked to structure 91, and instance 13411 is made of it.
        execute("insert into COMPFILE (CPF_ID, CPF_FNAME, CPF_GEB) values (13, 'GebT', 'Y')",
                "insert into PRO_CPF (CPF_ID, PRO_ID) values (13, " + database.getProject().getId() + ")",
                "insert into CPF_UOR (CPF_ID, UOR) values (13, 1)",
                "insert into GEBAEUDE (GEB_ID, GEB_NAME, GEB_ALIAS, GEB_ETAGEN, GEB_KELLER) values (13, 'Gebaeude T', 'GT', '1', '0')",
                "insert into CPF_GEB (CPF_ID, GEB_ID) values (13, 13)",
                "insert into ETAGE (ETG_ID, GEB_ID, PLV_ID, ETG_ALIAS, ETG_ETAGE, ETG_NAME, ETG_Z) values (1301, 13, " + plv + ", 'EG', 0, 'Erdgeschoss', 0)",
                "insert into TRASSENKN (TKN_ID, PLV_ID, TKN_ART, TKN_NAME) values (1311, " + plv + ", 'N', 'T1'), (1312, " + plv + ", 'N', 'T2')",
                "insert into TKN_CPF (CPF_ID, ETG_ID, PLV_ID, TKN_ID, TKN_CPF_X, TKN_CPF_Y, TKN_CPF_Z) values (13, 1301, " + plv + ", 1311, 1000, 1000, 0), (13, 1301, " + plv + ", 1312, 6000, 1000, 0)",
                "insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (2401, 'Schrank', 'Schrank')",
                "insert into KT_ST (KT_ID, ST_ID) values (2401, 91)",
                "insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (13411, 2401, 'Schrank T', " + plv + ", 1, 1)");
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    @Test
    void aFloorSetAfterTheDatabaseWasDisconnectedAndConnectedAgainIsLoadedIntoTheView() throws Exception {
        // The view is given the test database directly through getDatabase.
        J2DNetView view = new J2DNetView() {
            private static final long serialVersionUID = 1L;

            @Override
            public IfcaDatabase getDatabase() {
                return database;
            }
        };
        Floor floor = InfraStructureMethods.getInstance(database).getFloor(1301);
        load(view, floor);

        // The reconnect uses an explicit Oracle thin JDBC connection, and the planning is set
        // again before the second load, as the setup did after logging on.
        database.disconnect();
        assertTrue(database.connect(new DatabaseInfo("oracle.jdbc.driver.OracleDriver",
                "jdbc:oracle:thin:@//localhost:15232/ifca", "ifca", "ifca")));
        database.setPlanning(StandInTestSupport.getPlannings().get(0));
        load(view, floor);

        // The floor loaded before the reconnect must still be the root after it.
        assertEquals(floor, view.getRootObject());
        // Collects every node of the view, since the predicate accepts all. Nodes without a net
        // object are dropped, and the ids must be exactly the two inserted nodes, with nothing
        // missing and nothing extra.
        assertEquals(Set.of(1311L, 1312L), NodeCollectorUtil.collectFromView(view, netObject -> true, true).stream()
                .map(SceneObjectWizard::getNetObject).filter(Objects::nonNull).map(NetObject::getId).collect(Collectors.toSet()));
    }

    @Test
    void closingARackViewEndsTheThreadsThatBuiltItsDocumentBrackets() throws Exception {
        // Snapshot of the live threads, so that only threads started by this load are considered
        // later.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        J2DRackView view = new J2DRackView() {
            private static final long serialVersionUID = 1L;

            @Override
            public IfcaDatabase getDatabase() {
                return database;
            }
        };
        Instance rack = InstanceMethods.getInstance(database).getInstanceById(13411);
        load(view, rack);
        // Executors' default thread factory names its threads "pool-N-thread-M" and makes them
        // non-daemon. Such threads keep the JVM alive unless they are shut down.
        Set<Thread> bracketThreads = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> !earlier.contains(thread) && !thread.isDaemon() && thread.getName().startsWith("pool-"))
                .collect(Collectors.toSet());
        // Guards the check below: with no such threads the loop would pass without proving
        // anything.
        assertFalse(bracketThreads.isEmpty());

        SwingUtilities.invokeAndWait(view::dispose);

        // Each thread gets up to 30 seconds to end. The message supplier names the thread that is
        // still alive.
        for (Thread thread : bracketThreads) {
            thread.join(TimeUnit.SECONDS.toMillis(30));
            assertFalse(thread.isAlive(), thread::getName);
        }
    }

    /**
     * Sets the root object of the view on the event thread and waits for the load to end.
     */
    private static void load(J2DIfcaView view, Object rootObject) throws Exception {
        // Counted down once by the listener when the loader finishes a model load.
        CountDownLatch loaded = new CountDownLatch(1);
        UserModelLoaderListener2D listener = new UserModelLoaderListener2D() {
            @Override
            public void afterModelLoad(J2DNode root, UserModelLoaderListenerSupport<J2DNode> support) {
                loaded.countDown();
            }
        };
        // The listener is added before the root is set on the same event, so the end of a quick
        // load cannot be missed.
        SwingUtilities.invokeAndWait(() -> {
            view.setSize(400, 300);
            view.getUserModelLoader().addUserModelLoaderListener(listener);
            view.setRootObject(rootObject);
        });
        // A load that has not ended within 60 seconds fails the test instead of hanging.
        assertTrue(loaded.await(60, TimeUnit.SECONDS));
        // Removing the listener stops listeners piling up when one view is loaded more than once,
        // as in the reconnect test.
        view.getUserModelLoader().removeUserModelLoaderListener(listener);
    }
}
