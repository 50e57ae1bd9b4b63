/*
 * Keeps report listeners in a copy-on-write list, so they may be added or removed from any thread.
 * Each fire method goes through one private dispatcher, which calls the matching ReportListener
 * callback on every listener in the order they were added. A firing walks the list as it stands
 * when its callbacks start, so a listener added or removed during that firing does not change it.
 */
package de.daldavik.core.app.reports;

import de.daldavik.core.app.reports.controller.ReportController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import javax.swing.SwingUtilities;

/**
 * The {@link ReportListener}s of a report. Events are passed on on the event dispatch thread,
 * straight away when fired there, else in order as soon as the thread comes to them.
 */
public class ReportListenerSupport
{
  private final List<ReportListener> listeners = new CopyOnWriteArrayList<>();

  public void addReportListener(ReportListener listener)
  {
    this.listeners.add(listener);
  }

  public void removeReportListener(ReportListener listener)
  {
    this.listeners.remove(listener);
  }

  public void fireReportWillBeLoaded(ReportController reportController)
  {
    this.fire(ReportListener::reportWillBeLoaded,reportController);
  }

  public void fireReportLoaded(ReportController reportController)
  {
    this.fire(ReportListener::reportLoaded,reportController);
  }

  public void fireReportLoadFailed(ReportController reportController)
  {
    this.fire(ReportListener::reportLoadFailed,reportController);
  }

  public void firePageChanged(ReportController reportController)
  {
    this.fire(ReportListener::pageChanged,reportController);
  }

  public void fireZoomChanged(ReportController reportController)
  {
    this.fire(ReportListener::zoomChanged,reportController);
  }

  private void fire(BiConsumer<ReportListener,ReportController> event, ReportController reportController)
  {
    Runnable r = () -> this.listeners.forEach(l -> event.accept(l,reportController));

    if(SwingUtilities.isEventDispatchThread())
    {
      r.run();
    }
    else
    {
      // Off the event dispatch thread the callbacks are queued instead, so the fire method returns
      // before any listener runs, and the list is read only when the queued task starts.
      SwingUtilities.invokeLater(r);
    }
  }
}
