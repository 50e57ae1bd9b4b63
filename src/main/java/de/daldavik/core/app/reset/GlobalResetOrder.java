package de.daldavik.core.app.reset;

/**
 * When a listener is reset in a global reset: caches first, then the rest, then views last.
 */
public enum GlobalResetOrder
{
  /**
   * The reset order follows this declaration order, because listeners are sorted by it.
   */
  First,
  Normal,
  Last
}
