package de.daldavik.core.util.debug;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;

/**
 * Detailed logging for debugging: a console handler that passes on every level when the program
 * runs with "-debug" (see {@link DebugUtil}) and nothing otherwise.
 */
public final class IfcaLogging
{
  private static Handler instance;

  private IfcaLogging()
  {
  }

  public static synchronized Handler getInstance()
  {
    if(instance == null)
    {
      instance = new ConsoleHandler();
      instance.setLevel(DebugUtil.isDebug() ? Level.ALL : Level.OFF);
    }

    return(instance);
  }
}
