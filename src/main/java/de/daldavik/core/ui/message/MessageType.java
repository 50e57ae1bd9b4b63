/*
 * Pairs a message kind with the icon that dialogs and temporary messages show for it.
 */
package de.daldavik.core.ui.message;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Kind of a message, shown by its icon.
 */
public class MessageType
{
  /**
   * Icons are read from the current look and feel once, when the class loads.
   */
  public static final MessageType INFOMATION = new MessageType(UIManager.getIcon("OptionPane.informationIcon"));

  public static final MessageType WARNING = new MessageType(UIManager.getIcon("OptionPane.warningIcon"));

  private final Icon icon;

  public MessageType(Icon icon)
  {
    this.icon = icon;
  }

  public Icon getIcon()
  {
    return(this.icon);
  }
}
