package de.daldavik.core.app.reports.controller;

/**
 * The pages of a report: which one is shown, and going to another one. An index outside the report
 * is moved to its first or last page; every page change is told to the report's listeners.
 */
public abstract class ReportPageController
{
  /**
   * A page relative to the one shown.
   */
  public enum ReportPage
  {
    First,
    Previous,
    Next,
    Last
  }

  private final ReportController reportController;

  protected ReportPageController(ReportController reportController)
  {
    this.reportController = reportController;
  }

  public abstract int getPageCount();

  /**
   * Index of the page shown, from 0.
   */
  public abstract int getPageIndex();

  /**
   * Shows the page of the index, which lies inside the report.
   */
  protected abstract void showPage(int pageIndex);

  public boolean hasPages()
  {
    return(this.getPageCount() > 0);
  }

  /**
   * Shows the page; nothing happens in a report without pages.
   */
  public void setPageIndex(int pageIndex)
  {
    int count = this.getPageCount();

    if(count == 0)
    {
      return;
    }

    // The index is kept within 0 to count - 1. With 5 pages, -1 shows page 0 and 7 shows page 4.
    this.showPage(Math.max(0,Math.min(count - 1,pageIndex)));
    // This is fired even when the page stays the same, for example Next on the last page.
    this.reportController.getReportListenerSupport().firePageChanged(this.reportController);
  }

  public void goTo(ReportPage reportPage)
  {
    switch(reportPage)
    {
      case First:
        this.setPageIndex(0);
        break;
      case Previous:
        // On the first page this gives -1, which setPageIndex turns back into 0.
        this.setPageIndex(this.getPageIndex() - 1);
        break;
      case Next:
        this.setPageIndex(this.getPageIndex() + 1);
        break;
      case Last:
        this.setPageIndex(this.getPageCount() - 1);
        break;
    }
  }
}
