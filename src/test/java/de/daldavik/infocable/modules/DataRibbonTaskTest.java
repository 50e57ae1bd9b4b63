/*
 * Drives the shared main window from MainWindowTestSupport: each nested class clicks a ribbon
 * button by its bundle key and waits for the dialog, panel or refusal it should bring up. The
 * AccessControl tests also call the module's support directly for its table constraints, write
 * right and icons. The DatabaseJob tests run SQL through a search job and cancel it while it waits
 * on a row lock. After each test all other windows are closed, so one test's dialogs cannot
 * satisfy the next test's waits.
 */
package de.daldavik.infocable.modules;

import static de.daldavik.infocable.modules.MainWindowTestSupport.await;
import static de.daldavik.infocable.modules.MainWindowTestSupport.click;
import static de.daldavik.infocable.modules.MainWindowTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.core.database.DatabaseInfo;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.ProjectMethods;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.ProjectRight;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.modules.favorites.ui.FavoritesPanel;
import de.daldavik.infocable.modules.gruppen.core.ui.GroupInstanceDialog;
import de.daldavik.infocable.modules.localities.ProjectLocalities;
import de.daldavik.infocable.modules.namenreservierung.ui.NamenReservierungsDialog;
import de.daldavik.infocable.modules.portauswahl.PortAuswahlDialog;
import de.daldavik.infocable.modules.reports.ui.ReportDialog;
import de.daldavik.infocable.modules.searchx.ui.dialog.SearchXDialog;
import de.daldavik.infocable.modules.searchx.ui.job.SearchXJob;
import de.daldavik.infocable.modules.zutrittskontrolle.Zutrittskontrolle;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlSupportImpl;
import de.daldavik.infocable.modules.zutrittskontrolle.view.NamePanel;
import de.daldavik.infocable.modules.zutrittskontrolle.view.Periods;
import de.daldavik.infocable.modules.zutrittskontrolle.view.ZutrittskontrollePanel;
import de.daldavik.infocable.ui.job.JobMonitor;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The data task of the main window on the database stand-in: each module's entry opens from its
 * ribbon button (the licensed groups are refused), and the rules of the access control's support.
 */
class DataRibbonTaskTest
{
  /**
   * Bundle key of the search button, which is clicked both to open the search dialog and to give a
   * database job its owning dialog.
   */
  private static final String SEARCH = "35a08d68-bfc4-49dc-bf13-a7ac0182d439";

  /**
   * Opened once for the whole class and kept across tests; open also restores the application
   * instance the program started with.
   */
  private static IfcaMainWindow window;

  @BeforeAll
  static void open() throws Exception
  {
    window = MainWindowTestSupport.open();
  }

  @AfterEach
  void close() throws Exception
  {
    MainWindowTestSupport.closeWindows();
  }

  /**
   * A licensed group action shows the licence server's refusal and opens no dialog.
   */
  private static void assertRefused(String key) throws Exception
  {
    // The refusal must be an error message; after OK the key's button has to be deselected again,
    // and no group dialog may have opened.
    click(key);
    JOptionPane refusal = await(JOptionPane.class);
    assertEquals(JOptionPane.ERROR_MESSAGE,refusal.getMessageType());
    MainWindowTestSupport.answer(JOptionPane.OK_OPTION);
    // Polls until the toggle goes back, since the answer is handled on the event thread.
    await(() -> find(AbstractButton.class,b -> key.equals(b.getText()) && !b.isSelected()));
    assertNull(find(GroupInstanceDialog.class,d -> true));
  }

  @Nested
  class SearchX
  {
    @Test
    void searchOpens() throws Exception
    {
      click(SEARCH);
      assertNotNull(await(SearchXDialog.class));
    }
  }

  @Nested
  class PortGroups
  {
    @Test
    void portGroupsAndTheirPortChoiceAreRefusedWithoutLicence() throws Exception
    {
      assertRefused("46ef515d-3bb9-4802-8aa7-5daf51dd4b18");
      // The port choice of a port group must not open either.
      assertNull(find(PortAuswahlDialog.class,d -> true));
    }
  }

  @Nested
  class CabinetGroups
  {
    @Test
    void cabinetGroupsAreRefusedWithoutLicence() throws Exception
    {
      assertRefused("5a7a8634-f01c-4762-9234-dd6192184e95");
    }
  }

