package de.daldavik.core.util.function;

/**
 * An object that shows data and is told when the data changed, so that it builds itself again.
 */
public interface Invalidatable
{
  public void invalidate();
}
