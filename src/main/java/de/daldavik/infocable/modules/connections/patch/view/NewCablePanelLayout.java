/*
 * Names two layout orientations, vertical and horizontal.
 */
package de.daldavik.infocable.modules.connections.patch.view;

public enum NewCablePanelLayout {
  VERTICAL, HORIZONTAL
}
