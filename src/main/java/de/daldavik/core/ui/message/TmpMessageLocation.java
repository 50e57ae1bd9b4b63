package de.daldavik.core.ui.message;

/**
 * Where a {@link TmpMessage} appears as long as it is not placed explicitly: centred over its
 * owner, or centred above it.
 */
public enum TmpMessageLocation
{
  DEFAULT,
  /**
   * Only takes effect while the owner is showing.
   */
  ABOVE
}
