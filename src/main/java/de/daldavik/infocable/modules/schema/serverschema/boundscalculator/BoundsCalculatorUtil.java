/*
 * Gives how much larger the server frame is than its view: the header plus footer height
 * vertically, and the side margin of the frame horizontally.
 */
package de.daldavik.infocable.modules.schema.serverschema.boundscalculator;

import de.daldavik.infocable.geom.j2d.view.schema.HeaderFooterConstants;

public class BoundsCalculatorUtil {

	public static double heightDifferenceServerFrameAndView() {
		return HeaderFooterConstants.getHeaderHeightOfFrame() + HeaderFooterConstants.getFooterHeightOfFrame();
	}

	public static double widthDifferenceServerFrameAndView() {
		return HeaderFooterConstants.getSideMarginOfFrame();
	}
}
