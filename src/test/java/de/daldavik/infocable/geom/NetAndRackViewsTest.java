/*
 * Drives the main window's views against a seeded site. SITE is written once after the window
 * opens, and floor 1301 is then read from it for every test. The tests build 3D and 2D net views,
 * a rack view and a manhole view on the event thread and wait for their loaders with await. They
 * then check scene contents, option toggles, fence selection and picking. Results are compared by
 * net-object id, limited to the ids in FLOOR. After each test every window and internal frame is
 * closed, so the next test starts from an empty desktop.
 */
package de.daldavik.infocable.geom;

import static de.daldavik.infocable.modules.MainWindowTestSupport.await;
import static de.daldavik.infocable.modules.MainWindowTestSupport.click;
import static de.daldavik.infocable.modules.MainWindowTestSupport.find;
import static de.daldavik.infocable.modules.MainWindowTestSupport.getSelectedView;
import static de.daldavik.infocable.modules.MainWindowTestSupport.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.ui.SnapPointTitledPane;
import de.daldavik.cafm.geom.app.view.picking.PickedSceneObject;
import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.model.object.primitive.OdaReferenceSymbol;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.loader.AbstractLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.cafm.geom.scene.properties.Translatable;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.geom.app.model.text.instance.InstanceTextDbObject;
import de.daldavik.infocable.geom.app.options.ui.net.NetViewOptionsPanel;
import de.daldavik.infocable.geom.app.view.controller.snappoints.KeySnapPoint;
import de.daldavik.infocable.geom.app.view.controller.snappoints.SnapOff;
import de.daldavik.infocable.geom.app.view.controller.snappoints.options.KeySnapOptions;
import de.daldavik.infocable.geom.app.view.picking.OdaPickAtPoint;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.app.view.ui.frame.IfcaFrameType;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.geom.oda.model.factories.OdaManholeViewOdDbDatabaseFactory;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontModel;
import de.daldavik.infocable.geom.oda.model.front.loader.core.OdaFrontLoaderUtil;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.net.loader.OdaNetModelLoaderListener;
import de.daldavik.infocable.geom.oda.model.net.loader.OdaNetViewLoaderUtil;
import de.daldavik.infocable.geom.oda.view.front.OdaSchachtView;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.infocable.geom.oda.view.net.picking.OdaReferencePicking;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.geom.util.text.OdaTextSymbolCollector;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.IfcaMainWindow;
import de.daldavik.infocable.modules.MainWindowTestSupport;
import de.daldavik.infocable.modules.patchassitent.util.J2DInstanceFinder;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The net views with their options and fence selection, the rack view and the manhole view on the
 * stand-in, from the program's start: the floor EG of building "Gebaeude T" with the cable-tray
 * nodes T1 and T2, the tray "Kanal T" between them and rack "Schrank T" on T1, which holds two
 * switches; rack "Schrank U" holds a third; the manhole "Schacht T" stands alone.
 */
