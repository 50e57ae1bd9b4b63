package de.daldavik.infocable.modules.reports.ui;

import de.daldavik.core.app.reports.ReportParameter;

import java.awt.Component;

/**
 * A {@link ReportParameter} with a GUI component.
 * 
 * @param <T>
 *            Type of the option value
 */
public interface ReportOption<T> extends ReportParameter<T> {

	/**
	 * Returns the text that is used as label for the option.
	 * 
	 * @return Text used as label for the option.
	 * 
	 */
	String getLabelText();

	/**
	 * Returns a GUI component that can be used to display, change and return
	 * the option value.
	 * 
	 * @return {@link java.awt.Component} to display, change and return the option
	 *         value.
	 * 
	 * @see java.awt.Component#firePropertyChange(String, Object, Object)
	 */
	Component getComponent();

}
