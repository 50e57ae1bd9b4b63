package de.daldavik.core.util.debug;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The program's error log: warnings and errors, with their stack traces, written to the file
 * "daldavik.log" in the user's home folder (rolling over at 1 MB, two generations kept), or to the
 * console where the file cannot be written.
 */
public final class LoggingHandler
{
  static final String LOGGER_NAME = "de.daldavik";

  private static Handler instance;

  private LoggingHandler()
  {
  }

  public static synchronized Handler getInstance()
  {
    if(instance == null)
    {
      Handler handler;

      try
      {
        handler = new FileHandler(System.getProperty("user.home") + File.separator + "daldavik%g.log",1 << 20,2,true);
      }
      catch(IOException | RuntimeException e)
      {
        handler = new ConsoleHandler();
      }

      handler.setFormatter(new SimpleFormatter());
      handler.setLevel(Level.WARNING);
      instance = handler;
    }

    return(instance);
  }

  /**
   * Logs the throwable as an error with its stack trace.
   */
  public static void logThrowable(Throwable throwable)
  {
    Logger logger = Logger.getLogger(LOGGER_NAME);

    synchronized(LoggingHandler.class)
    {
      Handler handler = getInstance();

      boolean attached = false;

      for(Handler h : logger.getHandlers())
      {
        attached |= h == handler;
      }

      if(!attached)
      {
        logger.addHandler(handler);
      }
    }

    logger.log(Level.SEVERE,throwable.getLocalizedMessage(),throwable);
  }
}
