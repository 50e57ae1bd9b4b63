package de.daldavik.infocable.modules.reports.ui;

import java.awt.Component;

/**
 * A simple {@link ReportOption} holding a label text, a component, a name and
 * a value.
 * 
 * @param <T>
 *            Type of the option value
 */
public class ReportOptionAdapter<T> implements ReportOption<T> {

	/**
	 * All fields are final; the value is fixed at construction and is not read back from the
	 * component.
	 */
	private final String labelText;
	private final Component component;
	private final String name;
	private final T value;

	/**
	 * Creates a {@link ReportOption}.
	 * 
	 * @param labelText text of the parameter label
	 * @param component parameter representation (JTextField, JButton, ..)
	 * @param name name of the parameter
	 * @param value value of the parameter
	 * 
	 */
	public ReportOptionAdapter(final String labelText, final Component component, final String name, final T value) {
		// No argument is checked, so any of them may be null and is returned as given.
		this.labelText = labelText;
		this.component = component;
		this.name = name;
		this.value = value;
	}

	@Override
	public String getLabelText() {
		return this.labelText;
	}

	@Override
	public Component getComponent() {
		return this.component;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public T getValue() {
		return this.value;
	}

}
