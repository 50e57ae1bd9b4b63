package de.daldavik.core.app.reset;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resets the whole program, for instance after the data was changed outside of it: first every
 * listener prepares, then the listeners are reset in the order of their {@link GlobalResetOrder},
 * within one order in the order they were added.
 */
public final class GlobalResetHandler
{
  private static final GlobalResetHandler INSTANCE = new GlobalResetHandler();

  /**
   * This list is only touched inside the synchronized methods.
   */
  private final List<GlobalResetListener> listeners = new ArrayList<>();

  private GlobalResetHandler()
  {
  }

  public static GlobalResetHandler getInstance()
  {
    return(INSTANCE);
  }

  public synchronized void addGlobalResetListener(GlobalResetListener listener)
  {
    this.listeners.add(listener);
  }

  public synchronized void removeGlobalResetListener(GlobalResetListener listener)
  {
    this.listeners.remove(listener);
  }

  /**
   * The listeners in the order they are reset.
   */
  synchronized List<GlobalResetListener> getGlobalResetListeners()
  {
    List<GlobalResetListener> list = new ArrayList<>(this.listeners);
    // The enum sorts as First, Normal, Last, and List.sort is stable, so listeners with the same
    // order keep the order they were added in.
    list.sort(Comparator.comparing(GlobalResetListener::getGlobalResetOrder));
    return(list);
  }

  /**
   * Resets all listeners; a failing listener is logged and the others go on.
   */
  public void reset()
  {
    // The list is a copy taken under the lock, so listeners added or removed during a reset do not
    // change this run.
    List<GlobalResetListener> list = this.getGlobalResetListeners();
    // Every prepare step finishes before any reset step starts.
    list.forEach(l -> run(l::prepareReset));
    list.forEach(l -> run(l::reset));
  }

  private static void run(Runnable step)
  {
    try
    {
      step.run();
    }
    catch(RuntimeException e)
    {
      // Only RuntimeExceptions are caught, so an Error stops the rest of the reset.
      Logger.getLogger(GlobalResetHandler.class.getName()).log(Level.SEVERE,e.getLocalizedMessage(),e);
    }
  }
}
