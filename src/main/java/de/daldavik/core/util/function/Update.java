package de.daldavik.core.util.function;

import java.util.Objects;

/**
 * Brings something up to date.
 */
@FunctionalInterface
public interface Update
{
  public void update();

  /**
   * An update that runs this one and then the other.
   */
  public default Update and(Update other)
  {
    Objects.requireNonNull(other);
    return(() ->
    {
      this.update();
      other.update();
    });
  }
}
