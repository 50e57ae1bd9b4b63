package de.daldavik.core.ui.message;

import java.awt.Window;


/**
 * Message in a dialog with a title and the icon of its type, shown over a window.
 */
public class DialogMessage
{
  private final Window owner;

  private final String title;

  private final MessageType messageType;

  private DialogMessage(Window owner, String title, MessageType messageType)
  {
    this.owner = owner;
    this.title = title;
    this.messageType = messageType;
  }

  public static DialogMessage getInstance(Window owner, String title, MessageType messageType)
  {
    return(new DialogMessage(owner,title,messageType));
  }

  /**
   * Shows the message; from another thread than the event thread it is handed to that thread.
   */
  public void print(String message)
  {
    // A null message type shows the dialog without icon; the dialog is always a plain message, so
    // only this icon marks the type.
    MessageUtil.show(this.owner,this.messageType == null ? null : this.messageType.getIcon(),this.title,message);
  }
}
