/*
 * Computes a server scheme's layout rectangles by handing each rectangle to a part calculator.
 * calculateBound works from the inside out: first the area around the port area and the port area,
 * then the component, view and frame. Each part receives the group, which already references the
 * new bounds object, so the partly filled bounds can be reached through the group. If the frame
 * then fails the frame calculator's size check, the frame, view and component are recomputed from
 * the maximum frame bounds, this time from the outside in. Vertical groups get their bounds turned
 * by 90 degrees.
 */
package de.daldavik.infocable.modules.schema.serverschema.boundscalculator;

import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponentsGroup;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.componentbounds.ComponentBoundsCalculator;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.portareabounds.PortAreaBoundsCalculator;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.serverframebounds.ServerFrameBoundsCalculator;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.viewbounds.ViewBoundsCalculator;

import java.awt.geom.Rectangle2D;

public class BoundsForServerSchemeCalculatorImpl implements BoundsForServerSchemeCalculator {
	
	private PortAreaBoundsCalculator portAreaBoundsCalculator;
	private ComponentBoundsCalculator componentBoundsCalculator;
	private ViewBoundsCalculator viewBoundsCalculator;
	private ServerFrameBoundsCalculator frameBoundCalculator;

	@Override
	public BoundsForServerScheme calculateBounds(ServerSchemeComponentsGroup serverSchemeComponentGroup) {

		BoundsForServerScheme bounds = calculateBound(serverSchemeComponentGroup);
		// rotateBounds90Degree returns a new object, so the group still references the unrotated
		// bounds stored in calculateBound.
		if(serverSchemeComponentGroup.isVerticalComponent()) {
			bounds = bounds.rotateBounds90Degree();
		}
		// The check receives the group, not the bounds computed here.
		if(frameBoundCalculator.sizeOfFrameIsValid(serverSchemeComponentGroup)) {
			return bounds;
		} else {
			// For a vertical group the bounds passed in are already rotated. Their frame, view and
			// component are overwritten in place, and the second rotation then swaps the new
			// values; for example, a maximum frame 800 wide and 600 high ends up 600 wide and 800
			// high. Both port-area rectangles are left unchanged by this path.
			bounds = calculateBoundsFromMaxServerFrameBounds(bounds);
			if(serverSchemeComponentGroup.isVerticalComponent()) {
				bounds = bounds.rotateBounds90Degree();
			}
		}
		return bounds;
	}

	private BoundsForServerScheme calculateBoundsFromMaxServerFrameBounds(BoundsForServerScheme boundsForServerScheme) {
		// The order is frame, then view, then component, because each rectangle is derived from
		// the one before it.
		Rectangle2D.Double maxBoundsForServerFrame = frameBoundCalculator.calculateMaxBounds();
		boundsForServerScheme.setBoundsOfFrame(maxBoundsForServerFrame);
		Rectangle2D.Double boundsOfView = viewBoundsCalculator.calculateBounds(maxBoundsForServerFrame);
		boundsForServerScheme.setBoundsOfView(boundsOfView);
		Rectangle2D.Double boundsOfComponent = componentBoundsCalculator.calculateBounds(boundsOfView);
		boundsForServerScheme.setBoundsOfComponent(boundsOfComponent);
		return boundsForServerScheme;
	}
	
	@Override
	public Rectangle2D.Double calculateBoundsAroundPortArea(ServerSchemeComponentsGroup serverSchemeComponent) {
		return portAreaBoundsCalculator.calculateBoundsAroundPortArea(serverSchemeComponent);
	}
	
	@Override
	public Rectangle2D.Double calculateBoundsOfPortArea(ServerSchemeComponentsGroup serverSchemeComponent) {
		return portAreaBoundsCalculator.calculateBoundsOfPortArea(serverSchemeComponent);
	}

	private BoundsForServerScheme calculateBound(ServerSchemeComponentsGroup serverSchemeComponent) {
		// Each call creates a new bounds object and replaces whatever bounds the group held
		// before.
		final BoundsForServerScheme bounds = new BoundsForServerScheme();
		serverSchemeComponent.setBoundsForServerScheme(bounds);
		// The port-area rectangles are computed first; the component, view and frame calculators
		// run after them with the group that now holds those results.
		Rectangle2D.Double boundsAroundPortArea = portAreaBoundsCalculator.calculateBoundsAroundPortArea(serverSchemeComponent);
		bounds.setBoundsAroundPortArea(boundsAroundPortArea);
		Rectangle2D.Double sizeOfPortArea = portAreaBoundsCalculator.calculateBoundsOfPortArea(serverSchemeComponent);
		bounds.setBoundsOfPortArea(sizeOfPortArea);
		Rectangle2D.Double boundOfComponent = componentBoundsCalculator.calculateBound(serverSchemeComponent);
		bounds.setBoundsOfComponent(boundOfComponent);
		Rectangle2D.Double boundOfView = viewBoundsCalculator.calculateBound(serverSchemeComponent);
		bounds.setBoundsOfView(boundOfView);
		Rectangle2D.Double boundOfFrame = frameBoundCalculator.calculateBounds(serverSchemeComponent);
		bounds.setBoundsOfFrame(boundOfFrame);
		return bounds;
	}

	/**
	 * All four part calculators must be set before calculateBounds runs, because each one is used
	 * without a null check.
	 */
	public void setBoundForPortAreaCalculator(PortAreaBoundsCalculator boundForPortAreaCalculator) {
		this.portAreaBoundsCalculator = boundForPortAreaCalculator;
	}

	public void setComponentBoundCalculator(ComponentBoundsCalculator componentBoundCalculator) {
		this.componentBoundsCalculator = componentBoundCalculator;
	}

	public void setViewBoundCalculator(ViewBoundsCalculator viewBoundCalculator) {
		this.viewBoundsCalculator = viewBoundCalculator;
	}

	public void setFrameBoundCalculator(ServerFrameBoundsCalculator frameBoundCalculator) {
		this.frameBoundCalculator = frameBoundCalculator;
	}
}
