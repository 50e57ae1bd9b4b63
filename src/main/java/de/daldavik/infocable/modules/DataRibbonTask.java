package de.daldavik.infocable.modules;

import de.daldavik.core.app.reports.controller.PDFReportController;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.modules.favorites.FavoritesDatabaseOptions;
import de.daldavik.infocable.modules.favorites.FavoritesRibbonTask;
import de.daldavik.infocable.modules.gruppen.app.ports.PortGruppen;
import de.daldavik.infocable.modules.gruppen.app.schraenke.SchrankGruppen;
import de.daldavik.infocable.modules.gruppen.core.AbstractGroups;
import de.daldavik.infocable.modules.localities.ProjectLocalities;
import de.daldavik.infocable.modules.namenreservierung.res.NamenReservierungsModulResourceUtil;
import de.daldavik.infocable.modules.namenreservierung.ui.NamenReservierungsDialog;
import de.daldavik.infocable.modules.reports.ui.ReportDialog;
import de.daldavik.infocable.modules.searchx.ui.dialog.SearchXDialog;
import de.daldavik.infocable.modules.searchx.ui.res.SearchXResourceUtil;
import de.daldavik.infocable.modules.zutrittskontrolle.Zutrittskontrolle;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlSupportImpl;
import de.daldavik.infocable.ui.util.icon.IconName;

import java.awt.Window;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.ResourceBundle;
import java.util.function.Supplier;

import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The data task of the main window: extended search, port groups (which pick their ports in the
 * port choice) and cabinet groups, name reservations, access control with the place its table
 * shows, and the report viewer for PDF files; the favourites get a task of their own.
 */
public class DataRibbonTask extends RibbonTask
{
  private static final long serialVersionUID = 1L;

  /**
   * The bundle name follows ReportDialog's class name; moving that class changes the bundle looked
   * up, and a missing bundle fails when this class is initialised.
   */
  private static final ResourceBundle REPORT_RESOURCE = ResourceBundle.getBundle
  (
    FileUtil.getPackagePath(ReportDialog.class.getName()) + "/ui"
  );

  /**
   * Private: install builds it only after the access control support exists.
   */
  private DataRibbonTask(IfcaMainWindow window, AccessControlSupportImpl accessControlSupport)
  {
    super(IfcaWindow.RESOURCE.getString("2747cc9a-9b46-4780-927f-d3c0fa5ef3b5"));
    IfcaDatabase db = window.getIfcaDatabase();
    RibbonBand rb = this.getBand(this.getName(),true);

    // The dialog is built on the first click, not here.
    rb.add(createButton(SearchXResourceUtil.getString("35a08d68-bfc4-49dc-bf13-a7ac0182d439"),IconName.COMPLEX_SEARCH,() -> new SearchXDialog(window,db)));
    // The groups also offer their functions in the popup menus of the views.
    GroupViewOperations groupViewOperations = new GroupViewOperations(window);
    // Both groups share one GroupViewOperations and the window's status bar.
    for(AbstractGroups groups : new AbstractGroups[] {new PortGruppen(window,db,groupViewOperations,window.getStatusbar()),
      new SchrankGruppen(window,db,groupViewOperations,window.getStatusbar())})
    {
      rb.add(new RibbonToggleButton(groups.getGruppenRibbonAction()));
      window.getNetObjectPopupMenuFunctionCollector().addNetObjectPopupMenuFunction(groups);
    }
    rb.add(createButton(NamenReservierungsModulResourceUtil.getString("2ada3ab9-55b2-45d6-b533-06887a6ffd92"),IconName.NAME,() -> new NamenReservierungsDialog(window,db)));

    String accessControl = IfcaWindow.RESOURCE.getString("34cfa30a-43b8-43b6-a437-0a44dd647ce8");
    // The title is captured, so the dialog carries the button's text.
    rb.add(createButton(accessControl,IconName.INFO_SECURITY,() -> createZutrittskontrolle(window,db,accessControl)));
    // The place the access table shows: first the whole project.
    ProjectLocalities localities = new ProjectLocalities(this,db,true);
    // Selected before the listener is added, so this selection fires no event; the support is set
    // directly on the next line instead.
    localities.setSelectedIndex(0);
    accessControlSupport.setTreeSelection(localities.getSelectedItem());
    localities.addItemListener(e ->
    {
      // Item listeners also get DESELECTED for the old item; only SELECTED carries the new place.
      if(e.getStateChange() == ItemEvent.SELECTED)
      {
        accessControlSupport.setTreeSelection(e.getItem());
      }
    });
    rb.add(localities);

    RibbonAction report = IfcaMainWindow.createRibbonAction(REPORT_RESOURCE.getString("b9ac9dc8-3d1f-4a8e-90ff-ad367ac143bb"),IconName.REPORT);
    // A new file chooser is made on each click.
    report.addActionListener(e -> showReport(window));
    rb.add(new RibbonButton(report));
  }

