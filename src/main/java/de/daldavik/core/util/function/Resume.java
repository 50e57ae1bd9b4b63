package de.daldavik.core.util.function;

/**
 * What goes on once a piece of work is done.
 */
@FunctionalInterface
public interface Resume
{
  public void resume();
}
