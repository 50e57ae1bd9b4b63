package de.daldavik.core.util.function;

/**
 * An object that can be put back to its first state.
 */
@FunctionalInterface
public interface Reset
{
  public void reset();
}
