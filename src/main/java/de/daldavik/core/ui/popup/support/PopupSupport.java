package de.daldavik.core.ui.popup.support;

import de.daldavik.core.ui.popup.menu.PopupMenuFunction;
import de.daldavik.core.ui.popup.menu.PopupPriority;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Collects the {@link PopupMenuFunction}s of a component and builds its popup menu from their
 * entries, ordered by rank, without separators at the ends or side by side.
 */
public class PopupSupport
{
  private final List<PopupMenuFunction> functions = new CopyOnWriteArrayList<>();

  private boolean middleMouseButtonPopupEnabled;

  public void addPopupMenuFunction(PopupMenuFunction function)
  {
    // A function added twice is kept once, so its entries do not appear twice.
    if(!this.functions.contains(function))
    {
      this.functions.add(function);
    }
  }

  public void removePopupMenuFunction(PopupMenuFunction function)
  {
    this.functions.remove(function);
  }

  /**
   * Whether the middle mouse button opens the popup menu too.
   */
  public void setMiddleMouseButtonPopupEnabled(boolean enabled)
  {
    this.middleMouseButtonPopupEnabled = enabled;
  }

  /**
   * Whether the mouse event asks for the popup menu.
   */
  protected boolean isPopupTrigger(MouseEvent e)
  {
    // The middle button counts on press only, so one click does not open the menu twice from press
    // and release.
    return(e.isPopupTrigger() || this.middleMouseButtonPopupEnabled && e.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isMiddleMouseButton(e));
  }

  /**
   * The entries of all functions for the data, ordered by rank.
   */
  protected List<Component> getPopupMenuComponents(Component component, Point point, Object[] popupData)
  {
    List<Component> entries = new ArrayList<>();

    for(PopupMenuFunction function : this.functions)
    {
      List<Component> components = function.getPopupMenuComponents(component,point,popupData);

      if(components != null)
      {
        entries.addAll(components);
      }
    }

    // List.sort is stable, so entries of equal rank keep the order of the functions and their own
    // order within each.
    entries.sort(Comparator.comparingInt(PopupSupport::getPriority));
    return(entries);
  }

  /**
   * Shows the popup menu with the entries for the data on the component; nothing without entries.
   */
  public void showPopup(Component component, Point point, Object[] popupData)
  {
    JPopupMenu popupMenu = new JPopupMenu();
    boolean separatorPending = false;

    for(Component entry : this.getPopupMenuComponents(component,point,popupData))
    {
      if(entry instanceof JSeparator)
      {
        // A separator is only noted, and only after an entry; it is added before the next entry,
        // so none lands first, last or twice.
        separatorPending = popupMenu.getComponentCount() > 0;
      }
      else
      {
        if(separatorPending)
        {
          popupMenu.addSeparator();
          separatorPending = false;
        }

        popupMenu.add(entry);
      }
    }

    // No menu without entries, for example when all functions return none or only separators.
    if(popupMenu.getComponentCount() > 0)
    {
      popupMenu.show(component,point.x,point.y);
    }
  }

  private static int getPriority(Component component)
  {
    Object priority = component instanceof JComponent ? ((JComponent)component).getClientProperty(PopupMenuFunction.POPUP_MENU_PRIORITY) : null;
    return(priority instanceof Integer ? (Integer)priority : PopupPriority.DEFAULT_PRIORITY);
  }
}
