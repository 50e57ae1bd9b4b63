package de.daldavik.core.tooltip;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.AppDataFactory;

/**
 * The user's choice whether the views show tooltips, kept in the user's settings; tooltips are shown
 * unless switched off.
 */
public final class TooltipOption
{
  /**
   * Package-visible, so code in this package reads and writes the same key.
   */
  static final String KEY_SHOW_TOOLTIP = "showTooltip";

  private static final TooltipOption INSTANCE = new TooltipOption();

  private final AppData appData = AppDataFactory.getInstance().getAppData(TooltipOption.class);

  private TooltipOption()
  {
  }

  public static TooltipOption getInstance()
  {
    return(INSTANCE);
  }

  public boolean isShowTooltip()
  {
    // True when nothing is stored: tooltips are on until the user switches them off.
    return(this.appData.getBoolean(KEY_SHOW_TOOLTIP,true));
  }
}
