package de.daldavik.infocable.ui.job;

/**
 * Listener for reacting on job monitor events.
 */
@FunctionalInterface
public interface JobMonitorListener{
  /**
   * notify listener about termination of the job.
   * @param <code>canceled</code> as true if the job was canceled
   */
    void jobDone(boolean canceled);
}
