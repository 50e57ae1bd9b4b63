package de.daldavik.core.util.function;

/**
 * An object whose derived state can be marked valid or invalid, so that it is worked out again.
 */
public interface Gueltigkeit
{
  public void setzeGueltig(boolean gueltig);
}
