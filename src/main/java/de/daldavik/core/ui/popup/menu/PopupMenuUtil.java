package de.daldavik.core.ui.popup.menu;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Builds popup menu entries.
 */
public final class PopupMenuUtil
{
  private PopupMenuUtil()
  {
  }

  /**
   * A menu item with text, icon, rank and the listener for its click.
   */
  public static JMenuItem createPopupMenuItem(String text, Icon icon, int priority, ActionListener listener)
  {
    JMenuItem item = new JMenuItem(text,icon);
    // Stored as an Integer, which PopupSupport reads as the rank; any other type there ranks last.
    item.putClientProperty(PopupMenuFunction.POPUP_MENU_PRIORITY,priority);
    item.addActionListener(listener);
    return(item);
  }
}
