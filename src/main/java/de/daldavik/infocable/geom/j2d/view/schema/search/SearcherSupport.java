/*
 * Lets callers plug in how a searcher is built for a view and what happens with each step's hit,
 * which is null when none is found.
 */
package de.daldavik.infocable.geom.j2d.view.schema.search;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.infocable.model.schema.search.Searcher;

import java.util.regex.Pattern;

public interface SearcherSupport {
	Searcher<J2DNode, Pattern> createSearcher(final J2DView j2DView);

	void processResult(final J2DView view, final J2DNode resNode);

}
