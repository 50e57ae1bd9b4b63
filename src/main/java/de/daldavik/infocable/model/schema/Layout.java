/*
 * Contract for a layout tied to a selection, with loading and content flags.
 */
package de.daldavik.infocable.model.schema;

public interface Layout {

	<S extends Selection> S getSelection();

	boolean isLoading();

	boolean hasLayout();

	void invalidateLayouts();

}
