package de.daldavik.core.app.reports.controller;

import de.daldavik.core.app.reports.ReportListener;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Optional;
import java.util.Set;

import javax.swing.JComponent;

/**
 * Stands for the report that is shown now, out of all the reports it was given: it answers with
 * that report's name, content and controllers, and passes on the events of all its reports to its
 * own listeners. A loaded main report becomes the shown one; a sub-report becomes it when it is the
 * first one or when it is chosen with {@link #setReportController}.
 *
 * @param <T> type of the component that shows the reports
 */
public class ReportControllerWrapper<T extends JComponent> extends ReportController implements ReportControllerConsumer<T>
{
  /**
   * This is an identity set, so a report counts once even when equals would match another report,
   * and each report gets exactly one Forwarder.
   */
  private final Set<ReportController> reportControllers = Collections.newSetFromMap(new IdentityHashMap<>());

  /**
   * The Forwarder sets this on the loading thread while other threads read it.
   */
  private volatile ReportController reportController;

  public ReportControllerWrapper()
  {
  }

  /**
   * Makes the report the shown one and tells the listeners of its page and zoom.
   */
  public void setReportController(ReportController reportController)
  {
    // Registering here lets the events of a report chosen directly reach the wrapper's listeners
    // too.
    this.register(reportController);
    this.reportController = reportController;
    // These events are fired so listeners refresh their page and zoom display for the new report.
    getReportListenerSupport().firePageChanged(reportController);
    getReportListenerSupport().fireZoomChanged(reportController);
  }

  public Optional<ReportController> getOptionalReportController()
  {
    return(Optional.ofNullable(this.reportController));
  }

  /**
   * Loads the report in the background.
   */
  @Override
  public void accept(ReportController reportController)
  {
    this.register(reportController);
    // Each report loads on its own daemon thread, named after the report, so a load in progress
    // never keeps the program from exiting.
    Thread thread = new Thread(reportController::load,"Report " + reportController.getReportName());
    thread.setDaemon(true);
    thread.start();
  }

  private synchronized void register(ReportController controller)
  {
    if(this.reportControllers.add(controller))
    {
      // The listener is added only when the report is new, so a report accepted twice still
      // forwards each event once.
      controller.getReportListenerSupport().addReportListener(new Forwarder());
    }
  }

  /**
   * Loads the shown report again on the calling thread.
   */
  @Override
  public void load()
  {
    // The shown report fires its own events, and they reach the wrapper's listeners through its
    // Forwarder. The wrapper fires none itself, and with no shown report this does nothing.
    this.getOptionalReportController().ifPresent(ReportController::load);
  }

  @Override
  protected void loadReport()
  {
    this.load();
  }

  @Override
  public String getReportName()
  {
    return(this.getOptionalReportController().map(ReportController::getReportName).orElse(null));
  }

  @Override
  public boolean isSubReport()
  {
    return(this.getOptionalReportController().map(ReportController::isSubReport).orElse(false));
  }

  @Override
  public Object getReportContent()
  {
    return(this.getOptionalReportController().map(ReportController::getReportContent).orElse(null));
  }

  @Override
  public Optional<ReportFileController> getOptionalReportFileController()
  {
    return(this.getOptionalReportController().flatMap(ReportController::getOptionalReportFileController));
  }

  @Override
  public Optional<ReportPageController> getOptionalReportPageController()
  {
    return(this.getOptionalReportController().flatMap(ReportController::getOptionalReportPageController));
  }

  @Override
  public Optional<ReportZoomController> getOptionalReportZoomController()
  {
    return(this.getOptionalReportController().flatMap(ReportController::getOptionalReportZoomController));
  }

  /**
   * Passes the events of one report on to the wrapper's listeners.
   */
  private final class Forwarder implements ReportListener
  {
    @Override
    public void reportWillBeLoaded(ReportController controller)
    {
      getReportListenerSupport().fireReportWillBeLoaded(controller);
    }

    @Override
    public void reportLoaded(ReportController controller)
    {
      // The first report that loads becomes the shown one, even if it is a sub-report. A later
      // main report always takes over; a later sub-report never does.
      if(reportController == null || !controller.isSubReport())
      {
        reportController = controller;
      }

      // The shown report is set before firing, so listeners that ask the wrapper already see it.
      getReportListenerSupport().fireReportLoaded(controller);
    }

    @Override
    public void reportLoadFailed(ReportController controller)
    {
      getReportListenerSupport().fireReportLoadFailed(controller);
    }

    @Override
    public void pageChanged(ReportController controller)
    {
      getReportListenerSupport().firePageChanged(controller);
    }

    @Override
    public void zoomChanged(ReportController controller)
    {
      getReportListenerSupport().fireZoomChanged(controller);
    }
  }
}
