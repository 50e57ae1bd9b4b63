package de.daldavik.core.app.commands;

import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Objects;

import javax.swing.Action;

/**
 * A function of the program that can be called by its command word from the command line and that
 * can be made a favourite. A function with a ribbon action is run by firing that action.
 */
public interface CommandInterpreter
{
  /**
   * The word that calls this function.
   */
  public String getCommand();

  /**
   * Runs the function with the words that followed the command.
   *
   * @return a result of the function, or null
   * @throws CommandException when the function has no action or its action is disabled
   */
  public default Object execute(List<String> argv) throws CommandException
  {
    RibbonAction action = this.getRibbonAction();

    // Without an action there is nothing to fire, so the call fails rather than quietly returning
    // null.
    if(action == null)
    {
      throw new CommandException("Command '" + this.getCommand() + "' cannot be executed.");
    }

    // A disabled action is refused here, not fired, so the command line cannot do more than the
    // ribbon allows.
    if(!action.isEnabled())
    {
      throw new CommandException("Command '" + this.getCommand() + "' is disabled.");
    }

    // The event's source is this function and its action command is the command word.
    action.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,this.getCommand()));
    // The action gives no result back, so the default always returns null; a function with a
    // result overrides execute.
    return(null);
  }

  /**
   * The name shown to the user: the name of the ribbon action, else the command.
   */
  public default String getName()
  {
    RibbonAction action = this.getRibbonAction();
    // A missing action or a null name falls back to the command word.
    Object name = action != null ? action.getValue(Action.NAME) : null;
    return(Objects.nonNull(name) ? name.toString() : this.getCommand());
  }

  /**
   * The action that runs this function, or null.
   */
  public default RibbonAction getRibbonAction()
  {
    return(null);
  }

  /**
   * A new button for the ribbon action, or null without one.
   */
  public default RibbonAbstractButton getRibbonAbstractButton()
  {
    RibbonAction action = this.getRibbonAction();
    // Each call makes a new toggle button, so a caller that wants one button must keep it.
    return(action != null ? new RibbonToggleButton(action) : null);
  }

  public default boolean isFavorite()
  {
    // Asks the shared list; setFavorite below only receives notice and stores nothing.
    return(Favorites.getInstance().getFavorites().contains(this));
  }

  /**
   * Told by {@link Favorites} when this function becomes or stops being a favourite.
   */
  public default void setFavorite(boolean favorite)
  {
  }
}