class NetAndRackViewsTest
{
  /**
   * Seeds building 13 and floor 1301 with nodes 1311 at (1000,1000) and 1312 at (6000,1000), and
   * rack 13411 on 1311 holding switches 13412 and 13413. It also seeds rack 13415 with 13417, tray
   * 13471 between the two nodes, and manhole 13461, whose catalog object has the symbol
   * switch.dxf. The tests expect the views to show 1311 near (1,1) and 1312 near (6,1), and both
   * the text check and the fence rely on that.
   */
  private static final String[] SITE =
  {
    "insert into COMPFILE (CPF_ID, CPF_FNAME, CPF_GEB) values (13, 'GebT', 'Y')",
    "insert into PRO_CPF (CPF_ID, PRO_ID) values (13, 1)",
    "insert into CPF_UOR (CPF_ID, UOR) values (13, 1)",
    "insert into GEBAEUDE (GEB_ID, GEB_NAME, GEB_ALIAS, GEB_ETAGEN, GEB_KELLER) values (13, 'Gebaeude T', 'GT', '1', '0')",
    "insert into CPF_GEB (CPF_ID, GEB_ID) values (13, 13)",
    "insert into ETAGE (ETG_ID, GEB_ID, PLV_ID, ETG_ALIAS, ETG_ETAGE, ETG_NAME, ETG_Z) values (1301, 13, 1, 'EG', 0, 'Erdgeschoss', 0)",
    "insert into TRASSENKN (TKN_ID, PLV_ID, TKN_ART, TKN_NAME) values (1311, 1, 'N', 'T1'), (1312, 1, 'N', 'T2')",
    "insert into TKN_CPF (CPF_ID, ETG_ID, PLV_ID, TKN_ID, TKN_CPF_X, TKN_CPF_Y, TKN_CPF_Z) values (13, 1301, 1, 1311, 1000, 1000, 0), (13, 1301, 1, 1312, 6000, 1000, 0)",
    "insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (13405, 'Kanal', 'Kanal')",
    "insert into KT_ST (KT_ID, ST_ID) values (13405, 95)",
    "insert into TRASSEN (KT_ID, STY_ID, TR_TYP) values (13405, 0, 'K')",
    "insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (13411, 2401, 'Schrank T', 1, 1, 1), (13412, 2402, 'Switch T1', 1, 1, 1),"
      + " (13413, 2402, 'Switch T2', 1, 1, 1), (13415, 2401, 'Schrank U', 1, 1, 1), (13417, 2402, 'Switch U', 1, 1, 1), (13471, 13405, 'Kanal T', 1, 1, 1)",
    "insert into KTI_KTI (KTI_ID, PLV_ID, KTI_ID_CH) values (13411, 1, 13412), (13411, 1, 13413), (13415, 1, 13417)",
    "insert into KTI_EINBAU (KTI_ID, PLV_ID, KTI_ID_CH, KIE_DIFFBREI, KIE_DIFFHOE, KIE_WINKEL) values (13411, 1, 13412, 60, 1800, 0), (13411, 1, 13413, 60, 1600, 0), (13415, 1, 13417, 60, 1800, 0)",
    "insert into NETZKN (NKN_ID, KTI_ID, PLV_ID, TKN_ID, NKN_WINKEL) values (1301, 13411, 1, 1311, 0)",
    "insert into HTR (PLV_ID, HTR_FUELL, HTR_LEVEL, HTR_ZEILE, KTI_ID_HTR, KTI_ID_ROOT, TKN_ID_1, TKN_ID_2) values (1, 0, 0, -1, 13471, 13471, 1311, 1312)",
    "insert into HTR_TKN (PLV_ID, KTI_ID_HTR, TKN_ID_1, TKN_ID_2) values (1, 13471, 1311, 1312)",
    "insert into TRASSENABS (TRA_ID, KTI_ID, PLV_ID, TKN_ID_1, TKN_ID_2, TRA_LAE_M) values (1301, 13471, 1, 1311, 1312, 5)",
    "insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (13404, 'Schacht', 'Schacht')",
    "insert into KT_ST (KT_ID, ST_ID) values (13404, 150)",
    "insert into KT_SYMBOLS (ID, SYMBOL, TYP) values (13404, 'switch.dxf', '0')",
    "insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (13461, 13404, 'Schacht T', 1, 1, 1)"
  };

  /**
   * The net objects of the floor: the nodes, the rack and the tray.
   */
  private static final Set<Long> FLOOR = Set.of(1311L,1312L,13411L,13471L);

  /**
   * Opened once for every test; SITE is written to its database.
   */
  private static IfcaMainWindow window;

  /**
   * Read once after SITE is written; every net view in the tests is built for this floor.
   */
  private static Floor floor;

  @BeforeAll
  static void open() throws Exception
  {
    window = MainWindowTestSupport.open();
    // SITE must be written before the floor is read, or getFloor(1301) finds nothing.
    MainWindowTestSupport.execute(SITE);
    floor = InfraStructureMethods.getInstance(window.getIfcaDatabase()).getFloor(1301);
  }

