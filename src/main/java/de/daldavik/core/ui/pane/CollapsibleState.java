package de.daldavik.core.ui.pane;

/**
 * State of a collapsible pane.
 */
public enum CollapsibleState
{
  /**
   * A TitledPane starts in this state, with its content shown.
   */
  Expanded,
  Collapsed
}
