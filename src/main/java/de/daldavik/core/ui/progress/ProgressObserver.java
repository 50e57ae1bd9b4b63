package de.daldavik.core.ui.progress;

import de.daldavik.core.util.SwingUtil;

/**
 * Creates the progress windows of the jobs, over the window that is active when a job starts.
 */
public final class ProgressObserver
{
  /**
   * Created together with the class, so getInstance needs no locking.
   */
  private static final ProgressObserver INSTANCE = new ProgressObserver();

  private ProgressObserver()
  {
  }

  public static ProgressObserver getInstance()
  {
    return(INSTANCE);
  }

  /**
   * A progress with this title; one of unknown length (indeterminate) is shown at once, any other
   * with its first percentage.
   */
  public Progress createProgress(String title, boolean indeterminate)
  {
    // The owner is the window active at this call, so each progress sits over the window where its
    // job started.
    return(new ProgressAdapter(SwingUtil.getActiveWindow(),title,indeterminate));
  }

  /**
   * A progress of known length without title yet, shown with its first percentage.
   */
  public Progress createSimpleProgress()
  {
    return(this.createProgress(null,false));
  }
}
