package de.daldavik.infocable.ui.job;

import de.daldavik.cafm.ui.clock.spin.ui.SpinPanel;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.pane.BePatient;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.job.DatabaseJob;
import de.daldavik.infocable.database.methods.job.DatabaseJobFactory;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class provids a job monitor dialog with a spin panel.
 * The calling class has to define the PL/SQL block that is transferred to the
 * database for processing.
 * The callers java.awt.Window and the database has to pasted into the
 * constructor. Then start and wait it.
 * Closing or cancelling the dialog drops the running job.
 */
public final class JobMonitor extends JDialog{
  private static final long serialVersionUID
          = -9186515490974437726L;
  //----------------------------------------------------------------------------
  private final IfcaDatabase database;
  private final transient ArrayList<JobMonitorListener> jobMonitorListeners
          = new ArrayList<>(2);
  private volatile DatabaseJob databaseJob;

  //----------------------------------------------------------------------------
  /**
   * constructor
   * @param <code>owner</code> the owner window of this monitor
   * @param <code>db</code> the database to use by this monitor
   * @param <code>labelText</code> the string for display in this dialog
   */
  public JobMonitor(final Window owner,
          final IfcaDatabase db,
          final String labelText){
    // The title comes from BePatient.BE_PATIENT. The constructor runs dialogInit before the fields
    // below are assigned.
    super(owner, BePatient.BE_PATIENT);
    database = db;
    initUi(labelText);

    // Closing the window through the title bar cancels the running database job, just as the
    // cancel button does.
    this.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e){
        dropJob();
      }
    });
  }

  //----------------------------------------------------------------------------
  /**
   * do necessary initializations, set type, icon, layout and close operation
   */
  @Override
  protected void dialogInit() {
    super.dialogInit();
    
    this.setType(Type.UTILITY);
    this.setIconImage(ImgUtil.getImage(BePatient.ICON_BE_PATIENT));
    this.setLayout(new BorderLayout());
    // The dialog is only hidden so the same instance can be reused for later jobs.
    this.setDefaultCloseOperation(HIDE_ON_CLOSE);
  }
  //----------------------------------------------------------------------------
  /**
   * building the job dialog.
   */
  private void initUi(final String labelText){
    final JobMonitorActionPanel monitorActionPanel
            = new JobMonitorActionPanel();
    getContentPane().add("Center",
            createLabelPanel(labelText));
    getContentPane().add("South",
            monitorActionPanel);
    // The cancel button drops the job. Completion is still reported through monitor, with a
    // canceled state.
    monitorActionPanel.addSingleActionListener((evt) -> dropJob());
    pack();
  }

  //----------------------------------------------------------------------------
  /**
   * returns the spin-panel inclusive the leading label.
   * 
   * @return the execution label line for the start of a job
   */
  private JPanel createLabelPanel(final String labelText){
    final JPanel centerPanel = new JPanel(new RiverLayout());
    centerPanel.add(new SpinPanel());
    centerPanel.add("tab hfill",
            new JLabel(labelText));
    return centerPanel;
  }
  //----------------------------------------------------------------------------
  /**
   * start the processing of the given PL/SQL block.
   * the end of the job notifies the listeners.
   * 
   * @param <code>plSql</code> PL/SQL-Block, dessen Ausführung überwacht wird
   * @throws <code>java.sql.SQLException</code> bei auftretendem SQL-Fehler oder
   * Verbindungsabbruch
   */
  public void startJob(String plSql) throws SQLException{
    // If starting the job fails, the already visible dialog is hidden again before the exception
    // is passed on.
    try {
      final DatabaseJobFactory databaseJobFactory
              = DatabaseJobFactory.getFactory(database, DatabaseJobFactory.class);
      // The dialog becomes visible before the job starts, so a modal owner setting may block here
      // until it is hidden.
      setVisible(true);
      databaseJobFactory.startJob((job, data) ->{
        // The factory calls back on each state change of the job. The 1000L argument is passed
        // through to the factory unchanged.
        monitor(job);
      }, plSql, 1000L);
    } catch (final SQLException sqlException) {
      setVisible(false);
      throw sqlException;
    }
  }
  //----------------------------------------------------------------------------
  /**
   * monitoring of the job itself.
   * 
   * @param job the job whose state changed
   */
  private void monitor(final DatabaseJob job){
    final DatabaseJob.JobState jobState
            = job.getJobState();
    // The class object is shared with dropJob, so dropping and state changes never overlap.
    synchronized (DatabaseJob.class) {
      if (jobState == DatabaseJob.JobState.Running) {
        // While running, the job is remembered so a cancel can drop it.
        databaseJob = job;
      }
      else{
        // Any state other than Running counts as finished. The reference is cleared so a later
        // close drops nothing.
        databaseJob = null;
        JobMonitor.this.setVisible(false);
        // Listeners are notified from a copy, so they can remove themselves during the callback.
        Arrays.stream(getJobMonitorListeners()).forEach((jobMonitorListener)
                -> jobMonitorListener.jobDone(jobState == DatabaseJob.JobState.Canceled));
      }
    }
  }
  //----------------------------------------------------------------------------
  /**
   * drop the running job, if any.
   */
  private void dropJob(){
    // The first check avoids locking when no job runs. It is repeated inside the lock because
    // monitor may clear the job in between.
    if (Objects.nonNull(this.databaseJob)) {
      synchronized (DatabaseJob.class) {
        if (Objects.nonNull(this.databaseJob)) {
          final DatabaseJobFactory
                  databaseJobFactory = DatabaseJobFactory.getFactory(this.database,
                          DatabaseJobFactory.class);
          databaseJobFactory.dropJob(this.databaseJob);
        }
      }
    }
  }
  //----------------------------------------------------------------------------
  /**
   * Adds a listener to the job.
   *
   * @param listener the listener to help this job
   */
  public void addJobMonitorListener(final JobMonitorListener listener){
    // Duplicates are ignored, so each listener is notified only once per finished job.
    if(!jobMonitorListeners.contains(listener)){
      jobMonitorListeners.add(listener);
    }
  }
  //----------------------------------------------------------------------------
  /**
   * remove the given listener from this job.
   * 
   * @param listener the listener to dismiss
   */
  public void removeJobMonitorListener(final JobMonitorListener listener){
    jobMonitorListeners.remove(listener);
  }
  //----------------------------------------------------------------------------
  /**
   * returns the listeners of the job.
   * 
   * @return the array of listeners
   */
  private JobMonitorListener[] getJobMonitorListeners(){
    return jobMonitorListeners.toArray(new JobMonitorListener[jobMonitorListeners.size()]);
  }
  //****************************************************************************
  /**
   * class to build up the action panel of the dialog.
   */
  private static final class JobMonitorActionPanel extends SingleActionPanel{
    //----------------------------------------------------------------------
    /**
     * creates the actionPanel of the JobMonitor.
     */
    private JobMonitorActionPanel(){
      super(ActionType.CANCEL);
    }
    //-----------------------------------------------------------------------
    /**
     * returns the size for the button images.
     * 
     * @return  the image size
     */
    @Override
    protected ImgSize getImgSize(){
      return ImgSize.SMALL;
    }
  }
//******************************************************************************
}
