package de.daldavik.core.app.data.records;

/**
 * Order in which data clients are told: first in, first out (in the order they registered, before
 * the others), or last in, first out (after those, the last registered first).
 */
public enum DataClientPriority
{
  FiFo,
  /**
   * Told after all FiFo clients, the last registered first.
   */
  LiFo
}
