package de.daldavik.core.util.function;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Negative numbers unique in this run of the program: ids of objects not stored yet, which never
 * collide with the positive ids the database hands out.
 */
public final class NegativeUnique
{
  private static final AtomicLong LAST = new AtomicLong();

  private NegativeUnique()
  {
  }

  /**
   * -1, -2, -3, ...
   */
  public static long nextLong()
  {
    return(LAST.decrementAndGet());
  }
}
