package de.daldavik.core.app.reports;

import de.daldavik.core.app.reports.controller.ReportController;

/**
 * Told about a report: loading, loaded or failed, and changes of its page and zoom. Every callback
 * has an empty default and is called on the event dispatch thread.
 */
public interface ReportListener
{
  /**
   * A listener overrides only the callbacks it needs; the others do nothing.
   */
  public default void reportWillBeLoaded(ReportController reportController)
  {
  }

  public default void reportLoaded(ReportController reportController)
  {
  }

  public default void reportLoadFailed(ReportController reportController)
  {
  }

  public default void pageChanged(ReportController reportController)
  {
  }

  public default void zoomChanged(ReportController reportController)
  {
  }
}
