/*
 * Drives the main window through its ribbon entries, view keys and popup menus, and checks that
 * each one opens the view, dialog, frame or file it leads to. One window is opened before all
 * tests and shared by every nested group, and after each test the helper windows and internal
 * frames are closed so the next test starts on an empty desktop. Each test clicks entries by id or
 * label through MainWindowTestSupport, waits with await until the awaited component or value
 * exists, and makes Swing changes inside invokeAndWait so they run on the event thread. Exports go
 * to temporary files, which the tests delete again.
 */
package de.daldavik.infocable.modules;

import static de.daldavik.infocable.modules.MainWindowTestSupport.await;
import static de.daldavik.infocable.modules.MainWindowTestSupport.click;
import static de.daldavik.infocable.modules.MainWindowTestSupport.find;
import static de.daldavik.infocable.modules.MainWindowTestSupport.getSelectedView;
import static de.daldavik.infocable.modules.MainWindowTestSupport.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbRasterImage;
import com.opendesign.td.OdDbRasterImageDef;
import com.opendesign.td.OpenMode;
import com.sun.net.httpserver.HttpServer;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.core.app.Application;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.geom.app.options.ui.manhole.ManholeViewOptionsPanel;
import de.daldavik.infocable.geom.app.options.ui.net.NetViewOptionsPanel;
import de.daldavik.infocable.geom.app.options.ui.net.reference.DXFReferencesOptionsTitledPane;
import de.daldavik.infocable.geom.app.view.ui.frame.IfcaFrameType;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.geom.j2d.view.symbol.SymbolView;
import de.daldavik.infocable.geom.oda.model.factories.net.osm.OdaTileFactory;
import de.daldavik.infocable.geom.oda.view.front.OdaRackView;
import de.daldavik.infocable.geom.oda.view.front.OdaSchachtView;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponent;
import de.daldavik.infocable.modules.patchassitent.util.J2DInstanceFinder;
import de.daldavik.infocable.modules.schema.serverschema.J2DServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;
import de.daldavik.infocable.modules.signalpath.schema.SignalPathWindow;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view.PPVLayoutView;
import de.daldavik.infocable.modules.symbol.JOdaSymbolView;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdDbEntityIterable;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import tileserver.StandInTileServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The start and the views task of the main window on the database stand-in: each entry opens what
 * it offers, from the ribbon, a key of the view or its popup menu.
 */
class ViewRibbonTaskTest
{
  /**
   * Set once in open() and never replaced; the desktop is emptied after each test, but any other
   * state of the window carries over into the tests that follow.
   */
  private static IfcaMainWindow window;

  /**
   * The logon and window registration done here are what the Start group checks; every other test
   * relies on them.
   */
  @BeforeAll
  static void open() throws Exception
  {
    window = MainWindowTestSupport.open();
  }

  /**
   * Helper windows are closed first, then each internal frame runs its default close action on the
   * event thread, so getSelectedView in the next test can only find the view that test opens.
   */
  @AfterEach
  void closeAll() throws Exception
  {
    MainWindowTestSupport.closeWindows();
    SwingUtilities.invokeAndWait(() -> Arrays.stream(window.getDesktopPane().getAllFrames()).forEach(JInternalFrame::doDefaultCloseAction));
  }

