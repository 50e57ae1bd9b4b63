package de.daldavik.core.app.commands;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * The functions the program offers and, in the user's order, the ones chosen as favourites.
 * Listeners learn of a function becoming or stopping being a favourite ({@link #PROPERTY_FAVORITE},
 * the event's source is the function) and of two favourites changing places
 * ({@link #PROPERTY_FAVORITES_SWAPPED}, old and new value are their indices).
 */
public final class Favorites
{
  public static final String PROPERTY_FAVORITE = Favorites.class.getName() + "#favorite";

  public static final String PROPERTY_FAVORITES_SWAPPED = Favorites.class.getName() + "#favoritesSwapped";

  private static final Favorites INSTANCE = new Favorites();

  /**
   * Every favourite is also in this list, because setFavorite offers the function before changing
   * the favourites.
   */
  private final List<CommandInterpreter> functions = new ArrayList<>();

  private final List<CommandInterpreter> favorites = new ArrayList<>();

  private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

  private Favorites()
  {
  }

  public static Favorites getInstance()
  {
    return(INSTANCE);
  }

  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
  {
    this.propertyChangeSupport.addPropertyChangeListener(propertyName,listener);
  }

  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
  {
    this.propertyChangeSupport.removePropertyChangeListener(propertyName,listener);
  }

  /**
   * Offers a function; a function offered twice is kept once.
   */
  public synchronized void addFunction(CommandInterpreter function)
  {
    // Compares with equals, so equal functions count as one.
    if(!this.functions.contains(function))
    {
      this.functions.add(function);
    }
  }

  /**
   * A copy of all offered functions.
   */
  public synchronized List<CommandInterpreter> getFunctions()
  {
    return(new ArrayList<>(this.functions));
  }

  /**
   * A copy of the favourites in their order.
   */
  public synchronized List<CommandInterpreter> getFavorites()
  {
    return(new ArrayList<>(this.favorites));
  }

  /**
   * Makes the function a favourite, appended at the end, or removes it from the favourites; nothing
   * happens when it already is in the wanted state.
   */
  public void setFavorite(CommandInterpreter function, boolean favorite)
  {
    synchronized(this)
    {
      // Returning here means no listener hears of a change that did not happen.
      if(this.favorites.contains(function) == favorite)
      {
        return;
      }

      // A favourite is always an offered function as well.
      this.addFunction(function);

      if(favorite)
      {
        this.favorites.add(function);
      }
      else
      {
        this.favorites.remove(function);
      }
    }

    // The function and the listeners are told after the lock is released, so what they run does
    // not hold up other threads using Favorites.
    function.setFavorite(favorite);
    // The old value is always the opposite of the new one, so the event always reaches the
    // listeners.
    this.propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(function,PROPERTY_FAVORITE,!favorite,favorite));
  }

  /**
   * Moves the favourite one place towards the front.
   */
  public void pushUp(CommandInterpreter favorite)
  {
    this.move(favorite,-1);
  }

  /**
   * Moves the favourite one place towards the end.
   */
  public void pushDown(CommandInterpreter favorite)
  {
    this.move(favorite,1);
  }

  private void move(CommandInterpreter favorite, int step)
  {
    int from;
    int to;

    synchronized(this)
    {
      from = this.favorites.indexOf(favorite);
      to = from + step;

      // Moving the first up or the last down, or a function that is not a favourite, changes
      // nothing and fires no event.
      if(from < 0 || to < 0 || to >= this.favorites.size())
      {
        return;
      }

      // Swaps the neighbours: with [a, b, c], pushUp(c) gives [a, c, b] and fires from 2, to 1.
      this.favorites.set(from,this.favorites.get(to));
      this.favorites.set(to,favorite);
    }

    // From and to always differ by one step, so the event is never dropped as unchanged.
    this.propertyChangeSupport.firePropertyChange(PROPERTY_FAVORITES_SWAPPED,from,to);
  }
}