  private static Set<Long> ids(Stream<NetObject> netObjects)
  {
    // Drops symbols for which getNetObject gives null, and any id outside FLOOR, so a result equal
    // to FLOOR means every floor object is present.
    return(netObjects.filter(Objects::nonNull).map(NetObject::getId).filter(FLOOR::contains).collect(Collectors.toSet()));
  }

  @AfterEach
  void closeAll() throws Exception
  {
    // Closes the support's windows first, then runs each internal frame's default close action on
    // the event thread.
    MainWindowTestSupport.closeWindows();
    SwingUtilities.invokeAndWait(() -> Arrays.stream(window.getDesktopPane().getAllFrames()).forEach(JInternalFrame::doDefaultCloseAction));
  }

  /**
   * A 3D net view of the floor without a frame, once its loader has put the floor's objects in it.
   */
  private static OdaNetView loadNetView() throws Exception
  {
    // Counted down by the loader's afterModelLoad; the 60 second cap turns a hung load into a
    // failed assertion instead of a blocked test.
    CountDownLatch loaded = new CountDownLatch(1);
    OdaNetView view = new OdaNetView();
    // The model, the listener and the load start together on the event thread, with the listener
    // added before the load so the end of the load cannot be missed.
    SwingUtilities.invokeAndWait(() ->
    {
      view.setSceneModel(OdaNetViewLoaderUtil.createOdaNetViewModel(floor));
      view.getUserModelLoader().addUserModelLoaderListener(new OdaNetModelLoaderListener()
      {
        @Override
        public void afterModelLoad(OdaNetViewRoot root, UserModelLoaderListenerSupport<OdaNetViewRoot> support)
        {
          loaded.countDown();
        }
      });
      OdaNetViewLoaderUtil.loadOdaNetModel(view,true,true);
    });
    assertTrue(loaded.await(60,TimeUnit.SECONDS));
    // the load fits the view on the event thread after its end, so points are taken after that fit
    await(() -> view.getUserModelLoader().isLoading() ? null : view);
    // This empty task is queued behind the fit and runs only after it, so the view's transform is
    // final when this returns.
    SwingUtilities.invokeAndWait(() -> {});
    return(view);
  }

  @Nested
  class NetViewLoader
  {
    @Test
    void theThreeDimensionalLoaderPutsTheFloorsObjectsInTheScene() throws Exception
    {
      OdaNetView view = loadNetView();
      OdaSceneRoot root = view.getSceneModel().getSceneRoot();
      // Every one of the four floor objects must have a symbol in the scene.
      assertEquals(FLOOR,ids(root.getOdaSceneSymbols().stream().map(SceneObjectWizard::getNetObject)));
      // Takes the first instance text whose net object is rack 13411. The rack stands on T1, which
      // the view shows near (1,1,0), so a distance below 1 rules out a text left at the origin.
      Point3d name = ((Translatable)OdaTextSymbolCollector.collectTextSymbols(root,t -> t.getInstance() instanceof InstanceTextDbObject
        && t.getTextNetObject().getId() == 13411).iterator().next()).getTranslation();
      assertTrue(name.distance(new Point3d(1,1,0)) < 1,"the rack's name lies at the rack on T1, not at the origin: " + name);
    }
  }

