/*
 * Adds a fifth rectangle, the bounds around the port area, to the scheme bounds and implements
 * copy and rotation. copy duplicates all five rectangles. rotateBounds90Degree works on such a
 * copy and swaps width and height of the frame, view and component, while both port-area
 * rectangles keep their shape. The port-area width and height getters read the rectangle around
 * the port area, not boundsOfPortArea.
 */
package de.daldavik.infocable.modules.schema.serverschema.boundscalculator;

import java.awt.geom.Rectangle2D;

public class BoundsForServerScheme extends BoundsForScheme {
	
	private Rectangle2D.Double boundsAroundPortArea;

	public BoundsForServerScheme() {
		super();
	}	
	
	/**
	 * Used by copy and rotation; the fifth argument becomes boundsAroundPortArea.
	 */
	private BoundsForServerScheme(Rectangle2D.Double boundOfFrame, Rectangle2D.Double boundOfView, Rectangle2D.Double boundOfComponent, Rectangle2D.Double boundOfPortArea, Rectangle2D.Double boundOfPortAreaForCalculation) {
		super(boundOfFrame, boundOfView, boundOfComponent, boundOfPortArea);
		this.boundsAroundPortArea = boundOfPortAreaForCalculation;
	}

	@Override
	public BoundsForServerScheme copy() {
		// Each copyRectangle call needs a non-null rectangle, so copy throws if any of the five is
		// unset, for example on a freshly default-constructed instance.
		Rectangle2D.Double boundOfFrameCopy = copyRectangle(getBoundsOfFrame());
		Rectangle2D.Double boundOfViewCopy = copyRectangle(getBoundsOfView());
		Rectangle2D.Double boundOfComponentCopy = copyRectangle(getBoundsOfComponent());
		Rectangle2D.Double boundOfPortAreaForCalculationCopy = copyRectangle(boundsAroundPortArea);
		Rectangle2D.Double boundsOfPortAreaCopy = copyRectangle(getBoundsOfPortArea());
		return new BoundsForServerScheme(boundOfFrameCopy, boundOfViewCopy, boundOfComponentCopy, boundsOfPortAreaCopy, boundOfPortAreaForCalculationCopy);
	}
	
	@Override
	public BoundsForServerScheme rotateBounds90Degree() {
		BoundsForServerScheme copy = copy();
		// rotate90Degree returns a new rectangle and leaves its input as it was, so the frame,
		// view and component results are kept here.
		Rectangle2D.Double boundsOfFrame = rotate90Degree(copy.getBoundsOfFrame());
		Rectangle2D.Double boundsOfView = rotate90Degree(copy.getBoundsOfView());
		Rectangle2D.Double boundsOfComponent = rotate90Degree(copy.getBoundsOfComponent());
		// The new instance keeps the port-area bounds of the copy.
		BoundsForServerScheme rotated = new BoundsForServerScheme(boundsOfFrame, boundsOfView, boundsOfComponent, copy.getBoundsOfPortArea(), copy.boundsAroundPortArea);
		// These setters store the same values the constructor already stored, so the result does
		// not depend on them.
		rotated.setBoundsOfComponent(boundsOfComponent);
		rotated.setBoundsOfFrame(boundsOfFrame);
		rotated.setBoundsOfView(boundsOfView);
		rotated.setBoundsAroundPortArea(copy.boundsAroundPortArea);
		return rotated;
	}
	
	public Rectangle2D.Double getBoundsAroundPortArea() {
		return boundsAroundPortArea;
	}

	public void setBoundsAroundPortArea(Rectangle2D.Double boundsAroundPortArea) {
		this.boundsAroundPortArea = boundsAroundPortArea;
	}

	public double getWidthOfPortArea() {
		// Reads boundsAroundPortArea, so its width can differ from that of getBoundsOfPortArea.
		return boundsAroundPortArea.getWidth();
	}

	public double getHeightOfPortArea() {
		return boundsAroundPortArea.getHeight();
	}
	
	public DoubleDimension getDimensionOfAreaAroundPortArea() {
		return new DoubleDimension(getWidthOfPortArea(), getHeightOfPortArea());
	}

}
