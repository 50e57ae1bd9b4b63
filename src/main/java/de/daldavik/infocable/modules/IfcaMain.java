package de.daldavik.infocable.modules;

import de.daldavik.core.app.CommandLine;
import de.daldavik.core.app.exit.Exit;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseInfo;
import de.daldavik.core.ui.FrameWindow;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/**
 * Starts the program: logs on with "-alias", "-user" and "-password" from the command line where
 * all three are given, else through the logon dialog, and shows the main window; hiding the main
 * window ends the program.
 */
public class IfcaMain extends IfcaApplication
{
  public IfcaMain(String[] args)
  {
    super(args);
  }

  public static void main(String[] args)
  {
    SwingUtilities.invokeLater(() -> new IfcaMain(args).start());
  }

  protected void start()
  {
    CommandLine cl = CommandLine.getInstance();
    Database database = new Database();
    FrameWindow window = new FrameWindow("");

    DatabaseInfo dbi = this.login(window,database,cl.getOptionValue("alias"),cl.getOptionValue("user"),cl.getOptionValue("password"));
    window.setTitle(dbi.getName() + " - " + dbi.getUser());

    window.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        window.setVisible(false);
      }
    });
    window.addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentHidden(ComponentEvent e)
      {
        Exit.exit(0);
      }
    });

    this.setMainFrame(window);
    window.setSize(1024,768);
    window.setLocationRelativeTo(null);
    window.setVisible(true);
  }
}