  @Nested
  class NetViewOptionsAndSelection
  {
    @Test
    void theRackNameShowsFromTheStartAndTheOptionPanelSwitchesItOffAndOn() throws Exception
    {
      // Overrides getDatabase with the window's database, so the 2D view loads the seeded data.
      J2DNetView view = new J2DNetView()
      {
        private static final long serialVersionUID = 1L;

        @Override
        public IfcaDatabase getDatabase()
        {
          return(window.getIfcaDatabase());
        }
      };
      // showFrame receives a supplier, so the root object is set when the frame asks for its view.
      SwingUtilities.invokeAndWait(() -> window.showFrame(IfcaFrameType.NET_VIEW_FRAME2D,"T",() ->
      {
        view.setRootObject(floor);
        return(view);
      }));
      // Waits until the rack's instance text exists and is visible, which shows the name is on
      // before any option is touched.
      TextSymbol name = await(() -> OdaTextSymbolCollector.collectTextSymbols(view.getSceneModel().getSceneRoot(),t -> t.getInstance() instanceof InstanceTextDbObject
        && t.getTextNetObject().getId() == 13411).stream().filter(TextSymbol::isVisible).findFirst().orElse(null));

      // Alt+V on the canvas opens the options panel; the test waits for the panel and for a tree
      // with rows before it looks up the check box.
      press(view.getCanvas(),InputEvent.ALT_DOWN_MASK,KeyEvent.VK_V);
      await(NetViewOptionsPanel.class);
      assertNotNull(find(JTree.class,tree -> tree.getRowCount() > 0));
      // The check box is matched by its exact text.
      JCheckBox instanceTexts = find(JCheckBox.class,box -> box.getText().equals("fed7c696-ca9b-4396-8513-7cf78412dc1f"));
      // The first click must hide the rack name and the second must show it again; each await
      // returns only after the visibility has flipped.
      SwingUtilities.invokeAndWait(instanceTexts::doClick);
      await(() -> name.isVisible() ? null : name);
      SwingUtilities.invokeAndWait(instanceTexts::doClick);
      await(() -> name.isVisible() ? name : null);
    }

    @Test
    void aDragSelectsTheRackAndItsNodeInsideTheFenceButNotTheTrayLeavingIt() throws Exception
    {
      OdaNetView view = new OdaNetView();
      SwingUtilities.invokeAndWait(() -> window.showFrame(IfcaFrameType.ODA_NET_VIEW_FRAME,"T",() ->
      {
        view.setSceneModel(OdaNetViewLoaderUtil.createOdaNetViewModel(floor));
        OdaNetViewLoaderUtil.loadOdaNetModel(view,true,true);
        return(view);
      }));
      // the load fits the view on the event thread after its end, so the fence is taken there after it
      await(() -> !view.getUserModelLoader().isLoading() && ids(view.getSceneModel().getSceneRoot().getOdaSceneSymbols().stream().map(SceneObjectWizard::getNetObject)).equals(FLOOR) ? view : null);

      SwingUtilities.invokeAndWait(() ->
      {
        // The fence runs from (-0.5,-0.5) to (3,3). Node 1311 and the rack near (1,1) lie inside
        // it, and node 1312 near (6,1) lies outside. The tray from (1,1) to (6,1) crosses the
        // fence edge.
        Point2D from = view.cnvWorldToView(new Point3d(-0.5,-0.5,0));
        Point2D to = view.cnvWorldToView(new Point3d(3,3,0));
        Component canvas = view.getCanvas();
        // The press goes at one corner and the release at the other, sent straight to the canvas
        // on the event thread with view coordinates taken after the fit.
        canvas.dispatchEvent(new MouseEvent(canvas,MouseEvent.MOUSE_PRESSED,0,InputEvent.BUTTON1_DOWN_MASK,(int)from.getX(),(int)from.getY(),1,false,MouseEvent.BUTTON1));
        canvas.dispatchEvent(new MouseEvent(canvas,MouseEvent.MOUSE_RELEASED,0,0,(int)to.getX(),(int)to.getY(),1,false,MouseEvent.BUTTON1));
      });
      // Only the node and the rack wholly inside the fence are selected; the tray, which leaves
      // it, is not.
      assertEquals(Set.of(1311L,13411L),ids(view.getSceneSelectionModel().getSelectedObjects().stream().map(SceneObjectWizard::getNetObject)));
    }

