package de.daldavik.core.app.reset;

/**
 * Told by the {@link GlobalResetHandler} to drop what it holds and load it again.
 */
@FunctionalInterface
public interface GlobalResetListener
{
  /**
   * Called on every listener before any is reset.
   */
  public default void prepareReset()
  {
  }

  public void reset();

  public default GlobalResetOrder getGlobalResetOrder()
  {
    // A listener that does not choose an order is reset after all First and before all Last
    // listeners.
    return(GlobalResetOrder.Normal);
  }
}
