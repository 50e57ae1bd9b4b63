package de.daldavik.core.ui.popup.menu;

import java.awt.Component;
import java.awt.Point;
import java.util.Collections;
import java.util.List;

/**
 * Contributes entries to a popup menu. The entries are ordered by their rank, the client property
 * {@link #POPUP_MENU_PRIORITY} (see {@link PopupPriority}).
 */
public interface PopupMenuFunction
{
  /**
   * Client property key of the rank (an Integer) of a popup menu entry.
   */
  String POPUP_MENU_PRIORITY = "PopupMenuFunction.Priority";

  /**
   * Shared empty list for functions that contribute nothing; it cannot be modified.
   */
  List<Component> EMPTY_COMPONENT_LIST = Collections.emptyList();

  /**
   * The entries for a popup menu opened on the component at the point, for the data found there.
   */
  List<Component> getPopupMenuComponents(Component component, Point mouseEventPoint, Object[] popupData);
}