    /**
     * Two reference drawings inserted over each other, each with a line from (2,2) to (3,2).
     */
    @Test
    void aClickOnTwoReferencesNamesEachPickedEntityAfterTheReferenceItLiesIn() throws Exception
    {
      // The references are added to a drawing database that a loaded view already shows.
      OdaNetView view = loadNetView();
      OdDbDatabase db = view.getOdDbDatabase();
      Map<String,OdDbHandle> references = new HashMap<>();
      // The write lock and the memory transaction are both closed before picking starts.
      try(AutoCloseable lock = OdaLock.writeLock(db); OdaMemoryTransaction transaction = new OdaMemoryTransaction())
      {
        // The reference layer must exist before addReference assigns it to the block references.
        OdaLayerUtil.createLayerIdIfNeeded(db,OdaLayer.ReferenceLayer.name());
        for(String name : new String[] {"REFERENCE_ID_1","REFERENCE_ID_2"})
        {
          // Both blocks hold the same line, so one click on it hits both references at once.
          references.put(name,addReference(db,name));
        }
      }

      // Turns on key snap points that include references before the pick. Both settings are global
      // singletons and are reset in finally, so other tests run with snapping off.
      SnapPointTitledPane.getInstance().setSelected(KeySnapPoint.class);
      KeySnapOptions.getInstance().setIncludeReferences(true);
      try(AutoCloseable lock = OdaLock.writeLock(db))
      {
        // (2.5,2,0) is the middle of both lines.
        Point2D at = view.cnvWorldToView(new Point3d(2.5,2,0));
        // Each picked symbol names a block, and that block's reference handle must be among the
        // symbol's container handles. A symbol assigned to the wrong one of the two overlapping
        // references fails, with its block name as the message.
        List<SceneObject> picked = new OdaReferencePicking(view).getOdaSceneSymbols(view,new ArrayList<>(references.values()),(int)at.getX(),(int)at.getY());
        assertFalse(picked.isEmpty());
        for(SceneObject sceneObject : picked)
        {
          OdaReferenceSymbol symbol = (OdaReferenceSymbol)sceneObject;
          assertTrue(symbol.getOdGiPathNodeWrapper().getContainerHandles().contains(references.get(symbol.getBlockTablerecordName())),symbol.getBlockTablerecordName());
        }
      }
      finally
      {
        KeySnapOptions.getInstance().setIncludeReferences(false);
        SnapPointTitledPane.getInstance().setSelected(SnapOff.class);
      }
    }

    private OdDbHandle addReference(OdDbDatabase db, String name)
    {
      // Adds a named block holding one line from (2,2) to (3,2) to the block table. It then
      // appends a reference to that block, on the reference layer, to model space and returns the
      // reference's handle.
      OdDbBlockTableRecord block = OdDbBlockTableRecord.createObject();
      block.setName(name);
      OdDbBlockTable.cast(db.getBlockTableId().safeOpenObject(OpenMode.kForWrite)).add(block);
      OdDbLine line = OdDbLine.createObject();
      line.setDatabaseDefaults(db);
      line.setStartPoint(new OdGePoint3d(2,2,0));
      line.setEndPoint(new OdGePoint3d(3,2,0));
      block.appendOdDbEntity(line);
      OdDbBlockReference reference = OdDbBlockReference.createObject();
      reference.setDatabaseDefaults(db);
      reference.setBlockTableRecord(block.objectId());
      reference.setLayer(OdaLayer.ReferenceLayer.name());
      return(OdDbBlockTableRecord.cast(db.getModelSpaceId().safeOpenObject(OpenMode.kForWrite)).appendOdDbEntity(reference).getHandle());
    }
  }

