/*
 * Draws the snap feedback for one cursor position: a translucent ring around the mouse showing the
 * pick tolerance, a marker shaped and colored by the kind of object picked, and a cross at the key
 * point. paint runs these steps in that order, so each later shape lies on top of the earlier
 * ones, and the stroke set for the ring stays in effect for the later outlines. Every size is
 * divided by the scale from getScale. When the global selection type is not Snap, only the ring is
 * drawn.
 */
package de.daldavik.infocable.geom.app.view.controller.snappoints;

import de.daldavik.cafm.geom.app.view.monitor.SceneViewSelectionType;
import de.daldavik.cafm.geom.app.view.picking.PickedSceneObject;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.properties.Pickable;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.geom.app.model.symbol.TknSymbol;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.PortOccupy;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

class SnapPointPaintable implements Graphics2DPaintable {

	/**
	 * Alpha 150 is used by drawShape for the filled markers and 200 for the tolerance ring; both
	 * replace the source color's own alpha.
	 */
	private static final int COLOR_ALPHA_150 = 150;
	private static final int COLOR_ALPHA_200 = 200;

	private final Point mousePosition;
	private final Point keyPoint;
	private final List<PickedSceneObject> pickedSceneObjects;
	/**
	 * Diameter of the tolerance ring in pixels, before division by the scale.
	 */
	private final int pixelTolerance;

