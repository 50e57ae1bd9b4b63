package de.daldavik.core.util;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Small Swing helpers: the active window and standard dialogs.
 */
public final class SwingUtil
{
  private SwingUtil()
  {
  }

  /**
   * The window that has the focus, or null.
   */
  public static Window getActiveWindow()
  {
    return(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
  }

  /**
   * The active window, else the first visible window, else null.
   */
  public static Window getWindow()
  {
    Window window = getActiveWindow();

    if(window == null)
    {
      // Used when no window of the program has the focus, so dialogs can still get a parent.
      window = Arrays.stream(Window.getWindows()).filter(Window::isVisible).findFirst().orElse(null);
    }

    return(window);
  }

  public static void showErrorDialog(Component parent, String message)
  {
    // The title is the look and feel's standard message title.
    JOptionPane.showMessageDialog(parent,message,UIManager.getString("OptionPane.messageDialogTitle"),JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Shows the component in a modal OK/Cancel dialog and returns the option chosen
   * ({@link JOptionPane#OK_OPTION} or another value).
   */
  public static int showOkCancelDialog(Component parent, Object message, String title)
  {
    // Closing the dialog without a button gives CLOSED_OPTION.
    return(JOptionPane.showConfirmDialog(parent,message,title,JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE));
  }
}
