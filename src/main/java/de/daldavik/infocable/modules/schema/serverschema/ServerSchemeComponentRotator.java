/*
 * Turns a laid-out component by 90 degrees. The component bounds are turned first, because
 * rotateBounds sets componentBoundAfterRotation, which rotatePoint and rotateRectangle both read.
 * After that come the port nodes, the text area bounds and the port line points. The component is
 * changed in place and handed back in a new J2DServerSchemeComponent. The fields carry the bounds
 * before and after rotation between calls, so an instance is meant for one component at a time;
 * the creator makes a new one each time.
 */
package de.daldavik.infocable.modules.schema.serverschema;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.model.catalog.PortInstallation;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsForServerScheme;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.J2DPath;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Path;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DNodeHolder;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextAreaNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Point3d;

public class ServerSchemeComponentRotator {
	/**
	 * The component being rotated, set by rotateJ2dComponent.
	 */
	ServerSchemeComponent serverSchemeComponent;
	Rectangle2D.Double boundsBeforeRotation;
	/**
	 * Stays null until rotateBounds runs; rotating any point or rectangle before that throws
	 * NullPointerException.
	 */
	Rectangle2D.Double componentBoundAfterRotation = null;

	public J2DServerSchemeComponent rotateJ2dComponent(J2DServerSchemeComponent component) {
		// The bounds are taken before anything is changed, so every mapping uses the unrotated
		// frame.
		boundsBeforeRotation = component.getBoundsForServerScheme().getBoundsOfComponent();
		this.serverSchemeComponent = component.getSchemeComponent();
		ServerSchemeComponent rotatedServerSchemeComponent = rotateComponent(serverSchemeComponent);
		return new J2DServerSchemeComponent(rotatedServerSchemeComponent);
	}
	
	private ServerSchemeComponent rotateComponent(ServerSchemeComponent component) {
		ServerSchemeComponent rotatedServerSchemeComponent = new ServerSchemeComponent();
		// Must stay the first step, because it sets componentBoundAfterRotation for all the steps
		// after it.
		component.setBoundsForServerScheme(rotateBounds(component));
		component.setPortNodes(rotatePortNodes(component));
		rotateTextAreas(component);
		component.setPortLines(rotatePortLines(component));
		return component;
	}
	
	/**
	 * Replaces the component's port nodes with new copies instead of changing the existing node
	 * objects.
	 */
	private List<J2DServerPortNode> rotatePortNodes(ServerSchemeComponent component) {
		List<J2DServerPortNode> rotatadNodes = new LinkedList<>();
		component.getPortNodes().forEach(n -> rotatadNodes.add(rotateNode((J2DServerPortNode) n, component)));
		return rotatadNodes;
	}
	
	private J2DServerPortNode rotateNode(J2DServerPortNode node, ServerSchemeComponent component) {
		J2DServerPortNodeImpl rotatedNode = (J2DServerPortNodeImpl) node.copyNode();
		rotatePoint((Point2D.Double) rotatedNode.getMiddlePoint());
		rotatedInstallation(rotatedNode);
		return rotatedNode;
	}
	

	/**
	 * Builds a new installation with the same port type, the mounting point mapped through
	 * rotatePoint and the rotation angle reset to 0. The new J2DPortInstance reuses the port
	 * instance and symbol, with scale 1.0, and is assigned straight to the node's field.
	 */
	public void rotatedInstallation(J2DServerPortNodeImpl portNode) {
		PortInstallation installation = portNode.copyInstallation(portNode.getJ2DportInstance().getInstallation());
		PortType portType = installation.getPortType();
		Point3d mountingPoint = calculateRotatedMountingPoint(installation.getMountingPoint());
		double rotationAngle = 0;
		PortInstallation copyInstalltion = new PortInstallation(portType, mountingPoint, rotationAngle);
		PortInstance portInstance = portNode.getJ2DportInstance().getInstance();
		J2DDXFDocument symbol = portNode.getJ2DportInstance().getJ2DDXFDocument();
		symbol.getScale();
		J2DPortInstance copyPortInstance = new J2DPortInstance(portInstance, copyInstalltion, symbol,1.);
		portNode.j2DportInstance = copyPortInstance;
	}

	/**
	 * Only x and y are rotated; z is carried over unchanged.
	 */
	private Point3d calculateRotatedMountingPoint(Point3d point) {
		Point2D.Double rotated = rotatePoint(new Point2D.Double(point.getX(),point.getY()));
		return new Point3d(rotated.getX(),rotated.getY(),point.getZ());
	}

	private void rotateTextAreas(ServerSchemeComponent component) {
		J2DNodeHolder<J2DTextAreaNode> textAreasHolder = component.getTextAreas();
		List<J2DTextAreaNode> textAreas = textAreasHolder.getAllNodes();
		textAreas.forEach(n -> rotateTextArea(n));
	}
	
	/**
	 * The text area's bounds are replaced by the rotated rectangle, so width and height swap.
	 */
	private void rotateTextArea(J2DTextAreaNode textAreaNode) {
		Rectangle2D.Double rectangle =  (Rectangle2D.Double) textAreaNode.getBounds2D(false);
		Rectangle2D.Double rotatedRectangle = rotateRectangle(rectangle);
		rotateInstanceLabels(textAreaNode.getInstanceLabels());
		textAreaNode.setBounds(rotatedRectangle);
	}
	
	private void rotateInstanceLabels(J2DTextGroup labels) {
		
	}
	
