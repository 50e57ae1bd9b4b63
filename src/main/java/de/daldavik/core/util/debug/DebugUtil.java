package de.daldavik.core.util.debug;

import de.daldavik.core.app.CommandLine;

/**
 * Whether the program runs for debugging: started with the command-line option "-debug".
 */
public final class DebugUtil
{
  static final String OPTION = "debug";

  private DebugUtil()
  {
  }

  public static boolean isDebug()
  {
    return(CommandLine.getInstance().hasOption(OPTION));
  }
}
