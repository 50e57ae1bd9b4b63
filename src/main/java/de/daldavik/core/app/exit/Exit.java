package de.daldavik.core.app.exit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Ends the program: runs its exit listeners in order of their priority, the highest first, so
 * that a listener of priority 0 (such as closing the database) runs after all the others.
 */
public final class Exit
{
  public static final int DEFAULT_PRIORITY = 10;

  /**
   * Kept in the order added; sorting is stable, so listeners of equal priority run in that order.
   */
  private static final List<Entry> LISTENERS = new ArrayList<>();

  private Exit()
  {
  }

  public static void addExitListener(ExitListener listener)
  {
    addExitListener(DEFAULT_PRIORITY,listener);
  }

  public static synchronized void addExitListener(int priority, ExitListener listener)
  {
    LISTENERS.add(new Entry(priority,listener));
  }

  /**
   * Runs the given code when the program ends, as the {@link ExitListener#exit()} step.
   */
  public static void addExitListener(int priority, Runnable exit)
  {
    addExitListener(priority,new ExitListener()
    {
      @Override
      public void exit()
      {
        exit.run();
      }
    });
  }

  /**
   * The listeners in the order they are run.
   */
  static synchronized List<ExitListener> getExitListeners()
  {
    List<Entry> entries = new ArrayList<>(LISTENERS);
    // Highest first: priorities 20, 10 and 0 run in that order.
    entries.sort(Comparator.comparingInt((Entry e) -> e.priority).reversed());
    return(entries.stream().map(e -> e.listener).toList());
  }

  public static void exit(int status)
  {
    // Taken once, so a listener added while exiting is not run.
    List<ExitListener> listeners = getExitListeners();

    for(ExitListener l : listeners)
    {
      // Every beforeExit runs before any exit, so state can be saved while all resources are still
      // open.
      run(l::beforeExit);
    }

    for(ExitListener l : listeners)
    {
      run(l::exit);
    }

    System.exit(status);
  }

  /**
   * A RuntimeException from a listener is logged and the others still run, so System.exit is still
   * reached.
   */
  private static void run(Runnable step)
  {
    try
    {
      step.run();
    }
    catch(RuntimeException e)
    {
      Logger.getLogger(Exit.class.getName()).log(Level.SEVERE,e.getLocalizedMessage(),e);
    }
  }

  private record Entry(int priority, ExitListener listener)
  {
  }
}