  @Nested
  class NameReservations
  {
    @Test
    void nameReservationsOpen() throws Exception
    {
      click("2ada3ab9-55b2-45d6-b533-06887a6ffd92");
      assertNotNull(await(NamenReservierungsDialog.class));
    }
  }

  @Nested
  class AccessControl
  {
    /**
     * Taken from the module's singleton and cast to the implementation for its constraint and icon
     * methods; each nested test object gets its own reference.
     */
    private final AccessControlSupportImpl support = (AccessControlSupportImpl)AccessControlModule.getInstance().getSupport();

    @Test
    void accessControlOpensWithItsTabs() throws Exception
    {
      click("34cfa30a-43b8-43b6-a437-0a44dd647ce8");
      assertNotNull(await(Zutrittskontrolle.class));
      assertNotNull(await(ZutrittskontrollePanel.class));
    }

    @Test
    void theTableIsRestrictedToFloorElseBuildingElseTheProject()
    {
      Building building = new Building(7,"B",null);
      // The most specific locality wins: floor 3 gives ETG_ID=3 even though it belongs to building
      // 7, which on its own gives GEB_ID=7; the whole project sets no limit (1=1), and null gives
      // no constraint at all.
      assertEquals("ETG_ID=3",support.getConstraint(new Floor(3,7,1,"F",building,"F",0)));
      assertEquals("GEB_ID=7",support.getConstraint(building));
      assertEquals("1=1",support.getConstraint(ProjectLocalities.ALL_LOCALATIES));
      assertNull(support.getConstraint(null));
    }

    @Test
    void theWholeProjectIsShownFirst()
    {
      assertEquals("1=1",support.getConstraint(support.getTreeSelection()));
    }

    @Test
    void theWholeProjectStaysShownWhenThePlanningChanges() throws Exception
    {
      IfcaDatabase db = window.getIfcaDatabase();
      Planning planning = db.getPlanning();
      // Takes any other planning of the same project; orElseThrow fails the test here if the
      // project has only one.
      Planning other = ProjectMethods.getInstance(db).getPlannings(planning.getProject()).stream()
        .filter(p -> !p.equals(planning)).findFirst().orElseThrow();
      // The locality box is the combo whose first entry is the whole project and which holds more
      // than that one entry.
      ProjectLocalities localities = find(ProjectLocalities.class,l -> l.getModel().getSize() > 1
        && l.getModel().getElementAt(0) == ProjectLocalities.ALL_LOCALATIES);
      assertEquals(ProjectLocalities.ALL_LOCALATIES,localities.getSelectedItem());

      try
      {
        // Switching the planning must not move the selection off the whole project or narrow the
        // table.
        setPlanning(db,other);
        assertEquals(ProjectLocalities.ALL_LOCALATIES,localities.getSelectedItem());
        assertEquals("1=1",support.getConstraint(support.getTreeSelection()));
      }
      finally
      {
        // Restoring the fixture planning keeps the shared window usable by later tests even if an
        // assertion failed.
        setPlanning(db,planning);
      }
    }

    private void setPlanning(IfcaDatabase db, Planning planning) throws Exception
    {
      // The planning is changed on the event thread and the call waits for it; the checked
      // SQLException is wrapped because a Runnable cannot throw it.
      SwingUtilities.invokeAndWait(() ->
      {
        try
        {
          db.setPlanning(planning);
        }
        catch(SQLException e)
        {
          throw new IllegalStateException(e);
        }
      });
    }

    @Test
    void noWritingWithoutLicenceDespiteTheWriteRight()
    {
      // The project grants write, yet the support still refuses writing, so the licence rather
      // than the right decides.
      assertEquals(ProjectRight.WRITE,window.getIfcaDatabase().getProject().getProjectRight());
      assertFalse(support.canReadWrite());
    }

    @Test
    void theViewsKeysHaveIcons()
    {
      // Each key the views use must resolve to a small icon; the key itself is the failure
      // message.
      for(String key : new String[] {ZutrittskontrollePanel.KEY_KEY_ICON,NamePanel.KEY_SCHLOSS_ICON,Periods.KEY_SPLIROW_ICON})
      {
        assertNotNull(support.getIcon(key,ImgSize.SMALL.getSize()),key);
      }
    }
  }

