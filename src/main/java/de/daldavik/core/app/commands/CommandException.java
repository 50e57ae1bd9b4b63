package de.daldavik.core.app.commands;

/**
 * A command could not be run: unknown, disabled, or failing with its arguments.
 */
public class CommandException extends Exception
{
  private static final long serialVersionUID = 4410387163017405923L;

  /**
   * Used where no underlying failure caused the refusal, such as an unknown or disabled command.
   */
  public CommandException(String message)
  {
    super(message);
  }

  /**
   * Keeps the failure of the function as the cause, so its stack trace is not lost.
   */
  public CommandException(String message, Throwable cause)
  {
    super(message,cause);
  }
}