	SnapPointPaintable(Point mousePosition, Point keyPoint, List<PickedSceneObject> pickedSceneObjects,
			int pixelTolerance) {

		this.mousePosition = mousePosition;
		this.keyPoint = keyPoint;
		this.pickedSceneObjects = pickedSceneObjects;
		this.pixelTolerance = pixelTolerance;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable#paint(java.awt.Graphics2D)
	 */
	@Override
	public void paint(Graphics2D g2D) {
		paintTolerance(g2D, mousePosition, pixelTolerance);
		paintPickedObjects(g2D, pickedSceneObjects, keyPoint);
	}

	void paintPickedObjects(Graphics2D g2D, List<PickedSceneObject> pickedSceneObjects, Point keyPoint) {
		/*
		 * Indicate snap state only within corresponding scene selection type.
		 * 
		 */
		if (SceneViewSelectionType.getSceneViewSelectionType() != SceneViewSelectionType.Snap) {
			return;
		}
		// The filter keeps objects that either are not Pickable or report isPickable, so a
		// non-pickable object is skipped and the next one in list order is drawn instead. A null
		// or empty list draws no marker, but the cross is still drawn when keyPoint is set.
		if (Objects.nonNull(pickedSceneObjects) && !pickedSceneObjects.isEmpty()) {
			/*
			 * Paint first pickable scene object.
			 */
			pickedSceneObjects.stream().filter(pickedSceneObject -> {
				return !(pickedSceneObject.getSceneObject() instanceof Pickable)
						|| ((Pickable) pickedSceneObject.getSceneObject()).isPickable();
			}).findFirst().ifPresent(pickedSceneObject -> {
				paintPickedSceneObject(g2D, pickedSceneObject);
			});
		}
		if (Objects.nonNull(keyPoint)) {
			paintKeyPoint(g2D, keyPoint);
		}
	}

	/**
	 * Worked example: a tolerance of 20 at scale 2 gives a ring 10 units wide with radius 5,
	 * centred on the mouse.
	 */
	void paintTolerance(Graphics2D g2D, Point2D mousePosition, double pixelTolerance) {
		/*
		 * Scale snap indicator size by current zoom factor.
		 */
		double zoomSize = pixelTolerance / getScale(g2D);
		double zoomRadius = zoomSize / 2d;
		Ellipse2D mouseDiameter = new Ellipse2D.Double(mousePosition.getX() - zoomRadius,
				mousePosition.getY() - zoomRadius, zoomSize, zoomSize);
		// This stroke stays set on g2D and is reused by every later draw call in paint.
		g2D.setStroke(SceneViewConstants.CURSOR_BASIC_STROKE);
		g2D.setColor(createTransparentColor(Color.white, COLOR_ALPHA_200));
		g2D.draw(mouseDiameter);

	}

	/**
	 * Markers are placed at the keyPoint field; scene types other than Net, Rack and Schacht get
	 * the plain circle.
	 */
	void paintPickedSceneObject(Graphics2D g2D, PickedSceneObject pickedSceneObject) {
		switch (pickedSceneObject.getSceneType()) {
		case Net:
			paintPickedNetViewObject(g2D, pickedSceneObject);
			break;
		case Rack:
		case Schacht:
			paintPickedFrontViewObject(g2D, pickedSceneObject);
			break;
		default:
			paintSnapped(g2D, keyPoint);
			break;
		}
	}

	private void paintPickedNetViewObject(Graphics2D g2D, PickedSceneObject pickedSceneObject) {
		NetObject netObject = SceneObjectWizard.getNetObject(pickedSceneObject.getSceneObject());
		// PathWays that pass the VTRASSE test fall through to the circle like any other object, as
		// does a null net object.
		if (netObject instanceof Tkn) {
			/*
			 * Quad for TKN nodes.
			 */
			paintSnappedTkn(g2D, keyPoint, (Tkn) netObject);
		} else if (netObject instanceof PathWay && !StructureConstants.testNetObject(netObject, "VTRASSE")) {
			/*
			 * Triangle for PathWays.
			 */
			paintSnappedPathWay(g2D, keyPoint);
		} else {
			/*
			 * Circle for other objects.
			 */
			paintSnapped(g2D, keyPoint);
		}
	}

	private void paintSnappedTkn(Graphics2D g2D, Point2D keyPoint, Tkn tkn) {
		/*
		 * Scale snap indicator size by current zoom factor.
		 */
		double size = 10d / getScale(g2D);
		// Square with half-side size: at scale 1 its corners sit 10 units from the key point on
		// each axis, giving 20 units per side.
		Path2D quad = new Path2D.Double();
		quad.moveTo(keyPoint.getX() - size, keyPoint.getY() - size);
		quad.lineTo(keyPoint.getX() + size, keyPoint.getY() - size);
		quad.lineTo(keyPoint.getX() + size, keyPoint.getY() + size);
		quad.lineTo(keyPoint.getX() - size, keyPoint.getY() + size);
		quad.closePath();
		/*
		 * Create intermediate colored shape for endpoints.
		 */
		drawShape(g2D, quad, getTknColor(tkn));
	}

	private Color getTknColor(Tkn tkn) {
		if (tkn.isEndNode()) {
			return TknSymbol.COLOR_ENDTKN;
		} else {
			return TknSymbol.COLOR_BETWEENTKN;
		}
	}

	private void paintSnappedPathWay(Graphics2D g2D, Point2D keyPoint) {
		/*
		 * Scale snap indicator size by current zoom factor.
		 */
		double size = 8d / getScale(g2D);
		/*
		 * Create triangle at the position of key point.
		 */
		Path2D triangle = new Path2D.Double();
		// The base edge spans 2*size at y - size and the apex lies at y + size, so the key point
		// sits at the midpoint of the triangle's height.
		triangle.moveTo(keyPoint.getX() - size, keyPoint.getY() - size);
		triangle.lineTo(keyPoint.getX() + size, keyPoint.getY() - size);
		triangle.lineTo(keyPoint.getX(), keyPoint.getY() + size);
		triangle.closePath();
		drawShape(g2D, triangle, SceneViewConstants.CURSOR_SNAPPED_COLOR);
	}

	private void paintPickedFrontViewObject(Graphics2D g2D, PickedSceneObject pickedSceneObject) {
		NetObject netObject = SceneObjectWizard.getNetObject(pickedSceneObject.getSceneObject());

		// Ports are tested before the isNodeg and isNodeo flags, so a port always gets the octagon
		// in its occupancy color.
		if (netObject instanceof PortInstance) {
			paintSnappedPortInstance(g2D, keyPoint, (PortInstance) netObject);

		} else if (pickedSceneObject.isNodeg()) {
			paintSnappedHkn(g2D, keyPoint, Color.GREEN);
		} else if (pickedSceneObject.isNodeo()) {
			paintSnappedHkn(g2D, keyPoint, Color.ORANGE);
		} else {
			paintSnapped(g2D, keyPoint);
		}

	}

	private void paintSnappedHkn(Graphics2D g2D, Point2D keyPoint, Color color) {
		/*
		 * TODO: Move to symbols.
		 */
		/*
		 * Scale snap indicator size by current zoom factor.
		 */
		double size = 10d / getScale(g2D);
		Path2D quad = new Path2D.Double();
		quad.moveTo(keyPoint.getX() - size, keyPoint.getY() - size);
		quad.lineTo(keyPoint.getX() + size, keyPoint.getY() - size);
		quad.lineTo(keyPoint.getX() + size, keyPoint.getY() + size);
		quad.lineTo(keyPoint.getX() - size, keyPoint.getY() + size);
		quad.closePath();
		drawShape(g2D, quad, color);
	}

	private void paintSnappedPortInstance(Graphics2D g2D, Point2D keyPoint, PortInstance portInstance) {
		/*
		 * Scale snap indicator size by current zoom factor.
		 */
		double size = 8d / getScale(g2D);
		/*
		 * Set color according to connector status.
		 */
		Color poiColor = getPortInstanceColor(portInstance);
		/*
		 * Create octagon at the position of key point.
		 */
		Path2D octagon = new Path2D.Double();
		// Vertices alternate between offsets of size and size/2 from the key point: at scale 1
		// (size 8) they run through (-8, 4), (-4, 8), (4, 8), (8, 4) and their mirrors, an octagon
		// 16 units across.
		octagon.moveTo(keyPoint.getX() - size, keyPoint.getY() + size / 2d);
		octagon.lineTo(keyPoint.getX() - size / 2d, keyPoint.getY() + size);
		octagon.lineTo(keyPoint.getX() + size / 2d, keyPoint.getY() + size);
		octagon.lineTo(keyPoint.getX() + size, keyPoint.getY() + size / 2d);
		octagon.lineTo(keyPoint.getX() + size, keyPoint.getY() - size / 2d);
		octagon.lineTo(keyPoint.getX() + size / 2d, keyPoint.getY() - size);
		octagon.lineTo(keyPoint.getX() - size / 2d, keyPoint.getY() - size);
		octagon.lineTo(keyPoint.getX() - size, keyPoint.getY() - size / 2d);
		octagon.closePath();
		drawShape(g2D, octagon, poiColor);
	}

	private Color getPortInstanceColor(PortInstance portInstance) {
		// A null occupancy, or one whose color is null, falls back to the FREE_FREE color, because
		// Optional.map yields empty on a null result.
		return Optional.ofNullable(portInstance.getPortOccupy()).map(PortOccupy::getColor)
				.orElseGet(() -> PortOccupy.FREE_FREE.getColor());
	}

	void paintSnapped(Graphics2D g2D, Point2D keyPoint) {
		/*
		 * Scale snap indicator size by current zoom factor.
		 */
		double radius = 8d / getScale(g2D);
		/*
		 * Create circle for standard snap feedback.
		 */
		Ellipse2D circle = new Ellipse2D.Double(keyPoint.getX() - radius, keyPoint.getY() - radius, 2 * radius,
				2 * radius);
		drawShape(g2D, circle, SceneViewConstants.CURSOR_SNAPPED_COLOR);
	}

	/**
	 * Fill and outline share one color with alpha 150 and use whatever stroke is current on g2D.
	 */
	private void drawShape(Graphics2D g2D, Shape shape, Color color) {
		g2D.setColor(createTransparentColor(color, COLOR_ALPHA_150));
		g2D.fill(shape);
		g2D.draw(shape);
	}

	void paintKeyPoint(Graphics2D g2D, Point2D keyPoint) {
		/*
		 * Scale snap indicator size by current zoom factor.
		 */
		double size = 10d / getScale(g2D);
		/*
		 * Create cross at the position of key point.
		 */
		Line2D crossX = new Line2D.Double(keyPoint.getX(), keyPoint.getY() - size, keyPoint.getX(),
				keyPoint.getY() + size);
		Line2D crossY = new Line2D.Double(keyPoint.getX() - size, keyPoint.getY(), keyPoint.getX() + size,
				keyPoint.getY());
		// This color is not passed through createTransparentColor, so it keeps the constant's own
		// alpha.
		g2D.setColor(SceneViewConstants.CURSOR_TOLERANCE_COLOR);
		/*
		 * Draw cross.
		 */
		g2D.draw(crossX);
		g2D.draw(crossY);

	}

	private double getScale(Graphics2D g2D) {
		// A missing or non-Double zoom hint counts as 1, and Rack views double the result. For
		// example, zoom 1.5 in a Rack view gives 3, so the square's half-side becomes 10 / 3,
		// about 3.3 units.
		double scale = Optional.ofNullable(g2D.getRenderingHint(J2DView.KEY_J2DVIEW_ZOOM)).filter(Double.class::isInstance)
				.map(Double.class::cast).orElse(Double.valueOf(1d));
		Object object = g2D.getRenderingHint(J2DView.KEY_J2DVIEW);
		if (object instanceof SceneGraphNode && ((SceneGraphNode) object).getSceneType().equals(SceneType.Rack)) {
			scale *= 2d;
		}
		return scale;
	}

	private Color createTransparentColor(Color color, int alpha) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}
}
