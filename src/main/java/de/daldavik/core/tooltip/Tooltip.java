package de.daldavik.core.tooltip;

import java.awt.Shape;

/**
 * Gives the tooltip text of the objects of a view.
 *
 * @param <T> type of the objects
 */
public interface Tooltip<T>
{
  /**
   * The text of the object, or null for no tooltip.
   */
  public String getTooltipText(T t);

  /**
   * The text of a shape of a reference drawing, or null for no tooltip.
   */
  public default String getReferenceTooltipText(Shape shape)
  {
    // By default, reference shapes have no tooltip.
    return(null);
  }

  /**
   * Whether tooltips are shown now: as the user chose in {@link TooltipOption}.
   */
  public default boolean showTooltip()
  {
    // Read on every call, so a changed setting takes effect without rebuilding the view.
    return(TooltipOption.getInstance().isShowTooltip());
  }
}