  @Nested
  class RackView
  {
    @Test
    void aRackAddedWhileTheDevicesOfAnotherLoadLeavesThemAllInTheView() throws Exception
    {
      // Opens the 2D rack view through the menu entry with this exact text and takes the selected
      // view as a J2DRackView.
      click("e6ca9a9d-4675-441e-9a65-940d630f4c2c [2D]");
      J2DRackView view = (J2DRackView)getSelectedView();
      InstanceMethods instances = InstanceMethods.getInstance(window.getIfcaDatabase());
      Instance rackT = instances.getInstanceById(13411);
      Instance rackU = instances.getInstanceById(13415);
      // Makes sure the root is switched only once, the first time the installation loader reports
      // loading.
      AtomicBoolean added = new AtomicBoolean();
      view.getUserModelLoader().addUserModelLoaderListener(new UserModelLoaderListener2D()
      {
        @Override
        public void loading(J2DNode userModelData, AbstractLoader loader)
        {
          // When the device load of rack T starts, rack U is set as root while that load is still
          // running.
          if(loader.getIdentifier().equals("InstallationLoaderTask2D") && !added.getAndSet(true))
          {
            view.setRootObject(rackU);
          }
        }
      });
      // Rack T is set on the event thread only after the listener is in place, so its first load
      // triggers the switch.
      SwingUtilities.invokeAndWait(() -> view.setRootObject(rackT));

      // Waits until both racks have a node in the view and each of the three switches is found
      // under its own rack's node. The devices are looked up with new Instance objects built from
      // the id alone.
      await(() -> Stream.of(new Instance[] {rackT,new Instance(13412,"",null)},new Instance[] {rackT,new Instance(13413,"",null)},
          new Instance[] {rackU,new Instance(13417,"",null)})
        .allMatch(device -> Objects.nonNull(view.getRackNode(device[0]))
          && Objects.nonNull(J2DInstanceFinder.findJ2DInstance((J2DGroup)view.getRackNode(device[0]),device[1]))) ? view : null);
    }
  }

  @Nested
  class ManholeView
  {
    @Test
    void aPickNearTheEdgeOfTheManholesSymbolFindsThePointOnTheEdge() throws Exception
    {
      IfcaDatabase db = window.getIfcaDatabase();
      // Manhole 13461 from SITE, whose catalog object has a symbol, so the view draws a block
      // reference for it.
      Instance manhole = InstanceMethods.getInstance(db).getInstanceById(13461);
      OdaSchachtView view = new OdaSchachtView();
      SwingUtilities.invokeAndWait(() ->
      {
        window.showFrame(IfcaFrameType.ODA_SCHACHT_FRAME,"S",() -> view);
        // The front model is built over a new drawing database from the manhole factory, with the
        // manhole as its only instance.
        view.setSceneModel(new OdaFrontModel(SceneType.Schacht,OdaManholeViewOdDbDatabaseFactory.getFactory(db,OdaManholeViewOdDbDatabaseFactory.class)
          .createOdDbDatabase(),db,new Instance[] {manhole}));
        OdaFrontLoaderUtil.loadOdaFrontViewModel(view,true,true);
      });
      // Waits for the scene symbol whose instance is the manhole.
      OdaSceneSymbol<?> symbol = await(() -> view.getSceneModel().getSceneRoot().getOdaSceneSymbols().stream()
        .filter(s -> s.getInstance() instanceof Instance && ((Instance)s.getInstance()).getId() == 13461).findFirst().orElse(null));

      List<PickedSceneObject> picked = new ArrayList<>();
      SwingUtilities.invokeAndWait(() ->
      {
        // The click lies at the vertical middle of the symbol's extents and a quarter of the pick
        // tolerance right of its left edge. That puts it within the tolerance but off the edge.
        OdGeExtents3d extents = new OdGeExtents3d();
        symbol.getOdDbBlockReference(OpenMode.kForRead).get().getGeomExtents(extents);
        double x = extents.minPoint().getX();
        double y = (extents.minPoint().getY() + extents.maxPoint().getY()) / 2;
        Point3d click = new Point3d(x + SceneViewConstants.getWorldPickTolerance(view) / 4,y,extents.minPoint().getZ());
        // Hits on other scene objects are dropped, leaving only those on the manhole symbol.
        picked.addAll(OdaPickAtPoint.pickAtPoint(view,null,click));
        picked.removeIf(p -> p.getSceneObject() != symbol);
      });
      // Exactly one hit must remain. Its geometry point keeps the click's y and lies to the left
      // of the click, on the symbol's edge.
      assertEquals(1,picked.size());
      assertEquals(picked.get(0).getWorldPoint3d().getY(),picked.get(0).getGeometryIntersectionPoint3d().getY(),1e-9);
      assertTrue(picked.get(0).getGeometryIntersectionPoint3d().getX() < picked.get(0).getWorldPoint3d().getX(),
        "the point on the symbol lies on its left edge, left of the click: " + picked.get(0).getGeometryIntersectionPoint3d());
    }
  }
}
