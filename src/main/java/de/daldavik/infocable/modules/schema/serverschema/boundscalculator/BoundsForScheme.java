/*
 * Abstract holder for four layout rectangles of a scheme: frame, view, component and port area.
 * The getters and setters store and hand out the same rectangle objects, so changing a returned
 * rectangle changes this holder. Subclasses supply copy and 90-degree rotation, and the two
 * protected helpers build new rectangles to support them.
 */
package de.daldavik.infocable.modules.schema.serverschema.boundscalculator;

import java.awt.geom.Rectangle2D;

public abstract class BoundsForScheme {
	
	private Rectangle2D.Double boundsOfFrame;
	private Rectangle2D.Double boundsOfView;
	private Rectangle2D.Double boundsOfComponent;
	private Rectangle2D.Double boundsOfPortArea;

	public BoundsForScheme(Rectangle2D.Double boundOfFrame, Rectangle2D.Double boundOfView, Rectangle2D.Double boundOfComponent, Rectangle2D.Double boundOfPortArea) {
		this.boundsOfFrame = boundOfFrame;
		this.boundsOfView = boundOfView;
		this.boundsOfComponent = boundOfComponent;
		this.boundsOfPortArea = boundOfPortArea;
	}
	
	/**
	 * Leaves all four rectangles null, so the size getters throw NullPointerException until the
	 * setters have run.
	 */
	public BoundsForScheme() {
	}
	
	public abstract BoundsForScheme copy();
	
	public abstract BoundsForScheme rotateBounds90Degree();
	
	protected Rectangle2D.Double copyRectangle(Rectangle2D.Double rectangle) {
		// Builds a separate rectangle with the same values so a copy shares no mutable state; a
		// null input throws.
		return new Rectangle2D.Double(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
	}
	
	// returns a new rectangle at the same position with width and height swapped
	protected Rectangle2D.Double rotate90Degree(Rectangle2D.Double rectangle) {
		// Example: x=10, y=20, width=300, height=100 gives x=10, y=20, width=100, height=300,
		// because the origin does not move.
		return new Rectangle2D.Double(rectangle.getX(), rectangle.getY(), rectangle.getHeight(), rectangle.getWidth());
	}

	public double getWidthOfComponent() {
		return boundsOfComponent.getWidth();
	}

	public double getHeightOfComponent() {
		return boundsOfComponent.getHeight();
	}

	public double getWidthOfView() {
		return boundsOfView.getWidth();
	}

	public double getHeightOfView() {
		return boundsOfView.getHeight();
	}

	public Rectangle2D.Double getBoundsOfPortArea() {
		return boundsOfPortArea;
	}

	public void setBoundsOfPortArea(Rectangle2D.Double boundsOfPortArea) {
		this.boundsOfPortArea = boundsOfPortArea;
	}

	public Rectangle2D.Double getBoundsOfFrame() {
		return boundsOfFrame;
	}

	public void setBoundsOfFrame(Rectangle2D.Double boundsOfFrame) {
		this.boundsOfFrame = boundsOfFrame;
	}

	public Rectangle2D.Double getBoundsOfView() {
		return boundsOfView;
	}

	public void setBoundsOfView(Rectangle2D.Double boundsOfView) {
		this.boundsOfView = boundsOfView;
	}

	public Rectangle2D.Double getBoundsOfComponent() {
		return boundsOfComponent;
	}

	public void setBoundsOfComponent(Rectangle2D.Double boundsOfComponent) {
		this.boundsOfComponent = boundsOfComponent;
	}
}
