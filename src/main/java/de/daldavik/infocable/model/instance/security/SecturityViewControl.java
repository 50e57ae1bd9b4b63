/*
 * Lets a control get and replace its associated ControlView.
 */
package de.daldavik.infocable.model.instance.security;

public interface SecturityViewControl {
	
	ControlView getView();
	void setView(ControlView view);

	
}
