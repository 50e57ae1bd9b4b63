package de.daldavik.lang.cmd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.event.EventListenerList;

/**
 * A command for menus: name, icon, description and tooltip, and a selection state that check box
 * items made from it share. A click on any of its items is passed on to the action listeners with
 * the command as source.
 */
public class LangCommand extends AbstractAction
{
  private static final long serialVersionUID = 3212480532937426213L;

  private final EventListenerList listeners = new EventListenerList();

  public LangCommand(String name, String description, String tooltip, ActionListener listener)
  {
    // No icon. EventListenerList ignores a null listener, so none is registered then.
    this(name,null,description,tooltip);
    this.addActionListener(listener);
  }

  public LangCommand(String name, Icon icon, String description, String tooltip)
  {
    super(name,icon);
    putValue(LONG_DESCRIPTION,description);
    putValue(SHORT_DESCRIPTION,tooltip);
    // Set from the start, so check box items created from this command begin unchecked and share
    // this one state.
    putValue(SELECTED_KEY,Boolean.FALSE);
  }

  public void addActionListener(ActionListener listener)
  {
    this.listeners.add(ActionListener.class,listener);
  }

  public void removeActionListener(ActionListener listener)
  {
    this.listeners.remove(ActionListener.class,listener);
  }

  public boolean isSelected()
  {
    return(Boolean.TRUE.equals(getValue(SELECTED_KEY)));
  }

  public void setSelected(boolean selected)
  {
    putValue(SELECTED_KEY,Boolean.valueOf(selected));
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // The command becomes the source, so listeners see it rather than the clicked item. The action
    // command is kept, and a null event gives a null command.
    ActionEvent event = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,e != null ? e.getActionCommand() : null);

    // getListeners returns a new array, so a listener may remove itself while the event is being
    // passed on.
    for(ActionListener listener : this.listeners.getListeners(ActionListener.class))
    {
      listener.actionPerformed(event);
    }
  }

  public JMenuItem createMenuItem()
  {
    return(new JMenuItem(this));
  }

  /**
   * A check box item whose state is the command's selection.
   */
  public AbstractButton createCheckBoxMenuItem()
  {
    return(new JCheckBoxMenuItem(this));
  }
}
