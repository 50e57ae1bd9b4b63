package de.daldavik.core.util;

/**
 * Helpers for work that may be cancelled by interrupting its thread.
 */
public final class ThreadUtil
{
  private ThreadUtil()
  {
  }

  /**
   * Throws when the current thread was interrupted, so long work stops at this point; the
   * interrupted state is cleared.
   */
  public static void checkCurrentThreadIsntInterrupted() throws InterruptedException
  {
    if(Thread.interrupted())
    {
      throw new InterruptedException(Thread.currentThread().getName());
    }
  }

  /**
   * Interrupts the thread and waits up to the time for it to end; nothing happens for null or a
   * thread that has ended.
   */
  public static void interruptThread(Thread thread, int waitMillis)
  {
    // The current thread is skipped, because joining itself would only wait out the time.
    if(thread == null || !thread.isAlive() || thread == Thread.currentThread())
    {
      return;
    }

    thread.interrupt();

    try
    {
      // At least 1 ms, because join(0) waits without a limit.
      thread.join(Math.max(1,waitMillis));
    }
    catch(InterruptedException e)
    {
      // Restores the interrupted state that the exception cleared, so the caller can still see it.
      Thread.currentThread().interrupt();
    }
  }
}