	/**
	 * Every child of the port line group is cast to J2DPath, so any other kind of child would
	 * throw ClassCastException; the paths are changed in place and the same group is returned.
	 */
	private J2DGroup rotatePortLines(ServerSchemeComponent component) {
		J2DGroup group = component.getPortLines();
		for (J2DNode path : group.getSceneGraphChildren()) {
			rotatePortLine((J2DPath)path,component);
		}
		return component.getPortLines();
	}
	
	/**
	 * Builds a new Path from the rotated points and sets it on the existing J2DPath.
	 */
	private void rotatePortLine(J2DPath path, ServerSchemeComponent component) {
		ArrayList<Point2D.Double> newPath = new ArrayList<>();
		for (Point2D point : path.getPathPoints()) {
			Point2D.Double rotetedPoint = rotatePoint((Point2D.Double) point);
			newPath.add(rotetedPoint);
		}
		Path p = new Path(newPath);
		path.setPath(p);
	}
	
	// Rotates the point by 90 degrees from the original component bounds into the rotated component bounds.
	private Point2D.Double rotatePoint(Point2D.Double point) {
		// Worked example: before-bounds x 0, y 0, width 100, height 40 give after-bounds x 0, y 0,
		// width 40, height 100. The point (10, 5) maps to x = 0 + 5 - 0 = 5 and y = 0 + (0 + 100 -
		// 10) = 90, so the left edge ends at the bottom and the right edge at the top.
		double xRotated = this.componentBoundAfterRotation.getX() + point.getY() - boundsBeforeRotation.getY();
		double yRotated = this.componentBoundAfterRotation.getY() + (boundsBeforeRotation.getX() + boundsBeforeRotation.getWidth() - point.getX());
		return new Point2D.Double(xRotated,yRotated);
	}
	
	/**
	 * Frame and view bounds are copied unchanged; only the component, port area and
	 * around-port-area bounds are turned.
	 */
	private BoundsForServerScheme rotateBounds(ServerSchemeComponent component) {
		BoundsForServerScheme rotatedBounds = new BoundsForServerScheme();
		rotatedBounds.setBoundsOfFrame((Rectangle2D.Double) component.getBoundOfFrame());
		rotatedBounds.setBoundsOfView((Rectangle2D.Double) component.getBoundsOfView());
		// Must be set before the two rotateRectangle calls below, which read it.
		componentBoundAfterRotation = rotateBound((Rectangle2D.Double) component.getBoundsOfComponent());
		rotatedBounds.setBoundsOfComponent(componentBoundAfterRotation);
		Rectangle2D.Double rotatedPortAreaBounds = rotateRectangle(component.getBoundOfPortArea());
		rotatedBounds.setBoundsOfPortArea(rotatedPortAreaBounds);
		Rectangle2D.Double rotatedBoundsAroundPortAreas = rotateRectangle(component.getBoundsAroundPortArea());
		rotatedBounds.setBoundsAroundPortArea(rotatedBoundsAroundPortAreas);
		return rotatedBounds;
	}

	/**
	 * Keeps the corner and swaps width and height; for example, 100 by 40 at (0, 0) becomes 40 by
	 * 100 at (0, 0).
	 */
	private Rectangle2D.Double rotateBound(Rectangle2D.Double rectangle) {
		return new Rectangle2D.Double(rectangle.getX(),rectangle.getY(),rectangle.getHeight(),rectangle.getWidth());
	}

	/**
	 * The old right edge becomes the new top, so y is taken from x + width. With the bounds from
	 * the rotatePoint example, the rectangle x 10, y 5, width 20, height 10 becomes x 5, y 70,
	 * width 10, height 20, which matches rotating its four corners with rotatePoint.
	 */
	private Rectangle2D.Double rotateRectangle(Rectangle2D.Double rectangle) {
		double yRotated = this.componentBoundAfterRotation.getY() + boundsBeforeRotation.getX() + boundsBeforeRotation.getWidth() - (rectangle.getX() + rectangle.getWidth());
		double xRotated = this.componentBoundAfterRotation.getX() + rectangle.getY() - boundsBeforeRotation.getY();
		return new Rectangle2D.Double(xRotated,yRotated,rectangle.getHeight(),rectangle.getWidth());
	}

	/**
	 * Maps against the component bounds read from the stored component rather than the stored
	 * before and after bounds, mirroring against the far edge on both axes.
	 */
	private Rectangle2D.Double rotateRectangleOld2(Rectangle2D.Double rectangle) {
		double yRotated = this.serverSchemeComponent.getBoundsOfComponent().getY() + this.serverSchemeComponent.getBoundsOfComponent().getHeight() - (rectangle.getX() + rectangle.getWidth() - this.serverSchemeComponent.getBoundsOfComponent().getX());
		double xRotated = this.serverSchemeComponent.getBoundsOfComponent().getX() + this.serverSchemeComponent.getBoundsOfComponent().getWidth() - (rectangle.getY() + rectangle.getHeight() - this.serverSchemeComponent.getBoundsOfComponent().getY());
		return new Rectangle2D.Double(xRotated,yRotated,rectangle.getHeight(),rectangle.getWidth());
	}
	

	private Rectangle2D.Double rotateRectangleOld(Rectangle2D.Double rectangle) {
		return new Rectangle2D.Double(rectangle.getX(),rectangle.getY(),rectangle.getHeight(),rectangle.getWidth());
	}
	
}
