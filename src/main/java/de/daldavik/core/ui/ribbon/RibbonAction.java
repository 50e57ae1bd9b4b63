package de.daldavik.core.ui.ribbon;

import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.event.EventListenerList;

/**
 * Action of the ribbon buttons: text, small and large icon and tooltip; a click on a bound button
 * is passed on to the action listeners with the action as source. The action also carries a
 * selection state ({@link #SELECTED_KEY}) for toggle buttons; every change of it is reported to
 * the item listeners. As an item listener the action takes over the state of a toggle button.
 */
public class RibbonAction extends AbstractAction implements ItemListener, ItemSelectable
{
  private static final long serialVersionUID = 1L;

  private final EventListenerList listeners = new EventListenerList();

  /**
   * @param iconName name of the icon, loaded in small and large size
   */
  public RibbonAction(String text, String iconName, String tooltip)
  {
    this(text,ImgUtil.createIcon(iconName,ImgSize.SMALL.getSize()),ImgUtil.createIcon(iconName,ImgSize.LARGE.getSize()),tooltip);
  }

  public RibbonAction(String text, Icon smallIcon, Icon largeIcon, String tooltip)
  {
    super(text,smallIcon);
    this.putValue(LARGE_ICON_KEY,largeIcon);
    this.putValue(SHORT_DESCRIPTION,tooltip);
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Actions
   *-----------------------------------------------------------------------------------------------------------------*/

  public void addActionListener(ActionListener listener)
  {
    this.listeners.add(ActionListener.class,listener);
  }

  public void removeActionListener(ActionListener listener)
  {
    this.listeners.remove(ActionListener.class,listener);
  }

  /**
   * Passes the event on to the action listeners, with this action as source; a disabled action
   * passes nothing on.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    if(!this.isEnabled())
    {
      return;
    }

    ActionEvent event = e == null
      ? new ActionEvent(this,ActionEvent.ACTION_PERFORMED,(String)this.getValue(ACTION_COMMAND_KEY))
      : new ActionEvent(this,e.getID(),e.getActionCommand(),e.getWhen(),e.getModifiers());

    for(ActionListener listener : this.listeners.getListeners(ActionListener.class))
    {
      listener.actionPerformed(event);
    }
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Selection
   *-----------------------------------------------------------------------------------------------------------------*/

  public boolean isSelected()
  {
    return(Boolean.TRUE.equals(this.getValue(SELECTED_KEY)));
  }

  /**
   * Sets the selection state; a change updates the bound toggle buttons and is reported to the
   * item listeners.
   */
  public void setSelected(boolean selected)
  {
    if(selected == this.isSelected())
    {
      return;
    }

    this.putValue(SELECTED_KEY,Boolean.valueOf(selected));

    ItemEvent event = new ItemEvent(this,ItemEvent.ITEM_STATE_CHANGED,this,selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED);

    for(ItemListener listener : this.listeners.getListeners(ItemListener.class))
    {
      listener.itemStateChanged(event);
    }
  }

  @Override
  public void addItemListener(ItemListener listener)
  {
    this.listeners.add(ItemListener.class,listener);
  }

  @Override
  public void removeItemListener(ItemListener listener)
  {
    this.listeners.remove(ItemListener.class,listener);
  }

  @Override
  public Object[] getSelectedObjects()
  {
    return(this.isSelected() ? new Object[] {this} : null);
  }

  /**
   * Takes over the state of the toggle button this action listens to.
   */
  @Override
  public void itemStateChanged(ItemEvent e)
  {
    this.setSelected(e.getStateChange() == ItemEvent.SELECTED);
  }
}
