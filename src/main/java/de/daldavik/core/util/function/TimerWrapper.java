package de.daldavik.core.util.function;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a task once after a delay on a timer thread of its own. Starting it again before the delay
 * is over drops the waiting task, so of several requests in quick succession only the last one
 * runs.
 */
public class TimerWrapper
{
  private final String name;

  private final int delay;

  private Timer timer;

  private volatile boolean alive;

  /**
   * @param delay delay in milliseconds
   */
  public TimerWrapper(int delay)
  {
    this(TimerWrapper.class.getName(),delay);
  }

  /**
   * @param name name of the timer thread
   * @param delay delay in milliseconds
   */
  public TimerWrapper(String name, int delay)
  {
    this.name = name;
    this.delay = delay;
  }

  /**
   * Runs the task with the parameters after the delay, in place of a task still waiting.
   */
  public synchronized void startTimer(Consumer<Object[]> task, Object... params)
  {
    this.cancelTimer();
    this.timer = new Timer(this.name,true);
    this.alive = true;
    Timer own = this.timer;

    own.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        try
        {
          task.accept(params);
        }
        catch(RuntimeException e)
        {
          Logger.getLogger(TimerWrapper.class.getName()).log(Level.SEVERE,e.getLocalizedMessage(),e);
        }
        finally
        {
          synchronized(TimerWrapper.this)
          {
            own.cancel();

            if(TimerWrapper.this.timer == own)
            {
              TimerWrapper.this.timer = null;
              TimerWrapper.this.alive = false;
            }
          }
        }
      }
    },Math.max(0,this.delay));
  }

  /**
   * Drops the waiting task; a task already running goes on.
   */
  public synchronized void cancelTimer()
  {
    if(this.timer != null)
    {
      this.timer.cancel();
      this.timer = null;
    }

    this.alive = false;
  }

  /**
   * Whether a task is waiting or running.
   */
  public boolean isAlive()
  {
    return(this.alive);
  }
}
