/*
 * Base SearcherSupport whose result handling fits a J2DIfcaView to the found node; other views and
 * null results are ignored, and createSearcher is left to subclasses.
 */
package de.daldavik.infocable.geom.j2d.view.schema.search;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaView;

import java.util.stream.Stream;

public abstract class  DefaultViewSearcherSupport implements SearcherSupport {

	@Override
	public void processResult(final J2DView view, final J2DNode result) {
		if (view instanceof J2DIfcaView) {
			final var ifcaView = (J2DIfcaView) view;
			if (result != null) {
				ifcaView.fitTo(Stream.of(result));
			}
		}
	}
}
