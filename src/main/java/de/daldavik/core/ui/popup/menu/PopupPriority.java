package de.daldavik.core.ui.popup.menu;

/**
 * Ranks of the entries of popup menus, stored as client property
 * {@link PopupMenuFunction#POPUP_MENU_PRIORITY} of an entry; entries with lower rank come first.
 */
public interface PopupPriority
{
  /**
   * Rank of entries that carry none: behind all ranked entries.
   */
  int DEFAULT_PRIORITY = Integer.MAX_VALUE;
}
