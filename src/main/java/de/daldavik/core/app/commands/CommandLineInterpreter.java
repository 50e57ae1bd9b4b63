package de.daldavik.core.app.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs command lines: the first word names the function, the following words are its arguments.
 * Functions register while they are available and are found by their command word, ignoring case.
 */
public final class CommandLineInterpreter
{
  private static final CommandLineInterpreter INSTANCE = new CommandLineInterpreter();

  /**
   * Keyed by the trimmed lower-case command word; insertion order is the order
   * getCommandInterpreters returns.
   */
  private final Map<String,CommandInterpreter> interpreters = new LinkedHashMap<>();

  private CommandLineInterpreter()
  {
  }

  public static CommandLineInterpreter getInstance()
  {
    return(INSTANCE);
  }

  private static String key(String command)
  {
    // Locale.ROOT keeps the key the same under any default locale: "Info" and "INFO" both give
    // "info".
    return(command.trim().toLowerCase(Locale.ROOT));
  }

  public synchronized void addCommandInterpreter(CommandInterpreter commandInterpreter)
  {
    // A second function with the same word, in any case, replaces the first.
    this.interpreters.put(key(commandInterpreter.getCommand()),commandInterpreter);
  }

  public synchronized void removeCommandInterpreter(String command)
  {
    this.interpreters.remove(key(command));
  }

  public synchronized List<CommandInterpreter> getCommandInterpreters()
  {
    return(new ArrayList<>(this.interpreters.values()));
  }

  /**
   * Runs a command line.
   *
   * @return the result of the function, or null
   * @throws CommandException for an empty line, an unknown command or a failing function
   */
  public Object interpret(String commandLine) throws CommandException
  {
    // Splitting a blank line gives one empty word, which the check below rejects.
    String[] words = commandLine == null ? new String[0] : commandLine.trim().split("\\s+");

    if(words.length == 0 || words[0].isEmpty())
    {
      throw new CommandException("No command given.");
    }

    CommandInterpreter interpreter;

    // Only the lookup holds the lock, so a long-running function does not block other threads
    // registering commands.
    synchronized(this)
    {
      interpreter = this.interpreters.get(key(words[0]));
    }

    if(interpreter == null)
    {
      throw new CommandException("Unknown command '" + words[0] + "'.");
    }

    // The words after the command, copied into a list the function may change: "open a b" gives
    // [a, b].
    return(interpreter.execute(new ArrayList<>(Arrays.asList(words).subList(1,words.length))));
  }
}
