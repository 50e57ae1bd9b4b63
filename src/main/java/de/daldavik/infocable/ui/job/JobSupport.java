package de.daldavik.infocable.ui.job;

import de.daldavik.core.util.WindowUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;

import java.awt.Component;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Provides support for running jobs on database with JobMonitor. To start a
 * database job, startJob(..) must be called with a PL/SQL block. When the job
 * has ended, the given consumer is called with the cancel state.
 */
public class JobSupport implements IfcaDatabaseCompound {

  private final IfcaDatabase ifcaDatabase;
  private final Component component;
  private final String jobLabel;
  private JobMonitor jobMonitor;

  /**
   * Initialize database instance and the dialogComponent on which this
   * {@code JobSupport} is used.
   * 
   * @param database the database instance for database jobs
   * @param dialogComponent the calling component, e.g if the owning window must
   * be determined or used as the parent Component for the job Dialog
   * @param _jobLabel the text shown in the job dialog
   */
  public JobSupport(final IfcaDatabase database,
                    final Component dialogComponent,
                    final String _jobLabel) {
    ifcaDatabase = database;
    component = dialogComponent;
    jobLabel = _jobLabel;
  }
  //----------------------------------------------------------------------------

  /**
   * Returns the {@link JobMonitor}. On the first call, a {@code JobMonitor} is
   * created. Before returning,
   * {@link WindowUtil#setWindowLocation(java.awt.Window, java.awt.Component)}
   * is called. On second and further call, only
   * {@link WindowUtil#setWindowLocation(java.awt.Window, java.awt.Component)}
   * is executed.
   * 
   * @return JobMonitor for an excuting PL_SQL procedure
   */
  private JobMonitor getJobMonitor() {
    // A single monitor is created lazily and reused for all jobs started through this support. It
    // is repositioned on every access.
    if (Objects.isNull(jobMonitor)) {
      jobMonitor = new JobMonitor(
              SwingUtilities.getWindowAncestor(component),
              getDatabase(), jobLabel);
    }
    WindowUtil.setWindowLocation(jobMonitor, component);
    return jobMonitor;
  }

  //----------------------------------------------------------------------------
  /**
   * Returns the {@link IfcaDatabase}.
   * 
   * @return the database instance for executing database jobs
   */
  @Override
  public IfcaDatabase getDatabase() {
    return ifcaDatabase;
  }

  //----------------------------------------------------------------------------
  /**
   * starts a job on the database. After calling the method, the
   * {@link JobMonitor} is visible. If the job is terminated the JobMonitor is
   * not visible and the specified consumer is called.
   * 
   * @param plSql the PL/SQL block to run
   * @param consumer receives true if the job was canceled
   * @throws java.sql.SQLException by database error or connection errors
   */
  public void startJob(final String plSql,
                       final Consumer<Boolean> consumer) throws SQLException {
    // Each start adds a new listener, which removes itself after the job finishes, so consumers
    // from earlier jobs are not called again.
    getJobMonitor().addJobMonitorListener(
            new DatabaseJobSupportJobMonitorListener(consumer));
    // Pending work is committed first, so the job operates on committed data.
    getDatabase().commitTransaction();
    getJobMonitor().startJob(plSql);
  }

  //****************************************************************************
  private final class DatabaseJobSupportJobMonitorListener implements
          JobMonitorListener {
    private final Consumer<Boolean> booleanConsumer;
    //--------------------------------------------------------------------------

    private DatabaseJobSupportJobMonitorListener(final Consumer<Boolean> consumer) {
      booleanConsumer = consumer;
    }
    //--------------------------------------------------------------------------

    /**
     * {@inheritDoc  }
     * 
     * @param canceled true if the job was canceled
     */
    @Override
    public void jobDone(final boolean canceled) {
      // The listener removes itself first, so it fires only once. A null consumer is allowed and
      // is skipped.
      getJobMonitor().removeJobMonitorListener(this);
      Optional.ofNullable(booleanConsumer).
        ifPresent(consumer ->
          consumer.accept(canceled));
    }
  }
}
