/*
 * Hooks a view calls to attach and detach its option listener.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.view;

public interface LayoutViewControlListener {

  void addPropertyChangeListener();

  void removePropertyChangeListener();
}
