package de.daldavik.core.app;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The program's command line: options written as "-name" or "-name value".
 */
public final class CommandLine
{
  private static CommandLine instance = new CommandLine(new String[0]);

  private final Map<String,String> options = new LinkedHashMap<>();

  private CommandLine(String[] args)
  {
    for(int i = 0;i < args.length;i++)
    {
      if(args[i].startsWith("-") && args[i].length() > 1)
      {
        String name = args[i].substring(1);
        String value = null;

        if(i + 1 < args.length && !args[i + 1].startsWith("-"))
        {
          value = args[++i];
        }

        this.options.put(name,value);
      }
    }
  }

  static void init(String[] args)
  {
    instance = new CommandLine(args != null ? args : new String[0]);
  }

  public static CommandLine getInstance()
  {
    return(instance);
  }

  public boolean hasOption(String name)
  {
    return(this.options.containsKey(name));
  }

  /**
   * The value given after the option, or null.
   */
  public String getOptionValue(String name)
  {
    return(this.options.get(name));
  }
}
