package de.daldavik.core.app.reports.controller;

import java.util.List;

/**
 * The file side of a report: the formats it can be saved in, printing, and loading it again.
 */
public abstract class ReportFileController
{
  private final ReportController reportController;

  protected ReportFileController(ReportController reportController)
  {
    this.reportController = reportController;
  }

  public String getReportName()
  {
    return(this.reportController.getReportName());
  }

  /**
   * The formats the report can be saved in, the default one first.
   */
  public abstract List<ReportExporter> getAvailableExporters();

  public ReportExporter getDefaultExporter()
  {
    // An empty exporter list makes this throw.
    return(this.getAvailableExporters().get(0));
  }

  /**
   * Asks for a printer and prints the report.
   */
  public abstract void print();

  public boolean isReloadSupported()
  {
    return(false);
  }

  /**
   * Loads the report again in the background, where this is supported.
   */
  public void reload()
  {
    // Without reload support this does nothing.
    if(this.isReloadSupported())
    {
      // The report loads on a daemon thread, so the caller does not wait for it.
      Thread thread = new Thread(this.reportController::load,"Report " + this.getReportName());
      thread.setDaemon(true);
      thread.start();
    }
  }
}
