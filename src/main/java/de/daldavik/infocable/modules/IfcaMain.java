/*
 * Brings the program up on the Swing event thread in a fixed order: the current version is
 * registered, the user logs on, a planning is chosen and set on the database, and only then is the
 * main window built on that database. The logon result names the main window. The window is handed
 * to the application as its main frame, desktop pane and status bar before it is shown at 1024 by
 * 768, centred. A database error while reading projects shows an error and ends the program with
 * status 1.
 */
package de.daldavik.infocable.modules;

import de.daldavik.core.app.CommandLine;
import de.daldavik.core.app.Version;
import de.daldavik.core.app.exit.Exit;
import de.daldavik.core.database.DatabaseInfo;
import de.daldavik.core.ui.FrameWindow;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.util.SwingUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.ProjectMethods;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.Project;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

/**
 * Starts the program: logs on with "-alias", "-user" and "-password" from the command line where
 * all three are given, else through the logon dialog, lets the user choose project and planning and
 * shows the main window; Cancel and hiding the main window end the program.
 */
public class IfcaMain extends IfcaApplication implements IfcaDatabaseCompound
{
  /**
   * Set in start before logon; getDatabase returns null until then.
   */
  private IfcaDatabase database;

  public IfcaMain(String[] args)
  {
    super(args);
  }

  public static void main(String[] args)
  {
    // All the work runs on the event thread, as each step opens Swing dialogs or windows.
    SwingUtilities.invokeLater(() -> new IfcaMain(args).start());
  }

  @Override
  public IfcaDatabase getDatabase()
  {
    return(this.database);
  }

  protected void start()
  {
    // The version comes first: the database checks it on connect and its options are stored under its name.
    Version.createCurrentVersion(new Version("infocable","1.0"));
    CommandLine cl = CommandLine.getInstance();
    FrameWindow window = new FrameWindow("");
    this.database = new IfcaDatabase();

    // The returned logon info supplies the name and user for the main window's title.
    DatabaseInfo dbi = this.login(window,this.database,cl.getOptionValue("alias"),cl.getOptionValue("user"),cl.getOptionValue("password"));

    try
    {
      // The planning must be on the database before the main window is built on it.
      this.database.setPlanning(this.choosePlanning(window));
    }
    catch(SQLException e)
    {
      SwingUtil.showErrorDialog(window,e.getLocalizedMessage());
      Exit.exit(1);
    }

    IfcaMainWindow main = new IfcaMainWindow(dbi.getName() + " - " + dbi.getUser(),this.database);
    // Hiding the main window ends the program with status 0.
    main.addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentHidden(ComponentEvent e)
      {
        Exit.exit(0);
      }
    });

    this.setMainFrame(main);
    this.setDesktopPane(main.getDesktopPane());
    this.setStatusBar(main.getStatusbar());
    main.setSize(1024,768);
    main.setLocationRelativeTo(null);
    main.setVisible(true);
  }

  /**
   * Shows the projects of the user and the plannings of the chosen project until a planning is
   * chosen; Cancel ends the program.
   */
  protected Planning choosePlanning(FrameWindow window) throws SQLException
  {
    ProjectMethods pm = ProjectMethods.getInstance(this.database);
    JComboBox<Project> cbxProject = new JComboBox<>(pm.getProjects().toArray(new Project[0]));
    JComboBox<Planning> cbxPlanning = new JComboBox<>();
    DefaultListCellRenderer dlcr = new DefaultListCellRenderer();
    // One renderer serves both boxes: projects show their name, plannings their PlvName, and any
    // other value, such as null, is passed on unchanged.
    ListCellRenderer<Object> renderer = (list,value,index,selected,focus) -> dlcr.getListCellRendererComponent(list,
      value instanceof Project ? ((Project)value).getName() : value instanceof Planning ? ((Planning)value).getPlvName() : value,
      index,selected,focus);

    cbxProject.setRenderer(renderer);
    cbxPlanning.setRenderer(renderer);
    // Each change of project replaces the planning box's model with the plannings of that project.
    cbxProject.addActionListener(e -> cbxPlanning.setModel(new DefaultComboBoxModel<>(this.getPlannings(pm,(Project)cbxProject.getSelectedItem()))));
    // Selecting the first project fires the listener, so its plannings appear before the dialog
    // opens; with no projects both boxes stay empty.
    cbxProject.setSelectedIndex(cbxProject.getItemCount() > 0 ? 0 : -1);

    JPanel panel = new JPanel(new RiverLayout());
    panel.add(new JLabel(RESOURCE.getString("2f5a2939-7a54-411d-af66-fec9f9016f42")));
    panel.add("tab hfill",cbxProject);
    panel.add("br",new JLabel(RESOURCE.getString("4115f675-c07c-4ac3-8f7e-9a9b497ac6f2")));
    panel.add("tab hfill",cbxPlanning);

    // OK with no planning chosen, as for a project without plannings, shows the dialog again; only
    // Cancel or a chosen planning leaves the loop.
    do
    {
      if(SwingUtil.showOkCancelDialog(window,panel,RESOURCE.getString("64f843f8-eb25-426d-a056-605b6173a4a8")) != JOptionPane.OK_OPTION)
      {
        window.setVisible(false);
        Exit.exit(0);
      }
    }
    while(cbxPlanning.getSelectedItem() == null);

    return((Planning)cbxPlanning.getSelectedItem());
  }

  private Planning[] getPlannings(ProjectMethods pm, Project project)
  {
    try
    {
      // A null project gives no plannings; a database error is shown and also gives none, so the
      // user can pick another project.
      return(project == null ? new Planning[0] : pm.getPlannings(project).toArray(new Planning[0]));
    }
    catch(SQLException e)
    {
      SwingUtil.showErrorDialog(null,e.getLocalizedMessage());
      return(new Planning[0]);
    }
  }
}
