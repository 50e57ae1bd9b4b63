package de.daldavik.core.app.data.records;

/**
 * What happened to a piece of data: created, changed, deleted, or only told about.
 */
public enum DataState
{
  New,
  Updated,
  Deleted,
  /**
   * The clients of this state are told by inform.
   */
  Information
}
