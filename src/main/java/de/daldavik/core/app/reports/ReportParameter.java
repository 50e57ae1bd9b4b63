package de.daldavik.core.app.reports;

/**
 * A named value a report is filled with.
 *
 * @param <T> type of the value
 */
public interface ReportParameter<T>
{
  public String getName();

  public T getValue();

  /**
   * Whether the user is asked for the value before the report is made.
   */
  public default boolean isForPrompting()
  {
    // Parameters are asked for unless an implementation overrides this.
    return(true);
  }
}
