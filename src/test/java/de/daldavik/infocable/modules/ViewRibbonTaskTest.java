package de.daldavik.infocable.modules;

import static de.daldavik.infocable.modules.MainWindowTestSupport.await;
import static de.daldavik.infocable.modules.MainWindowTestSupport.click;
import static de.daldavik.infocable.modules.MainWindowTestSupport.find;
import static de.daldavik.infocable.modules.MainWindowTestSupport.getSelectedView;
import static de.daldavik.infocable.modules.MainWindowTestSupport.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.core.app.Application;
import de.daldavik.infocable.geom.app.options.ui.manhole.ManholeViewOptionsPanel;
import de.daldavik.infocable.geom.app.options.ui.net.NetViewOptionsPanel;
import de.daldavik.infocable.geom.app.options.ui.net.reference.DXFReferencesOptionsTitledPane;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.geom.j2d.view.symbol.SymbolView;
import de.daldavik.infocable.geom.oda.view.front.OdaRackView;
import de.daldavik.infocable.geom.oda.view.front.OdaSchachtView;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.signalpath.schema.SignalPathWindow;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view.PPVLayoutView;
import de.daldavik.infocable.modules.symbol.JOdaSymbolView;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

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
  private static IfcaMainWindow window;

  @BeforeAll
  static void open() throws Exception
  {
    window = MainWindowTestSupport.open();
  }

  @AfterEach
  void closeAll() throws Exception
  {
    MainWindowTestSupport.closeWindows();
    SwingUtilities.invokeAndWait(() -> Arrays.stream(window.getDesktopPane().getAllFrames()).forEach(JInternalFrame::doDefaultCloseAction));
  }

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
      assertSame(window,Application.getInstance().getMainFrame().orElse(null));
      assertSame(window.getDesktopPane(),Application.getInstance().getDesktopPane().orElse(null));
      assertSame(window.getStatusbar(),Application.getInstance().getStatusBar().orElse(null));
      assertNotNull(window.getRibbon().getTask("3dba0e2a-35b4-414a-9563-498c4110675f"));
    }
  }

  @Nested
  class NetViews
  {
    @Test
    void threeDimensionalNetViewOffersInspectorOptionsWithReferencesAndExport() throws Exception
    {
      click("[3D]");
      OdaNetView view = (OdaNetView)getSelectedView();
      assertEquals("Areal",view.getTitle());

      press(view.getCanvas(),InputEvent.ALT_DOWN_MASK,KeyEvent.VK_F9);
      await(() -> find(Window.class,w -> w.isShowing() && w.getClass().getSimpleName().equals("OdDbDatabaseInfoDialog")));

      press(view.getCanvas(),InputEvent.ALT_DOWN_MASK,KeyEvent.VK_V);
      await(NetViewOptionsPanel.class);
      await(DXFReferencesOptionsTitledPane.class);

      File file = Files.createTempFile("net",".dxf").toFile();
      file.delete();
      SwingUtilities.invokeAndWait(() -> view.getPopupSupport().showPopup(view.getCanvas(),new Point(5,5),new Object[0]));
      click("9a0d1311-97c7-4d83-9471-74b1ebe04bf9","ce0e6270-d56b-4e9d-b428-bc12357d9c61");
      JFileChooser chooser = await(JFileChooser.class);
      SwingUtilities.invokeAndWait(() ->
      {
        chooser.setSelectedFile(file);
        chooser.approveSelection();
      });
      assertTrue(await(() -> file.length() > 0 ? file : null).delete());

      click("3ad0d10a-8ebe-49be-8955-afeabe01b361");
      JFileChooser svgChooser = await(JFileChooser.class);
      SwingUtilities.invokeAndWait(svgChooser::cancelSelection);
    }

    @Test
    void popupMenuOfAPickedObjectCopiesItsName() throws Exception
    {
      click("[3D]");
      OdaNetView view = (OdaNetView)getSelectedView();
      SwingUtilities.invokeAndWait(() -> view.getPopupSupport().showPopup(view.getCanvas(),new Point(5,5),new Object[] {new Instance(7,"Schrank 1",null)}));
      click("74754974-0792-4e6a-84f5-aeae5f2cf571");
      assertEquals("Schrank 1",await(() -> clipboardText()));
    }

    @Test
    void twoDimensionalNetViewShowsTheLocality() throws Exception
    {
      click("[2D]");
      J2DNetView view = (J2DNetView)getSelectedView();
      assertEquals("Areal",view.getArea().getName());
    }
  }

  @Nested
  class RacksAndSymbols
  {
    @Test
    void rackViewsOpen() throws Exception
    {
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
      press(view.getCanvas(),InputEvent.ALT_DOWN_MASK,KeyEvent.VK_V);
      await(ManholeViewOptionsPanel.class);
    }

    @Test
    void symbolViewerShowsBothViews() throws Exception
    {
      click("9c67aa46-b9e3-4ffc-b7b7-b5e73d35fd09");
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
      await(() -> find(SignalPathWindow.class,Window::isShowing));
    }

    @Test
    void signalPathListShowsTheSignalPathsOfTheSelection() throws Exception
    {
      click("f470bbc8-77f7-4606-9394-a9a633d6e993");
      assertEquals(0,await(JList.class).getModel().getSize());
    }

    @Test
    void ppvSchemaOpensInTheDesktop() throws Exception
    {
      click("e7b4a171-f853-46fc-af87-da3f02bca90a");
      assertTrue(getSelectedView() instanceof PPVLayoutView);
    }
  }

  @Nested
  class Drawings
  {
    @Test
    void dgnConversionAsksForTheDrawing() throws Exception
    {
      click("6ff7754a-684b-4c6f-a1d2-f6947eaf3432");
      SwingUtilities.invokeAndWait(() -> {});
      JFileChooser chooser = await(JFileChooser.class);
      SwingUtilities.invokeAndWait(chooser::cancelSelection);
    }
  }
}
