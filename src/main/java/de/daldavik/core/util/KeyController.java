package de.daldavik.core.util;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.text.JTextComponent;

/**
 * Key commands: short words typed anywhere in the program, outside of text fields, each typed
 * letter following the one before within {@link #TYPING_INTERVAL_MS}. When the letters typed last
 * spell a command, its listener is called with the command as action command.
 */
public final class KeyController
{
  static final long TYPING_INTERVAL_MS = 1000;

  private static final KeyController INSTANCE = new KeyController();

  private final Map<String,Command> commands = new ConcurrentHashMap<>();

  private final StringBuilder typed = new StringBuilder();

  private long lastTyped;

  private boolean installed;

  private KeyController()
  {
  }

  public static KeyController getInstance()
  {
    return(INSTANCE);
  }

  /**
   * Calls the listener when the command is typed.
   *
   * @param consume whether the key that completes the command is kept from the focused component
   */
  public synchronized void addActionListener(String command, ActionListener listener, boolean consume)
  {
    this.commands.put(command,new Command(listener,consume));

    if(!this.installed)
    {
      // The dispatcher is added once, with the first listener, and is never removed.
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this::dispatch);
      this.installed = true;
    }
  }

  public void removeActionListener(String command)
  {
    this.commands.remove(command);
  }

  private boolean dispatch(KeyEvent e)
  {
    // Only typed characters count. Text components and Ctrl/Alt combinations are left alone, so
    // ordinary typing and shortcuts never build a command.
    if(e.getID() != KeyEvent.KEY_TYPED || e.getComponent() instanceof JTextComponent || e.isControlDown() || e.isAltDown())
    {
      return(false);
    }

    String word;

    synchronized(this)
    {
      // A pause longer than the interval starts a new word. For example, keys at 0, 800 and 2000
      // ms give a word holding only the last key.
      if(e.getWhen() - this.lastTyped > TYPING_INTERVAL_MS)
      {
        this.typed.setLength(0);
      }

      this.lastTyped = e.getWhen();
      this.typed.append(e.getKeyChar());

      // Only the last 32 characters are kept, so a longer command can never match.
      if(this.typed.length() > 32)
      {
        this.typed.delete(0,this.typed.length() - 32);
      }

      word = this.typed.toString();
    }

    boolean consumed = false;

    // Listeners are called outside the lock. Every command that ends the word fires, so "ab" and
    // "b" both fire on "ab".
    for(Map.Entry<String,Command> entry : this.commands.entrySet())
    {
      if(word.endsWith(entry.getKey()))
      {
        Component source = e.getComponent();
        entry.getValue().listener.actionPerformed(new ActionEvent(source != null ? source : this,ActionEvent.ACTION_PERFORMED,entry.getKey()));
        consumed |= entry.getValue().consume;

        synchronized(this)
        {
          // Cleared so that the matched letters do not fire again with the next key.
          this.typed.setLength(0);
        }
      }
    }

    // True keeps the key from the focused component.
    return(consumed);
  }

  private record Command(ActionListener listener, boolean consume)
  {
  }
}
