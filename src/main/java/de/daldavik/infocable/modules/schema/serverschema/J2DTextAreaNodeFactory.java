/*
 * Builds text area nodes from rectangles, either as a plain box placed by a translation or as a
 * box with a line target at the midpoint of its left or right edge. Each node gets its
 * J2DRectangle both as a constructor argument and as a child.
 */
package de.daldavik.infocable.modules.schema.serverschema;

import de.daldavik.infocable.modules.schema.j2d.ServerSchemeConstants;
import de.daldavik.infocable.modules.schema.nodes.J2DRectangle;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextAreaNode;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.vecmath.Point3d;

public class J2DTextAreaNodeFactory {

	/**
	 * The rectangle is moved to the origin and the node's translation carries its position: a
	 * rectangle at (30, 40) sized 100 x 20 becomes a child at (0, 0, 100, 20) with translation
	 * (30, 40, 0).
	 */
	public J2DTextAreaNode createTextAreaWithoutTarget(Rectangle2D rectangle) {

		Point3d translation = new Point3d(rectangle.getX(), rectangle.getY(), 0.0);

		Rectangle2D rectangleOrigin = new Rectangle2D.Double(0, 0, rectangle.getWidth(),
				rectangle.getHeight());

		J2DRectangle j2dRectangle = new J2DRectangle(rectangleOrigin);
		J2DTextAreaNode textAreaNode = new J2DTextAreaNode(j2dRectangle);

		textAreaNode.addChild(j2dRectangle);
		textAreaNode.setTranslation(translation);
		return textAreaNode;
	}

	/**
	 * Here the rectangle keeps its own coordinates and no translation is set, unlike the variant
	 * without a target; it is the node's child as there, which the node paints.
	 */
	public J2DTextAreaNode createTextAreaNodeWithTargetOnRight(Rectangle2D rectangle) {

		J2DRectangle j2dRectangle = new J2DRectangle(rectangle);

		J2DTextAreaNode textAreaNode = new J2DTextAreaNode(j2dRectangle, ServerSchemeConstants.LINESTYLE);
		textAreaNode.addChild(j2dRectangle);

		Point2D target = createTargetPointOnRight(rectangle);
		textAreaNode.setTargetOfLine(target);

		return textAreaNode;
	}

	public J2DTextAreaNode createTextAreaNodeWithTargetOnleft(Rectangle2D rectangle) {

		J2DRectangle j2dRectangle = new J2DRectangle(rectangle);

		J2DTextAreaNode textAreaNode = new J2DTextAreaNode(j2dRectangle, ServerSchemeConstants.LINESTYLE);
		textAreaNode.addChild(j2dRectangle);

		Point2D target = createTargetPointOnLeft(rectangle);
		textAreaNode.setTargetOfLine(target);

		return textAreaNode;
	}

	/**
	 * The target sits on the right edge at mid height: for (30, 40, 100, 20) it is (130, 50).
	 */
	private Point2D createTargetPointOnRight(Rectangle2D rectangle) {

		double x = rectangle.getX() + rectangle.getWidth();
		double y = calculateYOfTarget(rectangle);
		return new Point2D.Double(x, y);
	}

	private Point2D createTargetPointOnLeft(Rectangle2D rectangle) {

		// For the same rectangle the left target is (30, 50).
		double x = rectangle.getX();
		double y = calculateYOfTarget(rectangle);
		return new Point2D.Double(x, y);
	}

	private double calculateYOfTarget(Rectangle2D rectangle) {
		return rectangle.getY() + rectangle.getHeight() * 1.0 / 2.0;
	}
}
