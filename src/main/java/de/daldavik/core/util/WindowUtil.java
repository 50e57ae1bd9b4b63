package de.daldavik.core.util;

import de.daldavik.core.app.Application;
import de.daldavik.core.ui.Disableable;
import de.daldavik.core.ui.pane.DisabledGlassPane;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.util.function.TimerWrapper;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Window helpers: closing, blocking the input of a window while a job runs, key strokes of the
 * whole window, cursors and placing windows on the screen. Blocking and releasing may be asked for
 * from any thread; the window changes on the event dispatch thread.
 */
public final class WindowUtil
{
  /**
   * Client property of a root pane that is blocked.
   */
  static final String DISABLED = WindowUtil.class.getName() + ".disabled";

  /**
   * Action map keys carry the class name so they do not collide with other keys of the root pane.
   */
  private static final String ESCAPE = WindowUtil.class.getName() + ".escape";

  private static final String ALT_F10 = WindowUtil.class.getName() + ".altF10";

  private WindowUtil()
  {
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Closing
   *-----------------------------------------------------------------------------------------------------------------*/

  /**
   * Closes the window as its close button would: its window listeners are told and its default
   * close operation is done.
   */
  public static void closeJDialog(Window window)
  {
    window.dispatchEvent(new WindowEvent(window,WindowEvent.WINDOW_CLOSING));
  }

  /**
   * Lets the Escape key close the dialog.
   */
  public static void closeJDialogWithEscape(JDialog dialog)
  {
    installKeyStrokeOnRootPaneContainer(dialog,KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),new AbstractAction(ESCAPE)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e)
      {
        closeJDialog(dialog);
      }
    });
  }

  /**
   * Runs the action when the key stroke is pressed anywhere in the window.
   */
  public static void installKeyStrokeOnRootPaneContainer(RootPaneContainer container, KeyStroke keyStroke, Action action)
  {
    JRootPane rootPane = container.getRootPane();
    // Actions with the same name share a key, so the last one installed wins. Nameless actions are
    // keyed by the text of the stroke.
    Object key = action.getValue(Action.NAME) != null ? action.getValue(Action.NAME) : keyStroke.toString();
    // WHEN_IN_FOCUSED_WINDOW fires wherever the focus is inside the window.
    rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke,key);
    rootPane.getActionMap().put(key,action);
  }

  /**
   * Lets Alt+F10 show and hide the ribbon task.
   */
  public static void showHideRibbonTaskWithAltDownF10(JRootPane rootPane, RibbonTask ribbonTask)
  {
    KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F10,InputEvent.ALT_DOWN_MASK);
    rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke,ALT_F10);
    rootPane.getActionMap().put(ALT_F10,new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e)
      {
        ribbonTask.setVisible(!ribbonTask.isVisible());
        // Revalidated so the layout gives or takes the space of the ribbon task.
        rootPane.revalidate();
      }
    });
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Blocking the input
   *-----------------------------------------------------------------------------------------------------------------*/

  public static void disableJDialog(JDialog dialog)
  {
    setDisabled(dialog,true);
  }

  public static void enableJDialog(JDialog dialog)
  {
    setDisabled(dialog,false);
  }

  /**
   * Blocks the window the component lies in.
   */
  public static void disableWindowAncestor(Component component)
  {
    // A component outside any window gives null, which setDisabled ignores.
    setDisabled(SwingUtilities.getWindowAncestor(component),true);
  }

  public static void enableWindowAncestor(Component component)
  {
    setDisabled(SwingUtilities.getWindowAncestor(component),false);
  }

  /**
   * Whether the window's input is blocked.
   */
  public static boolean isDisabled(Window window)
  {
    return(window instanceof RootPaneContainer && Boolean.TRUE.equals(((RootPaneContainer)window).getRootPane().getClientProperty(DISABLED)));
  }

  /**
   * Blocks or releases the input of the window with a {@link DisabledGlassPane} over its content.
   */
  private static void setDisabled(Window window, boolean disabled)
  {
    // Only windows with a root pane can be blocked; others and null are ignored.
    if(!(window instanceof RootPaneContainer))
    {
      return;
    }

    JRootPane rootPane = ((RootPaneContainer)window).getRootPane();
    // The flag is set at once on the calling thread, so isDisabled reports the latest request
    // before the event thread acts on it.
    rootPane.putClientProperty(DISABLED,disabled);

    runOnEventThread(() ->
    {
      // a later request may have changed the state meanwhile
      boolean state = Boolean.TRUE.equals(rootPane.getClientProperty(DISABLED));

      // No glass pane is installed just to release a window that was never blocked.
      if(!(rootPane.getGlassPane() instanceof DisabledGlassPane))
      {
        if(!state)
        {
          return;
        }

        // Replaces whatever glass pane the root pane had before.
        rootPane.setGlassPane(new DisabledGlassPane());
      }

      DisabledGlassPane glassPane = (DisabledGlassPane)rootPane.getGlassPane();

      if(state)
      {
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        glassPane.activate(null);
      }
      else
      {
        glassPane.setCursor(Cursor.getDefaultCursor());
        glassPane.deactivate();
      }
    });
  }

  /**
   * A {@link Disableable} for the window whose requests take effect after the delay, the last one
   * only when several follow each other within it.
   */
  public static Disableable createDisableableTimerWrapper(Window window, int delayMillis)
  {
    // Every wrapper gets a timer of its own.
    TimerWrapper timerWrapper = new TimerWrapper(WindowUtil.class.getName() + "#disable",delayMillis);

    return(new Disableable()
    {
      private volatile boolean disabled;

      @Override
      public boolean isDisabled()
      {
        return(this.disabled);
      }

      @Override
      public void setDisabled(boolean disabled)
      {
        // Reported at once, while the window follows only after the delay.
        this.disabled = disabled;
        timerWrapper.startTimer(params -> WindowUtil.setDisabled(window,disabled));
      }
    });
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Cursors
   *-----------------------------------------------------------------------------------------------------------------*/

  /**
   * Shows the wait cursor over the main frame.
   */
  public static void setWaitCursor()
  {
    setMainFrameCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public static void setDefaultCursor()
  {
    setMainFrameCursor(Cursor.getDefaultCursor());
  }

  private static void setMainFrameCursor(Cursor cursor)
  {
    Application application = Application.getInstance();

    if(application != null)
    {
      // Does nothing without an application or main frame. The cursor is always set on the event
      // thread.
      application.getMainFrame().ifPresent(frame -> runOnEventThread(() -> frame.setCursor(cursor)));
    }
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Size and place
   *-----------------------------------------------------------------------------------------------------------------*/

  /**
   * Sizes the window to its content, but not beyond the usable area of its screen.
   */
  public static void pack(Window window)
  {
    window.pack();
    Rectangle screen = getScreenBounds(window);

    // Shrinks only; a window that fits keeps its packed size.
    if(screen != null && (window.getWidth() > screen.width || window.getHeight() > screen.height))
    {
      window.setSize(Math.min(window.getWidth(),screen.width),Math.min(window.getHeight(),screen.height));
    }
  }

  /**
   * Places the window below the component, or above it where there is no room below, inside the
   * screen.
   */
  public static void setWindowLocation(Window window, Component component)
  {
    if(component == null || !component.isShowing())
    {
      window.setLocationRelativeTo(component);
      return;
    }

    Point p = component.getLocationOnScreen();
    int y = p.y + component.getHeight();
    Rectangle screen = getScreenBounds(component);

    // Flips above when the window would pass the bottom. For example, a component at y 700 with
    // height 20, a window 200 high and a screen bottom at 880 give 920 > 880, so y becomes 500.
    if(screen != null && y + window.getHeight() > screen.y + screen.height)
    {
      y = p.y - window.getHeight();
    }

    setLocationOnScreen(window,p.x,y,screen);
  }

  /**
   * Places the window at the upper left corner of the component, inside the screen.
   */
  public static void upperLeftWindow(Window window, Component component)
  {
    if(component == null || !component.isShowing())
    {
      window.setLocationRelativeTo(component);
      return;
    }

    Point p = component.getLocationOnScreen();
    setLocationOnScreen(window,p.x,p.y,getScreenBounds(component));
  }

  private static void setLocationOnScreen(Window window, int x, int y, Rectangle screen)
  {
    if(screen != null)
    {
      // Clamps into the screen. For example, a 400 px wide window at x 1800 on a screen 1920 wide
      // moves to 1520. Max is applied last, so a window wider than the screen aligns to its left
      // edge.
      x = Math.max(screen.x,Math.min(x,screen.x + screen.width - window.getWidth()));
      y = Math.max(screen.y,Math.min(y,screen.y + screen.height - window.getHeight()));
    }

    window.setLocation(x,y);
  }

  /**
   * The usable area of the component's screen, without task bars, or null without a screen.
   */
  private static Rectangle getScreenBounds(Component component)
  {
    GraphicsConfiguration gc = component.getGraphicsConfiguration();

    // Without a configuration the caller places the window without clamping.
    if(gc == null)
    {
      return(null);
    }

    Rectangle bounds = gc.getBounds();
    Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
    // For example, bounds 0,0,1920,1080 with a 40 px task bar at the bottom give 0,0,1920,1040.
    return(new Rectangle(bounds.x + insets.left,bounds.y + insets.top,bounds.width - insets.left - insets.right,bounds.height - insets.top - insets.bottom));
  }

  private static void runOnEventThread(Runnable r)
  {
    if(SwingUtilities.isEventDispatchThread())
    {
      // Run directly on the event thread so the change is done when the call returns; from other
      // threads it is queued.
      r.run();
    }
    else
    {
      SwingUtilities.invokeLater(r);
    }
  }
}
