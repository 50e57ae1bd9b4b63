package de.daldavik.core.app.reports.controller;

import de.daldavik.core.app.reports.ReportListenerSupport;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A report: its name, the component that shows it, and the controllers for its file (save, print,
 * reload), its pages and its zoom, as far as the report has them.
 */
public abstract class ReportController
{
  /**
   * Each report has its own listeners, and the wrapper forwards them to its own.
   */
  private final ReportListenerSupport reportListenerSupport = new ReportListenerSupport();

  public ReportListenerSupport getReportListenerSupport()
  {
    return(this.reportListenerSupport);
  }

  public abstract String getReportName();

  /**
   * Whether the report belongs to another one and is shown beside it.
   */
  public abstract boolean isSubReport();

  /**
   * The component that shows the report.
   */
  public abstract Object getReportContent();

  public Optional<ReportFileController> getOptionalReportFileController()
  {
    // Reports without file, page or zoom support keep these empty defaults.
    return(Optional.empty());
  }

  public Optional<ReportPageController> getOptionalReportPageController()
  {
    return(Optional.empty());
  }

  public Optional<ReportZoomController> getOptionalReportZoomController()
  {
    return(Optional.empty());
  }

  /**
   * Loads the report on the calling thread; the listeners are told before, and after it was loaded
   * or failed.
   */
  public void load()
  {
    // This is fired before any work starts, and exactly one of loaded or loadFailed follows.
    this.reportListenerSupport.fireReportWillBeLoaded(this);

    try
    {
      this.loadReport();
      this.reportListenerSupport.fireReportLoaded(this);
    }
    catch(Exception e)
    {
      // Every Exception, a null document included, ends here: it is logged and reported as
      // loadFailed, never thrown to the caller. Errors are not caught.
      Logger.getLogger(ReportController.class.getName()).log(Level.SEVERE,e.getLocalizedMessage(),e);
      this.reportListenerSupport.fireReportLoadFailed(this);
    }
  }

  /**
   * Makes or reads the report and shows it in the content.
   */
  protected abstract void loadReport() throws Exception;
}