  /**
   * Adds the data task and the favourites task to the main window's ribbon; the access control
   * gets its support first.
   */
  public static void install(IfcaMainWindow window)
  {
    AccessControlSupportImpl accessControlSupport = new AccessControlSupportImpl(window.getIfcaDatabase());
    // Both singletons are set before the tasks are built in the loop below, which need them.
    AccessControlModule.getInstance().setSupport(accessControlSupport);
    FavoritesDatabaseOptions.getInstance().setDatabase(window.getIfcaDatabase());

    // Tabs appear in array order: data first, then favourites.
    for(RibbonTask rt : new RibbonTask[] {new DataRibbonTask(window,accessControlSupport),new FavoritesRibbonTask()})
    {
      window.getRibbon().addTab(rt.getName(),rt);
    }
  }

  /**
   * A button that shows the window of the supplier, made on the first click and shown again on
   * every further one.
   */
  private static RibbonButton createButton(String text, IconName iconName, Supplier<Window> supplier)
  {
    RibbonAction action = IfcaMainWindow.createRibbonAction(text,iconName);
    // One-element array, since the lambda can only capture an effectively final local; it keeps
    // the window across clicks.
    Window[] shown = new Window[1];
    action.addActionListener(e ->
    {
      if(shown[0] == null)
      {
        // The supplier is called once per button; later clicks show the same window with its
        // state.
        shown[0] = supplier.get();
      }
      shown[0].setVisible(true);
    });
    return(new RibbonButton(action));
  }

  /**
   * The access control, with its table and tabs listening to the support and to the database.
   */
  private static Zutrittskontrolle createZutrittskontrolle(Window owner, IfcaDatabase db, String title)
  {
    Zutrittskontrolle zk = new Zutrittskontrolle(owner);
    zk.setTitle(title);
    zk.addZutrittskontrolleListener();
    zk.addDatabaseListener(db);
    return(zk);
  }

  /**
   * Asks for a PDF file, as the PDF exports of the views and schemes write them, and shows it as
   * report: pages, zoom, saving and printing.
   */
  private static void showReport(Window owner)
  {
    JFileChooser fc = new JFileChooser();
    // The accept-all filter stays available, so a file of another type can still be chosen.
    fc.setFileFilter(new FileNameExtensionFilter("PDF","pdf"));

    // Cancel or an error shows nothing.
    if(fc.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION)
    {
      File file = fc.getSelectedFile();
      // Loading the report shows the dialog, as large as its owner: the pages come after it shows.
      new ReportDialog<JScrollPane>(owner,file.getName())
      {
        private static final long serialVersionUID = 1L;

        {
          // Runs in the initializer block, after the ReportDialog constructor, so the size is set
          // before accept() loads the report.
          this.getContentPane().setPreferredSize(owner.getSize());
          // The file name serves as both the dialog title and the controller's name.
          this.getReportControllerConsumer().accept(new PDFReportController(file.getName(),file));
        }
      };
    }
  }
}
