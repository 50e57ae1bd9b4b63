package de.daldavik.core.app;

import de.daldavik.core.ui.Statusbar;

import java.util.Optional;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;

/**
 * The running program: one instance, created with the command-line arguments, which holds the
 * main frame and its desktop pane once they are shown.
 */
public abstract class Application
{
  private static Application instance;

  private JFrame mainFrame;

  private JDesktopPane desktopPane;

  private Statusbar statusBar;

  protected Application(String[] args)
  {
    CommandLine.init(args);
    instance = this;
  }

  public static Application getInstance()
  {
    return(instance);
  }

  public Optional<JFrame> getMainFrame()
  {
    return(Optional.ofNullable(this.mainFrame));
  }

  protected void setMainFrame(JFrame mainFrame)
  {
    this.mainFrame = mainFrame;
  }

  public Optional<JDesktopPane> getDesktopPane()
  {
    return(Optional.ofNullable(this.desktopPane));
  }

  protected void setDesktopPane(JDesktopPane desktopPane)
  {
    this.desktopPane = desktopPane;
  }

  /**
   * The status bar of the main frame, once it is shown.
   */
  public Optional<Statusbar> getStatusBar()
  {
    return(Optional.ofNullable(this.statusBar));
  }

  protected void setStatusBar(Statusbar statusBar)
  {
    this.statusBar = statusBar;
  }
}
