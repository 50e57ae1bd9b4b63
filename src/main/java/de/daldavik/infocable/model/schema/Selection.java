/*
 * Contract for a selection that can be closed and listed as string arrays.
 */
package de.daldavik.infocable.model.schema;

import java.util.List;

public interface Selection {

	void close();

	List<String[]> createStructuredList();

}