  @Nested
  class Favorites
  {
    @Test
    void favoritesTaskShowsTheFunctions() throws Exception
    {
      click("c1e8f40c-89df-46e5-b0a2-882d743c3520");
      assertNotNull(await(FavoritesPanel.class));
    }
  }

  @Nested
  class Reports
  {
    @Test
    void aPdfOpensAsReportWithItsPages() throws Exception
    {
      // A real two-page PDF is written with PDFBox to a temporary file so the report dialog has
      // pages to show.
      File pdf = Files.createTempFile("report",".pdf").toFile();

      try(PDDocument document = new PDDocument())
      {
        document.addPage(new PDPage());
        document.addPage(new PDPage());
        document.save(pdf);
      }

      click("b9ac9dc8-3d1f-4a8e-90ff-ad367ac143bb");
      // The chooser is modal, so its file is set and approved on the event thread instead of being
      // typed.
      JFileChooser chooser = await(JFileChooser.class);
      SwingUtilities.invokeAndWait(() ->
      {
        chooser.setSelectedFile(pdf);
        chooser.approveSelection();
      });
      assertNotNull(await(ReportDialog.class));
      // The label "# 2" is awaited as a sign that the two pages were read.
      assertNotNull(await(() -> find(JLabel.class,l -> "# 2".equals(l.getText()))));
    }
  }

  @Nested
  class DatabaseJob
  {
    /**
     * Set by the window listener when a JobMonitor opens; compareAndSet from false keeps it true
     * through later events.
     */
    private final AtomicBoolean monitorShown = new AtomicBoolean();

    /**
     * Returns a future completed with the job's canceled flag, or completed exceptionally if
     * starting throws. The listener is added before the job starts so the monitor's opening cannot
     * be missed, and the search dialog serves as the job's owner.
     */
    private CompletableFuture<Boolean> startJob(String sql) throws Exception
    {
      click(SEARCH);
      SearchXDialog dialog = await(SearchXDialog.class);
      Toolkit.getDefaultToolkit().addAWTEventListener(e -> monitorShown.compareAndSet(false,e.getSource() instanceof JobMonitor
        && e.getID() == WindowEvent.WINDOW_OPENED),AWTEvent.WINDOW_EVENT_MASK);
      CompletableFuture<Boolean> canceled = new CompletableFuture<>();
      SwingUtilities.invokeAndWait(() ->
      {
        try
        {
          new SearchXJob(window.getIfcaDatabase(),dialog).startJob(sql,canceled::complete);
        }
        catch(Exception e)
        {
          canceled.completeExceptionally(e);
        }
      });
      return(canceled);
    }

    @Test
    void aJobRunsUnderItsMonitor() throws Exception
    {
      // Updating a column to itself changes no data; false means the job ran to its end without
      // being canceled, within a 60 s bound.
      assertFalse(startJob("update INFOCABLE.PROJEKT set PRO_NAME=PRO_NAME").get(60,TimeUnit.SECONDS));
      assertTrue(monitorShown.get());
    }

    @Test
    void cancelEndsAWaitingJob() throws Exception
    {
      DatabaseInfo info = window.getIfcaDatabase().getDatabaseInfo();

      // A second connection with autocommit off holds the row locks of the same update, so the
      // job's statement waits until it is canceled.
      try(Connection lock = DriverManager.getConnection(info.getUrl(),info.getUser(),info.getPasswd()))
      {
        lock.setAutoCommit(false);
        lock.createStatement().executeUpdate("update INFOCABLE.PROJEKT set PRO_NAME=PRO_NAME");
        CompletableFuture<Boolean> canceled = startJob("update INFOCABLE.PROJEKT set PRO_NAME=PRO_NAME");
        JobMonitor monitor = await(JobMonitor.class);
        // Clicks the first button inside the monitor window, later on the event thread, so the
        // test keeps control.
        SwingUtilities.invokeLater(() -> find(AbstractButton.class,b -> SwingUtilities.getWindowAncestor(b) == monitor).doClick());
        assertTrue(canceled.get(60,TimeUnit.SECONDS));
        // Rolling back frees the locks and leaves the project row unchanged.
        lock.rollback();
      }
    }
  }
}
