package de.daldavik.core.app;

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
}