  /**
   * Any failure, such as no text on the clipboard, gives null, which await treats as "not yet" and
   * keeps polling until the copied text is there.
   */
  private static String clipboardText()
  {
    try
    {
      return((String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }
    catch(Exception e)
    {
      return(null);
    }
  }

  @Nested
  class Start
  {
    @Test
    void logonChoosesProjectAndPlanningAndRegistersTheMainWindow()
    {
      assertEquals("Projekt",window.getIfcaDatabase().getProject().getName());
      assertNotNull(window.getIfcaDatabase().getPlanning());
      // Application hands these out as Optionals; orElse(null) turns an empty one into a failed
      // assertSame rather than an exception.
      assertSame(window,Application.getInstance().getMainFrame().orElse(null));
      assertSame(window.getDesktopPane(),Application.getInstance().getDesktopPane().orElse(null));
      assertSame(window.getStatusbar(),Application.getInstance().getStatusBar().orElse(null));
      // The ribbon must contain the task with this id.
      assertNotNull(window.getRibbon().getTask("3dba0e2a-35b4-414a-9563-498c4110675f"));
    }
  }

  @Nested
  class NetViews
  {
    @Test
    void threeDimensionalNetViewOffersInspectorOptionsWithReferencesAndExport() throws Exception
    {
      // The view opened by the entry becomes the selected one, which getSelectedView returns.
      click("[3D]");
      OdaNetView view = (OdaNetView)getSelectedView();
      assertEquals("Areal",view.getTitle());

      // Alt+F9 on the canvas must open a dialog, matched by its simple class name because the test
      // does not import its type; await polls until a showing window of that name exists.
      press(view.getCanvas(),InputEvent.ALT_DOWN_MASK,KeyEvent.VK_F9);
      await(() -> find(Window.class,w -> w.isShowing() && w.getClass().getSimpleName().equals("OdDbDatabaseInfoDialog")));

      // Alt+V must open the options with both the net view panel and its DXF references pane.
      press(view.getCanvas(),InputEvent.ALT_DOWN_MASK,KeyEvent.VK_V);
      await(NetViewOptionsPanel.class);
      await(DXFReferencesOptionsTitledPane.class);

      File file = Files.createTempFile("net",".dxf").toFile();
      // The temp file is created only to get a unique path and deleted again, so the export writes
      // a new file and no overwrite question comes up.
      file.delete();
      // The popup is shown on the event thread at (5,5) with an empty array of picked objects.
      SwingUtilities.invokeAndWait(() -> view.getPopupSupport().showPopup(view.getCanvas(),new Point(5,5),new Object[0]));
      // Clicks a popup entry and then its sub-entry by id; the file chooser they lead to is
      // awaited next.
      click("9a0d1311-97c7-4d83-9471-74b1ebe04bf9","ce0e6270-d56b-4e9d-b428-bc12357d9c61");
      JFileChooser chooser = await(JFileChooser.class);
      // Selecting and approving in one event-thread task closes the chooser as if the user had
      // confirmed the file.
      SwingUtilities.invokeAndWait(() ->
      {
        chooser.setSelectedFile(file);
        chooser.approveSelection();
      });
      // The file may be written after approval returns, so the test waits until it has content;
      // delete() returning true checks that it exists and removes it.
      assertTrue(await(() -> file.length() > 0 ? file : null).delete());

      // A further entry must open a second chooser, which is cancelled so no dialog is left for
      // the next test.
      click("3ad0d10a-8ebe-49be-8955-afeabe01b361");
      JFileChooser svgChooser = await(JFileChooser.class);
      SwingUtilities.invokeAndWait(svgChooser::cancelSelection);
    }

    @Test
    void closingTheOverwriteQuestionOfTheExportKeepsTheExistingFile() throws Exception
    {
      click("[3D]");
      OdaNetView view = (OdaNetView)getSelectedView();
      File file = Files.createTempFile("net",".dxf").toFile();
      // Existing content "keep" makes the export ask before overwriting.
      Files.writeString(file.toPath(),"keep");
      SwingUtilities.invokeAndWait(() -> view.getPopupSupport().showPopup(view.getCanvas(),new Point(5,5),new Object[0]));
      click("9a0d1311-97c7-4d83-9471-74b1ebe04bf9","ce0e6270-d56b-4e9d-b428-bc12357d9c61");
      JFileChooser chooser = await(JFileChooser.class);
      // invokeLater, not invokeAndWait: approving shows a modal question inside the event-thread
      // task, so waiting for that task would block the test thread until the question is answered,
      // which only the test thread does.
      SwingUtilities.invokeLater(() ->
      {
        chooser.setSelectedFile(file);
        chooser.approveSelection();
      });
      // The question's JOptionPane is awaited and its window gets a WINDOW_CLOSING event, as from
      // its close button, which is neither a yes nor a no.
      Window question = SwingUtilities.getWindowAncestor(await(JOptionPane.class));
      SwingUtilities.invokeAndWait(() -> question.dispatchEvent(new WindowEvent(question,WindowEvent.WINDOW_CLOSING)));
      // Waits until no file chooser is showing; await needs a non-null value, so the chooser is
      // returned only as a marker.
      await(() -> find(JFileChooser.class,c -> c.isShowing()) == null ? chooser : null);
      // The fixed wait gives a write that could still follow the closed dialogs time to happen
      // before the content is read.
      Thread.sleep(2000);
      // "keep" still being there shows that closing the question did not overwrite the file.
      assertEquals("keep",Files.readString(file.toPath()));
      assertTrue(file.delete());
    }

    @Test
    void theExportAsksBeforeOverwritingTheFileThatANameWithoutExtensionNames() throws Exception
    {
      click("[3D]");
      OdaNetView view = (OdaNetView)getSelectedView();
      File file = Files.createTempFile("net",".dxf").toFile();
      Files.writeString(file.toPath(),"keep");
      SwingUtilities.invokeAndWait(() -> view.getPopupSupport().showPopup(view.getCanvas(),new Point(5,5),new Object[0]));
      click("9a0d1311-97c7-4d83-9471-74b1ebe04bf9","ce0e6270-d56b-4e9d-b428-bc12357d9c61");
      JFileChooser chooser = await(JFileChooser.class);
      SwingUtilities.invokeLater(() ->
      {
        // The chosen name is the temp file's name without ".dxf", for example "net123.dxf" becomes
        // "net123"; the question is still awaited, so the export must check the existing file with
        // the extension added.
        chooser.setSelectedFile(new File(file.getParent(),file.getName().replace(".dxf","")));
        chooser.approveSelection();
      });
      Window question = SwingUtilities.getWindowAncestor(await(JOptionPane.class));
      SwingUtilities.invokeAndWait(() -> question.dispatchEvent(new WindowEvent(question,WindowEvent.WINDOW_CLOSING)));
      await(() -> find(JFileChooser.class,c -> c.isShowing()) == null ? chooser : null);
      assertEquals("keep",Files.readString(file.toPath()));
      assertTrue(file.delete());
    }

    @Test
    void popupMenuOfAPickedObjectCopiesItsName() throws Exception
    {
      click("[3D]");
      OdaNetView view = (OdaNetView)getSelectedView();
      // One picked Instance, id 7 and name "Schrank 1", is passed to the popup; its name is what
      // the entry copies.
      SwingUtilities.invokeAndWait(() -> view.getPopupSupport().showPopup(view.getCanvas(),new Point(5,5),new Object[] {new Instance(7,"Schrank 1",null)}));
      click("74754974-0792-4e6a-84f5-aeae5f2cf571");
      // The clipboard can be filled after the click returns, so await polls clipboardText until it
      // is not null.
      assertEquals("Schrank 1",await(() -> clipboardText()));
    }

    @Test
    void twoDimensionalNetViewShowsTheLocality() throws Exception
    {
      click("[2D]");
      J2DNetView view = (J2DNetView)getSelectedView();
      // The 2D view shows the same area "Areal" that titles the 3D view.
      assertEquals("Areal",view.getArea().getName());
    }
  }

  @Nested
  class RacksAndSymbols
  {
    @Test
    void rackViewsOpen() throws Exception
    {
      // The same id with the suffix "[2D]" or "[3D]" picks the variant of the entry; each must
      // open its own view class.
      click("e6ca9a9d-4675-441e-9a65-940d630f4c2c [2D]");
      assertTrue(getSelectedView() instanceof J2DRackView);
      click("e6ca9a9d-4675-441e-9a65-940d630f4c2c [3D]");
      assertTrue(getSelectedView() instanceof OdaRackView);
    }

    @Test
    void manholeViewOffersItsOptions() throws Exception
    {
      click("51fb1d26-01c1-410d-8a06-b4271c010de3");
      OdaSchachtView view = (OdaSchachtView)getSelectedView();
      // The manhole view answers Alt+V like the net view, but with its own options panel.
      press(view.getCanvas(),InputEvent.ALT_DOWN_MASK,KeyEvent.VK_V);
      await(ManholeViewOptionsPanel.class);
    }

    @Test
    void symbolViewerShowsBothViews() throws Exception
    {
      click("9c67aa46-b9e3-4ffc-b7b7-b5e73d35fd09");
      // One entry must open both symbol views; each is awaited on its own.
      await(JOdaSymbolView.class);
      await(SymbolView.class);
    }
  }

  @Nested
  class SignalPaths
  {
    @Test
    void signalPathSchemaOpensInItsWindow() throws Exception
    {
      click("4cb8d36a-dc29-49a7-9b40-2cbe739aba11");
      // This schema opens in a separate window, not an internal frame, so it is looked for among
      // the showing windows.
      await(() -> find(SignalPathWindow.class,Window::isShowing));
    }

    @Test
    void signalPathListShowsTheSignalPathsOfTheSelection() throws Exception
    {
      click("f470bbc8-77f7-4606-9394-a9a633d6e993");
      // No selection is made first, so the list must show zero signal paths.
      assertEquals(0,await(JList.class).getModel().getSize());
    }

    @Test
    void ppvSchemaOpensInTheDesktop() throws Exception
    {
      click("e7b4a171-f853-46fc-af87-da3f02bca90a");
      // Unlike the signal path schema, this one opens inside the desktop and becomes the selected
      // view.
      assertTrue(getSelectedView() instanceof PPVLayoutView);
    }
  }

  @Nested
  class PatchAssistent
  {
    @Test
    void workOrderSchemeOfTheSelectedComponentShowsItsPatchesAndExportsTheFourFormats() throws Exception
    {
      click("e6ca9a9d-4675-441e-9a65-940d630f4c2c [2D]");
      J2DRackView rackView = (J2DRackView)getSelectedView();
      // Instance 2411 is read from the database and set as the rack view's root; its component
      // 2412 can only be found once the rack node is built.
      Instance rack = InstanceMethods.getInstance(window.getIfcaDatabase()).getInstanceById(2411);
      SwingUtilities.invokeAndWait(() -> rackView.setRootObject(rack));
      // The rack node can appear after setRootObject returns, so await polls until it exists and
      // holds the J2DInstance matching a new Instance with id 2412 and an empty name.
      J2DInstance component = await(() -> Optional.ofNullable(rackView.getRackNode(rack))
        .map(node -> J2DInstanceFinder.findJ2DInstance((J2DGroup)node,new Instance(2412,"",null))).orElse(null));
      // The component is selected on the event thread so the next entry works on it.
      SwingUtilities.invokeAndWait(() -> rackView.getSceneSelectionModel().addToSelectedObjects(new SceneObject[] {component},false));

      click("94f21d0c-6379-447b-b890-57f33ff6aa97");
      // The scheme opens in a PATCH_ASSISTENT_FRAME_2D frame; its first content component is the
      // J2DView, awaited until such a frame exists.
      J2DView view = (J2DView)await(() -> Arrays.stream(window.getDesktopPane().getFrames(IfcaFrameType.PATCH_ASSISTENT_FRAME_2D))
        .findFirst().map(frame -> frame.getContentPane().getComponent(0)).orElse(null));
      // The scheme is the first J2DPatchAssistentComponent among the scene root's children;
      // orElseThrow fails the test if there is none.
      J2DPatchAssistentComponent scheme = (J2DPatchAssistentComponent)Arrays.stream(view.getSceneModel().getSceneRoot().getSceneGraphChildren())
        .filter(J2DPatchAssistentComponent.class::isInstance).findFirst().orElseThrow();
      assertEquals("Schrank 1",scheme.getWorkStepsHolder().getMainWorkStep().getRackName());
      // Each patch step becomes "port>counterpart patchcable"; the set must hold both directions
      // over "Patch 1", P1>P2 and P2>P1, in any order.
      assertEquals(Set.of("P1>P2 Patch 1","P2>P1 Patch 1"),scheme.getWorkStepsHolder().getPatchWorkSteps().stream()
        .map(step -> step.getPortName() + ">" + step.getCounterPartPortName() + " " + step.getPatchcableName()).collect(Collectors.toSet()));

      // Exports the scheme once per format, each to a temp file with that extension.
      for(String format : List.of("svg","png","jpeg","tiff"))
      {
        File file = Files.createTempFile("scheme","." + format).toFile();
        click("b3e8a0d7-5c14-4f6e-8a92-7d0c1e4f6b35");
        JFileChooser chooser = await(JFileChooser.class);
        SwingUtilities.invokeAndWait(() ->
        {
          // The filter whose description equals the format name is chosen; if none matches, the
          // chooser keeps its current filter.
          Arrays.stream(chooser.getChoosableFileFilters()).filter(filter -> filter.getDescription().equals(format)).forEach(chooser::setFileFilter);
          chooser.setSelectedFile(file);
          chooser.approveSelection();
        });
        // The temp file starts empty, so a positive length shows the export wrote it; delete()
        // then checks and removes it.
        assertTrue(await(() -> file.length() > 0 ? file : null).delete());
      }
    }
  }

  @Nested
  class ServerSchema
  {
    @Test
    void serverSchemaOfTheSelectedRacksOpensInItsFrame() throws Exception
    {
      click("6d1f3c52-4a8e-4b7f-9c21-0e5a7b3d9f14");
      assertTrue(getSelectedView() instanceof J2DView);
      // Exactly one frame of this type must exist, and its view must be the selected one.
      assertEquals(1,window.getDesktopPane().getFrames(IfcaFrameType.SERVER_SCHEMA_FRAME_2D).length);
    }

    /**
     * A second rack with a switch whose ports P1 and P2, patched with each other, are mounted 50
     * and 100 mm from its corner, in the millimetres the rack view reads.
     */
    private final String[] rackInMillimetres =
    {
      "insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (17402, 'Switch', 'Switch')",
      "insert into KT_ST (KT_ID, ST_ID) values (17402, 4)",
      "insert into KT_SYMBOLS (ID, SYMBOL, TYP) values (17402, 'switch.dxf', '0')",
      "insert into PORT (PO_ID, KT_ID, PO_NAME, PO_EINBAU, PO_LAGE, PO_MAXBELEGT, PO_EPORT) values (17421, 17402, 'P1', 'j', 'v', 1, 'p'),"
        + " (17422, 17402, 'P2', 'j', 'v', 1, 'p')",
      "insert into PO_PT (PO_ID, PT_ID) values (17421, 2401), (17422, 2401)",
      "insert into PORTEINBAU (PO_ID, PT_ID, PE_DIFFBREI, PE_DIFFHOE, PE_WINKEL) values (17421, 2401, 50, 20, 0), (17422, 2401, 100, 20, 0)",
      "insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (17411, 2401, 'Schrank 2', 1, 1, 1), (17412, 17402, 'Switch 2', 1, 1, 1),"
        + " (17414, 2403, 'Patch 2', 1, 1, 1)",
      "insert into KTI_KTI (KTI_ID, PLV_ID, KTI_ID_CH) values (17411, 1, 17412)",
      "insert into KTI_EINBAU (KTI_ID, PLV_ID, KTI_ID_CH, KIE_DIFFBREI, KIE_DIFFHOE, KIE_WINKEL) values (17411, 1, 17412, 60, 1800, 0)",
      "insert into POI (POI_ID, KTI_ID, PLV_ID, PO_ID, POI_NAME, POI_BELEGT, POI_EINBAU, POI_LAGE, POI_MAXBELEGT) values"
        + " (17431, 17412, 1, 17421, 'P1', 'j', 'j', 'v', 1), (17432, 17412, 1, 17422, 'P2', 'j', 'j', 'v', 1)",
      "insert into PPV (PPV_ID, PLV_ID, POI_ID_1, POI_ID_2, PPV_NAME, PPV_TYP) values (17451, 1, 17431, 17432, 'PPV 2', 'P')",
      "insert into PPV_KTI (KTI_ID, PLV_ID, PPV_ID, POI_ID_1, POI_ID_2) values (17414, 1, 17451, 17431, 17432)"
    };

    @Test
    void schemaOfTheSelectedRacksShowsTheOccupiedPortsOfTheirComponentsApartWithTheirLinesAndLabels() throws Exception
    {
      // The second rack's rows are inserted before the rack view opens so racks 17411 and switch
      // 17412 can be read.
      MainWindowTestSupport.execute(rackInMillimetres);
      click("e6ca9a9d-4675-441e-9a65-940d630f4c2c [2D]");
      J2DRackView rackView = (J2DRackView)getSelectedView();
      List<J2DInstance> rackNodes = new ArrayList<>();
      // Each rack, 2411 and then the inserted 17411, is set as root in turn, and the test waits
      // for the J2DInstance of that rack itself and keeps it.
      for(long id : new long[] {2411,17411})
      {
        Instance rack = InstanceMethods.getInstance(window.getIfcaDatabase()).getInstanceById(id);
        SwingUtilities.invokeAndWait(() -> rackView.setRootObject(rack));
        rackNodes.add(await(() -> Optional.ofNullable(rackView.getRackNode(rack))
          .map(node -> J2DInstanceFinder.findJ2DInstance((J2DGroup)node,rack)).orElse(null)));
      }
      // Both rack nodes are selected together so the schema covers both racks.
      SwingUtilities.invokeAndWait(() -> rackView.getSceneSelectionModel().addToSelectedObjects(rackNodes.toArray(new SceneObject[0]),false));

      click("6d1f3c52-4a8e-4b7f-9c21-0e5a7b3d9f14");
      // As with the patch scheme, the view is the first content component of the first frame of
      // the awaited type.
      J2DView view = (J2DView)await(() -> Arrays.stream(window.getDesktopPane().getFrames(IfcaFrameType.SERVER_SCHEMA_FRAME_2D))
        .findFirst().map(frame -> frame.getContentPane().getComponent(0)).orElse(null));
      // The scheme components are the grandchildren of the scene root: each child of the root is
      // flattened into its children, each cast to J2DServerSchemeComponent.
      List<J2DServerSchemeComponent<?>> views = Arrays.stream(view.getSceneModel().getSceneRoot().getSceneGraphChildren())
        .flatMap(v -> Arrays.stream(v.getSceneGraphChildren())).map(c -> (J2DServerSchemeComponent<?>)c).collect(Collectors.toList());
      // One component per rack must appear: 2412 in rack 2411 and switch 17412 in rack 17411.
      assertEquals(Set.of(2412L,17412L),views.stream().map(c -> c.getJ2dInstance().getInstance().getId()).collect(Collectors.toSet()));

      // the ports of the switch mounted 50 mm apart stand 50 mm apart in one view, each with its line and its labels
      ServerSchemeComponent<?> scheme = views.stream().filter(c -> c.getJ2dInstance().getInstance().getId() == 17412L).findFirst().orElseThrow()
        .getSchemeComponent();
      // Sorting by name puts P1 at index 0 and P2 at index 1.
      List<J2DServerPortNode> ports = scheme.getOccupiedPortNodesForThisComponent().stream().map(J2DServerPortNode.class::cast)
        .sorted(Comparator.comparing(port -> port.getPortInstance().getName())).collect(Collectors.toList());
      assertEquals(List.of("P1","P2"),ports.stream().map(port -> port.getPortInstance().getName()).collect(Collectors.toList()));
      // The ports are mounted 50 and 100 mm across, so their x positions differ by 100 - 50 = 50,
      // within 1e-6.
      assertEquals(50,ports.get(1).getBounds2D(false).getX() - ports.get(0).getBounds2D(false).getX(),1e-6);
      // P1 stands 50 to the right of the component's translation point, its own 50 mm mount
      // offset.
      assertEquals(ports.get(0).getLocation().getX(),scheme.getJ2dInstanceTranslationPoint().getX() + 50,1e-6);
      // Each port line group holds exactly one child, and there are two groups, one per occupied
      // port.
      assertTrue(Arrays.stream(scheme.getPortLines().getSceneGraphChildren()).allMatch(line -> line.getSceneGraphChildren().length == 1));
      assertEquals(2,scheme.getPortLines().countChildren());
      assertEquals(2,scheme.getTextAreaLabels().size());
      for(J2DServerPortNode port : ports)
      {
        J2DTextGroup labels = port.getTextArea().getInstanceLabels();
        // Each port's labels, trimmed and in order, must be "NONE", "PortId " plus the port
        // instance's id, and "A. BACK".
        assertEquals(List.of("NONE","PortId " + port.getPortInstance().getId(),"A. BACK"),labels.getInstanceLabels().stream()
          .map(label -> label.getTextShape().getText().trim()).collect(Collectors.toList()));
        // The label group must lie wholly inside the port's text area.
        assertTrue(port.getTextArea().getBounds2D(false).contains(labels.getBounds2D(false)));
      }
    }
  }

  @Nested
  class Drawings
  {
    @Test
    void dgnConversionAsksForTheDrawing() throws Exception
    {
      click("6ff7754a-684b-4c6f-a1d2-f6947eaf3432");
      // An empty invokeAndWait returns only after the event-thread tasks queued by the click have
      // run.
      SwingUtilities.invokeAndWait(() -> {});
      JFileChooser chooser = await(JFileChooser.class);
      // Cancelling closes the chooser so no dialog is left for the next test.
      SwingUtilities.invokeAndWait(chooser::cancelSelection);
    }
  }

  @Nested
  class MapTiles
  {
    @Test
    void tilesOfTheTileServerLieUnderTheNetViewUntilTakenOut() throws Exception
    {
      // The tile server must run before the entry is clicked; finally stops it even when an
      // assertion fails.
      HttpServer server = StandInTileServer.start();

      try
      {
        click("[3D]");
        // The tiles are placed in the OdDbDatabase of the 3D net view.
        OdDbDatabase db = ((OdaNetView)getSelectedView()).getOdDbDatabase();
        click("3cb0b9f1-bc43-4a72-acb6-0d74b2c56e35");
        // The tiles are added after the click returns, so await polls until the factory has a
        // block table record name for this database.
        String name = await(() -> OdaTileFactory.getInstance().getBlockTableRecordName(db));
        OdDbBlockTableRecord tiles = OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(db,name,OpenMode.kForRead);
        assertTrue(name.endsWith("@Mapnik"));
        // A referenced block shows the tiles are placed in the drawing, not only defined.
        assertFalse(OdDbBlockTableRecordUtil.isUnReferenced(tiles));
        int images = 0;

        // Each entity of the block is cast to a raster image and its image definition opened;
        // every tile must be 256 pixels wide, and images counts them.
        for(OdDbEntity entity : OdDbEntityIterable.getIterable(tiles,OpenMode.kForRead))
        {
          OdDbRasterImageDef imageDef = (OdDbRasterImageDef)OdDbRasterImage.cast(entity).imageDefId().safeOpenObject();
          assertEquals(256,imageDef.image().pixelWidth());
          images++;
        }

        // At least one tile must have been loaded.
        assertTrue(images > 0);
        click("890162cf-ac66-4276-adc5-cb5328f56982");
        // After the second entry the factory has no block name for the database, and the block
        // opened earlier is no longer referenced.
        assertNull(OdaTileFactory.getInstance().getBlockTableRecordName(db));
        assertTrue(OdDbBlockTableRecordUtil.isUnReferenced(tiles));
      }
      finally
      {
        // stop(0) shuts the server down without waiting for open exchanges.
        server.stop(0);
      }
    }
  }
}
