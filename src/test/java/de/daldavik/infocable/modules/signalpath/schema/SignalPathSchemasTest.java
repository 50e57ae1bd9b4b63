/*
 * Builds signal-path and PPV schemas from database rows and checks their layout, popup menu,
 * option spinners and export. Log-on, planning 1, the rows of ROWS and the lookup of instance 2512
 * run once before all tests, and each nested test reaches this shared state through the outer
 * instance. layoutSwitchB builds a LayoutView for switch B and shows it through show, which
 * records the frame in windows so closeWindows can dispose it after each test. It then waits with
 * await until the load has placed two heads. streamNodes walks the scene graph so tests can filter
 * its nodes by type, while the PPV test opens the main window, adds PPV_ROWS once and works by
 * clicks.
 */
package de.daldavik.infocable.modules.signalpath.schema;

import static de.daldavik.infocable.database.StandInTestSupport.execute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.app.Version;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.geom.app.view.ui.frame.IfcaFrameType;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.geom.j2d.view.schema.AbstractLayoutLoader;
import de.daldavik.infocable.geom.j2d.view.schema.DefaultSvgIconHandler;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.schema.Layouter;
import de.daldavik.infocable.modules.IfcaMainWindow;
import de.daldavik.infocable.modules.MainWindowTestSupport;
import de.daldavik.infocable.modules.patchassitent.util.J2DInstanceFinder;
import de.daldavik.infocable.modules.schema.j2d.J2DCableEdgeFactory.EdgeNodeLabel;
import de.daldavik.infocable.modules.schema.j2d.J2DNodeInstanceFactory.J2DPPVHeaderNode;
import de.daldavik.infocable.modules.schema.j2d.J2DNodeInstanceFactory.J2DPortNode;
import de.daldavik.infocable.modules.signalpath.blink.ShowSignalpathListener;
import de.daldavik.infocable.modules.signalpath.blink.ShowSignalpathUtil;
import de.daldavik.infocable.modules.signalpath.blink.model.SignalpathElements;
import de.daldavik.infocable.modules.signalpath.model.CompoundNode;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.LayoutOptionPanels;
import de.daldavik.infocable.modules.signalpath.schema.options.NodeOptions;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model.J2DRootNode;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view.PPVLayoutView;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalpathPopupMenuFunctionCollector;
import de.daldavik.infocable.modules.signalpath.schema.single.SwgLayouter;
import de.daldavik.infocable.modules.signalpath.schema.single.gui.EdgeOptionPanel;
import de.daldavik.infocable.modules.signalpath.schema.single.gui.LayoutPopupMenu;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.J2DCompoundNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.J2DSwgNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.SwgHeadPainter;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.SwgEdgePrelabelFactory;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutView;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutViewOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.SwgLayoutLoader;
import de.daldavik.infocable.modules.signalpath.schema.single.model.SwgLayout.SwgSelectionLayout;
import de.daldavik.infocable.modules.signalpath.schema.single.options.EdgeOptionsSingle;
import de.daldavik.infocable.modules.signalpath.selection.model.SwgSelection;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The signal-path schema of "Switch B" with its popup menu and its export, laid out in its view as
 * the views task does, on the Oracle stand-in (alias "database" of the test dbalias.properties) with
 * rows of their own: racks A and B on an area, each with a switch and a patch panel whose front and
 * back ports are joined, the back ports joined by the two wires of a cable, and the signal paths
 * SW-1 and SW-2 from the ports P1 and P2 of Switch A over both panels to those of Switch B. And the
 * PPV schema of a switch selected in a rack view, from the program's start.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SignalPathSchemasTest {

    /**
     * Rows executed once in logOn, all in planning 1, and both paths take the same route. Tracing
     * SW-1 by its keys: port 2431 (P1 of Switch A) goes by patch V-A1 to 2433 (F1 of PP A), and
     * the panel joins F1 to its back port 2435 in POI_POI. V-AB1 then runs from 2435 to 2535 (B1
     * of PP B) over wire L1 of Kabel AB, and V-B1 runs from 2533 to 2531 (P1 of Switch B). The
     * PPVs of type 'k' are the ones tied to a patch cable in PPV_KTI, and those of type 'l' are
     * tied to a wire in PPV_LTI.
     */
    private static final String[] ROWS = {
        "insert into COMPFILE (CPF_ID, CPF_FNAME, CPF_GEB) values (1, 'Areal', 'N')",
        "insert into CPF_UOR (CPF_ID, UOR) values (1, 1000)",
        "insert into PRO_CPF (CPF_ID, PRO_ID) values (1, 1)",
        "insert into TRASSENKN (TKN_ID, PLV_ID, TKN_ART, TKN_NAME) values (1, 1, 'N', 'K101'), (2, 1, 'N', 'K102')",
        "insert into NETZKN (NKN_ID, KTI_ID, PLV_ID, TKN_ID) values (1, 2411, 1, 1), (2, 2511, 1, 2)",
        "insert into TKN_CPF (CPF_ID, ETG_ID, PLV_ID, TKN_ID, TKN_CPF_X, TKN_CPF_Y, TKN_CPF_Z) values (1, 0, 1, 1, 0, 0, 0), (1, 0, 1, 2, 10, 0, 0)",
        "insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (2401, 'Schrank', 'Schrank'), (2402, 'Switch', 'Switch'),"
            + " (2403, 'Patchkabel', 'Patchkabel'), (2404, 'Patchfeld', 'Patchfeld'), (2405, 'Verlegekabel', 'Verlegekabel')",
        "insert into KT_ST (KT_ID, ST_ID) values (2401, 91), (2402, 4), (2403, 27), (2404, 17), (2405, 26)",
        "insert into KKABEL (KT_ID, KK_BESCHR, KK_LAE_M) values (2403, 'Patch', 2.0)",
        "insert into PORTTYP (PT_ID, PT_TYP, PT_SEX) values (2401, 'RJ45', 'f')",
        "insert into PORT (PO_ID, KT_ID, PO_NAME, PO_EINBAU, PO_LAGE, PO_MAXBELEGT, PO_EPORT) values (2421, 2402, 'P1', 'j', 'v', 1, 'p'),"
            + " (2422, 2402, 'P2', 'j', 'v', 1, 'p'), (2423, 2404, 'F1', 'j', 'v', 1, 'p'), (2424, 2404, 'F2', 'j', 'v', 1, 'p'),"
            + " (2425, 2404, 'B1', 'j', 'h', 1, 'p'), (2426, 2404, 'B2', 'j', 'h', 1, 'p')",
        "insert into PO_PT (PO_ID, PT_ID) values (2421, 2401), (2422, 2401), (2423, 2401), (2424, 2401), (2425, 2401), (2426, 2401)",
        "insert into ADERN (AE_ID, KT_ID, AE_NAME, AE_FARBE) values (2441, 2405, '1', 'rot'), (2442, 2405, '2', 'blau')",
        "insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (2411, 2401, 'Schrank A', 1, 1, 1), (2412, 2402, 'Switch A', 1, 1, 1),"
            + " (2413, 2404, 'PP A', 1, 1, 1), (2511, 2401, 'Schrank B', 1, 1, 1), (2512, 2402, 'Switch B', 1, 1, 1), (2513, 2404, 'PP B', 1, 1, 1),"
            + " (2601, 2403, 'Patch A1', 1, 1, 1), (2602, 2403, 'Patch A2', 1, 1, 1), (2603, 2403, 'Patch B1', 1, 1, 1),"
            + " (2604, 2403, 'Patch B2', 1, 1, 1), (2611, 2405, 'Kabel AB', 1, 1, 1)",
        "insert into KTI_KTI (KTI_ID, PLV_ID, KTI_ID_CH) values (2411, 1, 2412), (2411, 1, 2413), (2511, 1, 2512), (2511, 1, 2513)",
        "insert into POI (POI_ID, KTI_ID, PLV_ID, PO_ID, POI_NAME, POI_BELEGT, POI_EINBAU, POI_LAGE, POI_MAXBELEGT, SWG_ID) values"
            + " (2431, 2412, 1, 2421, 'P1', 'j', 'j', 'v', 1, 2801), (2432, 2412, 1, 2422, 'P2', 'j', 'j', 'v', 1, 2802),"
            + " (2433, 2413, 1, 2423, 'F1', 'j', 'j', 'v', 1, 2801), (2434, 2413, 1, 2424, 'F2', 'j', 'j', 'v', 1, 2802),"
            + " (2435, 2413, 1, 2425, 'B1', 'j', 'j', 'h', 1, 2801), (2436, 2413, 1, 2426, 'B2', 'j', 'j', 'h', 1, 2802),"
            + " (2531, 2512, 1, 2421, 'P1', 'j', 'j', 'v', 1, 2801), (2532, 2512, 1, 2422, 'P2', 'j', 'j', 'v', 1, 2802),"
            + " (2533, 2513, 1, 2423, 'F1', 'j', 'j', 'v', 1, 2801), (2534, 2513, 1, 2424, 'F2', 'j', 'j', 'v', 1, 2802),"
            + " (2535, 2513, 1, 2425, 'B1', 'j', 'j', 'h', 1, 2801), (2536, 2513, 1, 2426, 'B2', 'j', 'j', 'h', 1, 2802)",
        "insert into POI_POI (KTI_ID, PLV_ID, POI_ID_1, POI_ID_2, POI_ID_FRONT, POI_ID_BACK) values (2413, 1, 2433, 2435, 2433, 2435),"
            + " (2413, 1, 2434, 2436, 2434, 2436), (2513, 1, 2533, 2535, 2533, 2535), (2513, 1, 2534, 2536, 2534, 2536)",
        "insert into AEI (AEI_ID, AE_ID, KTI_ID, PLV_ID, AEI_NAME, AEI_BELEGT) values (2641, 2441, 2611, 1, '1', 'j'), (2642, 2442, 2611, 1, '2', 'j')",
        "insert into LTI (LTI_ID, LT_ID, PLV_ID, LTI_NAME) values (2651, 1, 1, 'L1'), (2652, 1, 1, 'L2')",
        "insert into LTI_AEI (AEI_ID, LTI_ID, PLV_ID) values (2641, 2651, 1), (2642, 2652, 1)",
        "insert into PPV (PPV_ID, PLV_ID, POI_ID_1, POI_ID_2, PPV_NAME, PPV_TYP) values (2701, 1, 2431, 2433, 'V-A1', 'k'),"
            + " (2702, 1, 2435, 2535, 'V-AB1', 'l'), (2703, 1, 2533, 2531, 'V-B1', 'k'), (2711, 1, 2432, 2434, 'V-A2', 'k'),"
            + " (2712, 1, 2436, 2536, 'V-AB2', 'l'), (2713, 1, 2534, 2532, 'V-B2', 'k')",
        "insert into PPV_KTI (KTI_ID, PLV_ID, PPV_ID, POI_ID_1, POI_ID_2) values (2601, 1, 2701, 2431, 2433), (2603, 1, 2703, 2533, 2531),"
            + " (2602, 1, 2711, 2432, 2434), (2604, 1, 2713, 2534, 2532)",
        "insert into PPV_LTI (KTI_ID, LTI_ID, PLV_ID, PPV_ID) values (2611, 2651, 1, 2702), (2611, 2652, 1, 2712)",
        "insert into SIGNALWEGTYP (SG_ID, SG_ART, SG_NAME, SG_BESCHR) values (1, 'D', 'Daten', 'Datenleitung')",
        "insert into SIGNALWEG (SWG_ID, PLV_ID, SG_ID, SWG_BEZ, SWG_BANDBREITE) values (2801, 1, 1, 'SW-1', 1000), (2802, 1, 1, 'SW-2', 1000)",
        "insert into SWG_PPV (PLV_ID, PPV_ID, SWG_ID) values (1, 2701, 2801), (1, 2702, 2801), (1, 2703, 2801), (1, 2711, 2802),"
            + " (1, 2712, 2802), (1, 2713, 2802)"
    };

    /**
     * Rows for the stand-in of the program's start: racks S and T on an area of their own, with a
     * switch each and a patch panel "PP S" in rack S, port P1 of switch S patched to front port F1
     * of the panel by "Patch S", its back port B1 patched to port P1 of switch T by "Patch ST", and
     * the signal path SW-ST over both patches.
     */
    private static final String[] PPV_ROWS = {
        "insert into COMPFILE (CPF_ID, CPF_FNAME, CPF_GEB) values (16, 'Areal P', 'N')",
        "insert into CPF_UOR (CPF_ID, UOR) values (16, 1000)",
        "insert into TRASSENKN (TKN_ID, PLV_ID, TKN_ART, TKN_NAME) values (16001, 1, 'N', 'K16001'), (16002, 1, 'N', 'K16002')",
        "insert into NETZKN (NKN_ID, KTI_ID, PLV_ID, TKN_ID) values (16001, 16411, 1, 16001), (16002, 16511, 1, 16002)",
        "insert into TKN_CPF (CPF_ID, ETG_ID, PLV_ID, TKN_ID, TKN_CPF_X, TKN_CPF_Y, TKN_CPF_Z) values (16, 0, 1, 16001, 0, 0, 0), (16, 0, 1, 16002, 10, 0, 0)",
        "insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (16404, 'Patchfeld', 'Patchfeld')",
        "insert into KT_ST (KT_ID, ST_ID) values (16404, 17)",
        "insert into PORT (PO_ID, KT_ID, PO_NAME, PO_EINBAU, PO_LAGE, PO_MAXBELEGT, PO_EPORT) values (16423, 16404, 'F1', 'j', 'v', 1, 'p'),"
            + " (16425, 16404, 'B1', 'j', 'h', 1, 'p')",
        "insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (16411, 2401, 'Schrank S', 1, 1, 1), (16412, 2402, 'Switch S', 1, 1, 1),"
            + " (16413, 16404, 'PP S', 1, 1, 1), (16511, 2401, 'Schrank T', 1, 1, 1), (16512, 2402, 'Switch T', 1, 1, 1),"
            + " (16602, 2403, 'Patch S', 1, 1, 1), (16603, 2403, 'Patch ST', 1, 1, 1)",
        "insert into KTI_KTI (KTI_ID, PLV_ID, KTI_ID_CH) values (16411, 1, 16412), (16411, 1, 16413), (16511, 1, 16512)",
        "insert into KTI_EINBAU (KTI_ID, PLV_ID, KTI_ID_CH, KIE_DIFFBREI, KIE_DIFFHOE, KIE_WINKEL) values (16411, 1, 16412, 0.06, 1.8, 0), (16511, 1, 16512, 0.06, 1.8, 0)",
        "insert into POI (POI_ID, KTI_ID, PLV_ID, PO_ID, POI_NAME, POI_BELEGT, POI_EINBAU, POI_LAGE, POI_MAXBELEGT) values"
            + " (16431, 16412, 1, 2421, 'P1', 'j', 'j', 'v', 1), (16531, 16512, 1, 2421, 'P1', 'j', 'j', 'v', 1),"
            + " (16433, 16413, 1, 16423, 'F1', 'j', 'j', 'v', 1), (16435, 16413, 1, 16425, 'B1', 'j', 'j', 'h', 1)",
        "insert into POI_POI (KTI_ID, PLV_ID, POI_ID_1, POI_ID_2, POI_ID_FRONT, POI_ID_BACK) values (16413, 1, 16433, 16435, 16433, 16435)",
        "insert into PPV (PPV_ID, PLV_ID, POI_ID_1, POI_ID_2, PPV_NAME, PPV_TYP) values (16700, 1, 16431, 16433, 'V-S', 'k'), (16701, 1, 16435, 16531, 'V-ST', 'k')",
        "insert into PPV_KTI (KTI_ID, PLV_ID, PPV_ID, POI_ID_1, POI_ID_2) values (16602, 1, 16700, 16431, 16433), (16603, 1, 16701, 16435, 16531)",
        "insert into SIGNALWEGTYP (SG_ID, SG_ART, SG_NAME, SG_BESCHR) values (16, 'D', 'Daten', 'Datenleitung')",
        "insert into SIGNALWEG (SWG_ID, PLV_ID, SG_ID, SWG_BEZ, SWG_BANDBREITE) values (16801, 1, 16, 'SW-ST', 1000)",
        "insert into SWG_PPV (PLV_ID, PPV_ID, SWG_ID) values (1, 16700, 16801), (1, 16701, 16801)",
        "update POI set SWG_ID = 16801 where POI_ID in (16431, 16433, 16435, 16531)"
    };

    /**
     * Set once PPV_ROWS has been executed, so a later test in the same run does not insert the
     * same keys again. It is read and written only under the lock of PPV_ROWS. These rows go
     * through MainWindowTestSupport rather than execute, into the database of the main window.
     */
    private static boolean ppvRows;

    /**
     * Static because the static logOn needs it, so one directory serves the whole class, nested
     * tests included.
     */
    @TempDir
    static Path dir;

    /**
     * Both are set once in logOn, and switchB is the instance with id 2512, the switch the schemas
     * are laid out for.
     */
    private static IfcaDatabase database;
    private static Instance switchB;

    /**
     * Frames opened by show during the current test. JUnit makes a fresh instance for each test,
     * and nested tests use that outer instance, so closeWindows disposes only the frames of that
     * test.
     */
    private final List<Window> windows = new ArrayList<>();

    @BeforeAll
    static void logOn() throws Exception {
        // Planning 1 is picked by id because every inserted row carries PLV_ID 1, and orElseThrow
        // stops the setup if that planning is absent.
        database = StandInTestSupport.logOn(dir);
        database.setPlanning(StandInTestSupport.getPlannings().stream()
                .filter(p -> p.getPlvId() == 1).findFirst().orElseThrow());
        // The rows must be in place before the lookup of 2512 below, which reads them.
        execute(ROWS);
        switchB = InstanceMethods.getInstance(database).getInstanceById(2512);
        // the support of the connections task, which the schemas follow, as the program's start sets it
        StandInTestSupport.useConnectionSupport();
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Disposal runs on the event thread and the caller waits for it, so no frame of this test
        // outlives it.
        SwingUtilities.invokeAndWait(() -> windows.forEach(Window::dispose));
    }

    /**
     * @return the first value the supplier gives within 30 seconds
     */
    private static <T> T await(Supplier<T> supplier) throws InterruptedException {
        // Polls the supplier every 100 ms on the calling thread until it gives a non-null value or
        // 30 s have passed. The supplier runs at least once, and if it still gives null at the
        // deadline, assertNotNull fails the test. Conditions are therefore written as suppliers
        // that return null for not yet; the layout wait, for example, returns the view only once
        // two heads exist.
        long end = System.currentTimeMillis() + 30000;
        T value = supplier.get();
        while (value == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            value = supplier.get();
        }
        assertNotNull(value);
        return value;
    }

    private static Stream<J2DNode> streamNodes(J2DNode node) {
        // Yields the node and then each descendant depth-first, a parent before its children, so
        // type filters reach every level of the scene graph.
        return Stream.concat(Stream.of(node), Arrays.stream(node.getSceneGraphChildren()).flatMap(SignalPathSchemasTest::streamNodes));
    }

    private static Set<String> names(Stream<J2DNode> nodes) {
        // Keeps the nodes that supply a NetObject and returns their names as a set, so a device
        // drawn twice counts once; nodes of any other kind are skipped.
        return nodes.filter(InstanceSupplier.class::isInstance).map(n -> ((InstanceSupplier<?>) n).getInstance())
                .filter(NetObject.class::isInstance).map(o -> ((NetObject) o).getName()).collect(Collectors.toSet());
    }

    private <T extends Component> T show(T view) throws Exception {
        // The frame is built and shown on the event thread, and its fixed 1000 by 800 size gives
        // the view a nonzero size before layoutSwitchB starts the layout right after.
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            frame.getContentPane().add(view);
            frame.setSize(1000, 800);
            frame.setVisible(true);
            windows.add(frame);
        });
        return view;
    }

    /**
     * The signal-path schema of Switch B, made and shown as the views task makes it, once its two
     * heads are laid out.
     */
    private LayoutView layoutSwitchB() throws Exception {
        // The view takes its layouter, loader and database from these overrides. The layouter is a
        // SwgLayouter and the loader a SwgLayoutLoader, each with its own SwgEdgePrelabelFactory
        // over the cable options of the LayoutViewOptions singleton. The loader is wrapped in an
        // AbstractLayoutLoader for this view, and the database is the one from logOn.
        LayoutView view = new LayoutView(Version.getCurrentVersion().getAppName(), SceneType.Layout.name()) {
            private static final long serialVersionUID = 1L;

            @Override
            protected Layouter<SwgSelectionLayout> createLayouter() {
                return new SwgLayouter<>(LayoutViewOptions.getInstance(),
                        new SwgEdgePrelabelFactory(LayoutViewOptions.getInstance().getCableOptions()));
            }

            @Override
            protected UserModelLoaderListener2D createLayoutLoader() {
                SwgLayoutLoader loader = new SwgLayoutLoader(new SwgEdgePrelabelFactory(LayoutViewOptions.getInstance().getCableOptions()));
                loader.setIconHandler(DefaultSvgIconHandler.getInstance());
                return new AbstractLayoutLoader<>(this, loader);
            }

            @Override
            public IfcaDatabase getDatabase() {
                return database;
            }
        };
        // The popup functions are registered before the layout, so a right click on a laid-out
        // node finds LayoutPopupMenu among them, as popupMenuAtADeviceHighlightsItsSignalPath
        // needs.
        SignalpathPopupMenuFunctionCollector collector = new SignalpathPopupMenuFunctionCollector();
        collector.addNetObjectPopupMenuFunction(new LayoutPopupMenu(view));
        view.getPopupSupport().addPopupMenuFunction(collector);
        show(view);
        // The layout runs for a selection holding only switch B and may still be running after
        // this call returns, which is why the wait below follows.
        view.layoutSelection(new SwgSelection(List.of(switchB), true));
        // the load fits the view on the event thread after it has set the heads, so points are taken there after its end
        await(() -> !view.isLayouting() && !view.getUserModelLoader().isLoading() && Objects.nonNull(view.getSceneModel().getSceneRoot())
                && streamNodes(view.getSceneModel().getSceneRoot()).filter(SwgHeadPainter.class::isInstance).count() == 2 ? view : null);
        return view;
    }

    /**
     * Picks the first head whose signal path has the given name, and orElseThrow fails the test if
     * the layout drew no head for it.
     */
    private static SwgHeadPainter head(LayoutView view, String signalPath) {
        return streamNodes(view.getSceneModel().getSceneRoot()).filter(SwgHeadPainter.class::isInstance).map(SwgHeadPainter.class::cast)
                .filter(h -> h.getSwgHead().getSwg().getName().equals(signalPath)).findFirst().orElseThrow();
    }

    @Nested
    class Layout {

        @Test
        void eachSignalPathOfTheSwitchHasItsHeadHoldingItsDevicesWithinIt() throws Exception {
            LayoutView view = layoutSwitchB();
            // Both paths are checked, since each has its own head built from the same four
            // devices.
            for (String signalPath : List.of("SW-1", "SW-2")) {
                SwgHeadPainter head = head(view, signalPath);
                Rectangle2D box = head.getBoxRectangle();
                // Every side of the head box is scaled by 100 before the containment check. For
                // example, a box at (1.5, 2) of size 4 by 3 becomes one at (150, 200) of size 400
                // by 300, and each device's bounds must fall inside it.
                Rectangle2D headBounds = new Rectangle2D.Double(box.getX() * 100, box.getY() * 100, box.getWidth() * 100, box.getHeight() * 100);
                List<J2DSwgNode> devices = streamNodes(head).filter(J2DSwgNode.class::isInstance).map(J2DSwgNode.class::cast)
                        .collect(Collectors.toList());
                // Set equality means each device of the path, from Switch A over both panels to
                // Switch B, lies below the head, and no other device does.
                assertEquals(Set.of("Switch A", "PP A", "PP B", "Switch B"),
                        devices.stream().map(device -> device.getInstance().getInstance().getName()).collect(Collectors.toSet()));
                // The device name is the failure message, so a failing check names the device that
                // lies outside the head.
                devices.forEach(device -> assertTrue(headBounds.contains(device.getBounds2D(false)), device.getName()));
            }
        }

        @Test
        void theRackWithoutIncomingEdgesIsTheEndOfEachSignalPath() throws Exception {
            LayoutView view = layoutSwitchB();
            for (String signalPath : List.of("SW-1", "SW-2")) {
                // Compound nodes marked as end are collected into a list rather than a set, so the
                // check below demands exactly one end per path, and that it is rack B.
                List<String> ends = streamNodes(head(view, signalPath)).filter(J2DCompoundNode.class::isInstance)
                        .map(node -> ((J2DCompoundNode) node).getCompoundNode()).filter(CompoundNode::isEnd)
                        .map(node -> node.getInstance().getName()).collect(Collectors.toList());
                assertEquals(List.of("Schrank B"), ends, signalPath);
            }
        }

        @Test
        void popupMenuAtADeviceHighlightsItsSignalPath() throws Exception {
            LayoutView view = layoutSwitchB();
            // Switch B's node inside the head of SW-1 is found by its id 2512, because the switch
            // occurs in both heads.
            J2DSwgNode device = streamNodes(head(view, "SW-1")).filter(J2DSwgNode.class::isInstance).map(J2DSwgNode.class::cast)
                    .filter(n -> n.getInstance().getInstance().getId() == 2512).findFirst().orElseThrow();
            Rectangle2D bounds = device.getBounds2D(false);
            AtomicReference<SignalpathElements> shown = new AtomicReference<>();
            ShowSignalpathListener listener = new ShowSignalpathListener() {
                @Override
                public void started(SignalpathElements elements) {
                    shown.set(elements);
                }
            };
            // The listener is added to the shared ShowSignalpathUtil instance before the click and
            // removed in finally. It therefore records only this test's highlight and does not
            // stay on the singleton afterwards.
            ShowSignalpathUtil.getInstance().addShowSignalpathListener(listener);
            try {
                SwingUtilities.invokeAndWait(() -> {
                    // The centre of the device is converted from world to view coordinates on the
                    // event thread. It is then sent as a right-button press with the popup-trigger
                    // flag set to true.
                    Point2D point = view.cnvWorldToView(new Point3d(bounds.getCenterX(), bounds.getCenterY(), 0));
                    view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                            InputEvent.BUTTON3_DOWN_MASK, (int) point.getX(), (int) point.getY(), 1, true, MouseEvent.BUTTON3));
                });
                // The menu item is looked up by its exact text across all windows, polling until
                // it is showing, since the popup appears only after the press has been handled.
                JMenuItem highlight = await(() -> find(view, "a63840af-c540-4b15-a1bc-4ed293d2349c"));
                SwingUtilities.invokeAndWait(highlight::doClick);
                // await waits until started has delivered the elements, and the list must hold
                // SW-1 alone, not SW-2 as well, although SW-2 passes through the same switch.
                assertEquals(List.of("SW-1"), await(shown::get).streamSignalpaths().map(SignalPath::getName).collect(Collectors.toList()));
            } finally {
                ShowSignalpathUtil.getInstance().removeShowSignalpathListener(listener);
            }
        }

        /**
         * Walks every window's component tree and keeps only showing menu items whose text matches
         * exactly. It returns null while there is none yet, which keeps await polling.
         */
        private JMenuItem find(Component view, String text) {
            return Arrays.stream(Window.getWindows()).flatMap(w -> components(w)).filter(JMenuItem.class::isInstance).map(JMenuItem.class::cast)
                    .filter(item -> item.isShowing() && text.equals(item.getText())).findFirst().orElse(null);
        }

        /**
         * Yields a component and, if it is a container, every component below it, depth-first.
         */
        private Stream<Component> components(Component component) {
            return Stream.concat(Stream.of(component), component instanceof java.awt.Container
                    ? Arrays.stream(((java.awt.Container) component).getComponents()).flatMap(this::components) : Stream.empty());
        }
    }

    @Nested
    class Options {

        @Test
        void spinnerArrowsStepTheStoredNodeSpacingNodeWidthAndEdgeLabelLength() throws Exception {
            // The start values are spacing 25, node width 640 and edge length 300. Each spinner is
            // stepped once to its next value, and the stored values must then become 35, 740 and
            // 400. The spinners therefore step spacing by 10 and the other two values by 100,
            // writing back into these option objects.
            NodeOptions nodes = new NodeOptions(25f, 640f);
            EdgeOptionsSingle edges = new EdgeOptionsSingle(300f, 1, 1);
            SwingUtilities.invokeAndWait(() -> {
                DefaultAppData appData = new DefaultAppData("signalpathschemastest");
                // Only the direct components of each panel are searched for spinners, and both
                // panels are built and changed on the event thread.
                Stream.of(new LayoutOptionPanels.NodeOptionPanel(appData, nodes), new EdgeOptionPanel(appData, null, edges))
                        .flatMap(panel -> Arrays.stream(panel.getComponents())).filter(JSpinner.class::isInstance).map(JSpinner.class::cast)
                        .forEach(spinner -> spinner.setValue(spinner.getNextValue()));
            });
            assertEquals(List.of(35f, 740f, 400f), List.of(nodes.getSpacing(), nodes.getNodeWidth(), edges.getEdgeLength()));
        }
    }

    @Nested
    class Export {

        @Test
        void ctrlYWritesAPdfAndCtrlXAnSvgHoldingTheSignalPathNames() throws Exception {
            LayoutView view = layoutSwitchB();
            // Taken one second early, so a file whose modification time the file system rounds
            // down still passes the filter.
            long start = System.currentTimeMillis() - 1000;
            SwingUtilities.invokeAndWait(() -> {
                // Both actions run on the event thread with a null event. The files are listed
                // right after invokeAndWait returns, so they must be written by then, in the
                // working directory, under names starting with output_image.
                view.getActionMap().get("LayoutView.ExportPng").actionPerformed(null);
                view.getActionMap().get("LayoutView.ExportSVG").actionPerformed(null);
            });
            // The time filter keeps only files from this run, and because the list is taken before
            // the try, the finally deletes exactly those files, whatever the outcome.
            File[] written = new File(".").listFiles(f -> f.getName().startsWith("output_image") && f.lastModified() >= start);
            try {
                // orElseThrow fails the test if either kind of file is missing.
                File pdf = Arrays.stream(written).filter(f -> f.getName().endsWith(".pdf")).findFirst().orElseThrow();
                File svg = Arrays.stream(written).filter(f -> f.getName().endsWith(".svg")).findFirst().orElseThrow();
                // PDFBox loads the file and extracts its text, and try-with-resources closes the
                // document even when the assertion fails.
                try (PDDocument document = Loader.loadPDF(pdf)) {
                    String text = new PDFTextStripper().getText(document);
                    assertTrue(text.contains("SW-1") && text.contains("SW-2"), text);
                }
                String svgText = Files.readString(svg.toPath());
                // The names are matched between tags, that is as the text content of an element,
                // not inside an attribute.
                assertTrue(svgText.contains(">SW-1<") && svgText.contains(">SW-2<"));
            } finally {
                Arrays.stream(written).forEach(File::delete);
            }
        }
    }

    @Nested
    class PpvSchema {

        @Test
        void ppvSchemaOfTheSwitchSelectedInARackViewHoldsItsPatchesWithEachDeviceInItsRack() throws Exception {
            // The main window comes from MainWindowTestSupport and works on its own database, and
            // the PPV rows are added there once, under the lock, before any click.
            IfcaMainWindow window = MainWindowTestSupport.open();
            synchronized (PPV_ROWS) {
                if (!ppvRows) {
                    MainWindowTestSupport.execute(PPV_ROWS);
                    ppvRows = true;
                }
            }
            try {
                // The control with this text opens a view, which is then taken as the selected
                // one, and the cast fails the test if it is not a rack view.
                MainWindowTestSupport.click("e6ca9a9d-4675-441e-9a65-940d630f4c2c [2D]");
                J2DRackView rackView = (J2DRackView) MainWindowTestSupport.getSelectedView();
                // Rack 16511 is Schrank T, read from the main window's database, which holds
                // PPV_ROWS, and made the view's root on the event thread.
                Instance rack = InstanceMethods.getInstance(window.getIfcaDatabase()).getInstanceById(16511);
                SwingUtilities.invokeAndWait(() -> rackView.setRootObject(rack));
                // Polls until the rack node has been built and holds the node of switch 16512
                // (Switch T), looked up with an Instance that carries that id and an empty name.
                J2DInstance component = MainWindowTestSupport.await(() -> Optional.ofNullable(rackView.getRackNode(rack))
                        .map(node -> J2DInstanceFinder.findJ2DInstance((J2DGroup) node, new Instance(16512, "", null))).orElse(null));
                // Switch T becomes the selection of the rack view before the second click.
                SwingUtilities.invokeAndWait(() -> rackView.getSceneSelectionModel().addToSelectedObjects(new SceneObject[] {component}, false));

                MainWindowTestSupport.click("e7b4a171-f853-46fc-af87-da3f02bca90a");
                // Waits for a frame of type PPV_SCHEMA_FRAME_2D and takes the first component of
                // its content pane as the schema view.
                PPVLayoutView view = (PPVLayoutView) MainWindowTestSupport.await(() -> Arrays.stream(window.getDesktopPane()
                        .getFrames(IfcaFrameType.PPV_SCHEMA_FRAME_2D)).findFirst().map(frame -> frame.getContentPane().getComponent(0)).orElse(null));
                // The scene is read only once its names include Patch ST, the patch to the other
                // rack; until then the supplier gives null.
                Set<String> names = await(() -> Optional.ofNullable(view.getSceneModel().getSceneRoot()).map(root -> names(streamNodes(root)))
                        .filter(found -> found.contains("Patch ST")).orElse(null));
                // containsAll lets further names through, and the five required ones are both
                // switches, the panel and both patches.
                assertTrue(names.containsAll(Set.of("Switch S", "PP S", "Switch T", "Patch S", "Patch ST")), names.toString());

                // each device lies in the one box of its rack with its ports inside it and apart, the patch labels between the devices
                J2DNode root = view.getSceneModel().getSceneRoot();
                // Two rack boxes (S and T) and three device headers (Switch S, PP S and Switch T)
                // are expected.
                List<Rectangle2D> racks = streamNodes(root).filter(J2DRootNode.class::isInstance).map(r -> r.getBounds2D(false))
                        .collect(Collectors.toList());
                List<J2DPPVHeaderNode<?>> devices = streamNodes(root).filter(J2DPPVHeaderNode.class::isInstance)
                        .<J2DPPVHeaderNode<?>>map(J2DPPVHeaderNode.class::cast).collect(Collectors.toList());
                assertEquals(List.of(2, 3), List.of(racks.size(), devices.size()));
                for (J2DPPVHeaderNode<?> device : devices) {
                    // A device passes when a single rack box holds its whole bounds.
                    assertTrue(racks.stream().anyMatch(r -> r.contains(device.getBounds2D(false))));
                    // The first shape of the header is the device box that every port of the
                    // device must lie in.
                    Rectangle2D box = device.getShapes()[0].getBounds2D();
                    List<Rectangle2D> ports = streamNodes(device).filter(J2DPortNode.class::isInstance).map(port -> {
                        assertTrue(box.contains(port.getBounds2D(false)));
                        return ((J2DPortNode) port).getShapes()[0].getBounds2D();
                    }).collect(Collectors.toList());
                    // Two port boxes pass when their intersection has no positive width or no
                    // positive height, so touching edges are allowed but shared area is not. Ports
                    // are told apart by identity, so equal boxes belonging to two ports still
                    // count as an overlap.
                    assertTrue(ports.stream().allMatch(port -> ports.stream().filter(other -> other != port).map(port::createIntersection)
                            .allMatch(overlap -> overlap.getWidth() <= 0 || overlap.getHeight() <= 0)));
                }
                // Each edge label must miss the box of every device.
                assertTrue(streamNodes(root).filter(EdgeNodeLabel.class::isInstance).allMatch(label -> devices.stream()
                        .noneMatch(device -> device.getShapes()[0].getBounds2D().intersects(label.getBounds2D(false)))));
            } finally {
                // Whatever the outcome, every internal frame of the desktop is closed through its
                // default close action on the event thread. The next test therefore does not find
                // this PPV frame, while the main window itself stays open.
                SwingUtilities.invokeAndWait(() -> Arrays.stream(window.getDesktopPane().getAllFrames()).forEach(JInternalFrame::doDefaultCloseAction));
            }
        }
    }
}
