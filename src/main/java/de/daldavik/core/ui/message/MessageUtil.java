package de.daldavik.core.ui.message;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows messages in dialogs.
 */
public final class MessageUtil
{
  private MessageUtil()
  {
  }

  /**
   * Shows the message with title and icon in a dialog over the component.
   */
  public static void printMessage(Icon icon, String title, String message, Component parent)
  {
    show(parent,icon,title,message);
  }

  /**
   * Shows the dialog on the event thread: at once from there, else later.
   */
  static void show(Component parent, Icon icon, String title, String message)
  {
    // PLAIN_MESSAGE adds no icon of the pane's own, so only the given one shows, or none for null.
    Runnable runnable = () -> JOptionPane.showMessageDialog(parent,message,title,JOptionPane.PLAIN_MESSAGE,icon);

    if(SwingUtilities.isEventDispatchThread())
    {
      runnable.run();
    }
    else
    {
      // The caller does not wait for the dialog here, unlike on the event thread.
      SwingUtilities.invokeLater(runnable);
    }
  }
}
