/*
 * Chooses whether a selection listener attaches per hovered view or to all open views.
 */
package de.daldavik.infocable.geom.app.selection;

public enum IfcaSelectionMouseMonitorType {

    SceneViewSelectionListener,
    SceneViewSelectionObserver;

}
