package de.daldavik.infocable.modules.schema.serverschema.boundscalculator;

import java.awt.geom.Rectangle2D;

/**
 * Adds the area around the port area to the base bounds. The calculator fills it in first and
 * builds the other bounds from it.
 */
public class BoundsForServerScheme extends BoundsForScheme {
	
	private Rectangle2D.Double boundsAroundPortArea;

	public BoundsForServerScheme() {
		super();
	}	
	
	private BoundsForServerScheme(Rectangle2D.Double boundOfFrame, Rectangle2D.Double boundOfView, Rectangle2D.Double boundOfComponent, Rectangle2D.Double boundOfPortArea, Rectangle2D.Double boundOfPortAreaForCalculation) {
		super(boundOfFrame, boundOfView, boundOfComponent, boundOfPortArea);
		this.boundsAroundPortArea = boundOfPortAreaForCalculation;
	}

	/**
	 * Deep copy of all five rectangles. Every rectangle must be non-null, or copyRectangle throws.
	 */
	@Override
	public BoundsForServerScheme copy() {
		Rectangle2D.Double boundOfFrameCopy = copyRectangle(getBoundsOfFrame());
		Rectangle2D.Double boundOfViewCopy = copyRectangle(getBoundsOfView());
		Rectangle2D.Double boundOfComponentCopy = copyRectangle(getBoundsOfComponent());
		Rectangle2D.Double boundOfPortAreaForCalculationCopy = copyRectangle(boundsAroundPortArea);
		Rectangle2D.Double boundsOfPortAreaCopy = copyRectangle(getBoundsOfPortArea());
		return new BoundsForServerScheme(boundOfFrameCopy, boundOfViewCopy, boundOfComponentCopy, boundsOfPortAreaCopy, boundOfPortAreaForCalculationCopy);
	}
	
	@Override
	public BoundsForServerScheme rotateBounds90Degree() {
		// Copying first keeps the receiver unchanged.
		BoundsForServerScheme copy = copy();
		// rotate90Degree returns a new rectangle and leaves its input as it was, so the frame and
		// view results are discarded here. Only the component bounds come out rotated.
		rotate90Degree(copy.getBoundsOfFrame());
		rotate90Degree(copy.getBoundsOfView());
		Rectangle2D.Double boundsOfComponent = rotate90Degree(copy.getBoundsOfComponent());
		// The new instance gets no port-area bounds, so getBoundsOfPortArea on the result returns
		// null.
		BoundsForServerScheme rotated = new BoundsForServerScheme();
		rotated.setBoundsOfComponent(boundsOfComponent);
		rotated.setBoundsOfFrame(copy.getBoundsOfFrame());
		rotated.setBoundsOfView(copy.getBoundsOfView());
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
		return boundsAroundPortArea.getWidth();
	}

	public double getHeightOfPortArea() {
		return boundsAroundPortArea.getHeight();
	}
	
	public DoubleDimension getDimensionOfAreaAroundPortArea() {
		return new DoubleDimension(getWidthOfPortArea(), getHeightOfPortArea());
	}

}
