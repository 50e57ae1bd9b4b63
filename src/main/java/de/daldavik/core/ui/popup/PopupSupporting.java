package de.daldavik.core.ui.popup;

import de.daldavik.core.ui.popup.support.PopupSupport;

/**
 * Owner of a {@link PopupSupport}, to which popup menu functions can be added.
 */
public interface PopupSupporting
{
  /**
   * Functions added to the returned support appear in this owner's popup menus.
   */
  public PopupSupport getPopupSupport();
}
