package de.daldavik.core.app.data.records;

/**
 * Stage of a change of data: about to be changed, or changed.
 */
public enum DataChangeProgress
{
  /**
   * Sent only by changeData, before the clients give their undo edits.
   */
  Changing,
  Changed
}
