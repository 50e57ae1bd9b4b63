/*
 * Passes the cursor position through unchanged: with a pick tolerance of zero, snapKeyPoint stores
 * the given model coordinate and returns it, and getSnappedWorldCoordinate hands back that same
 * stored point.
 */
package de.daldavik.infocable.geom.app.view.controller.snappoints;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPoint;
import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPointType;
import de.daldavik.infocable.geom.app.view.controller.snappoints.res.SnapPointResourceUtil;

import javax.swing.Icon;
import javax.vecmath.Point3d;

/**
 * SnapOff is an implementation of {@link SnapPoint} to indicate that there are
 * no key points involved.
 * 
 *
 */
public class SnapOff implements SnapPoint {

	/**
	 * Null until snapKeyPoint first runs; the same point also serves as the world coordinate.
	 */
	private Point3d snappedModelCoordinate;

	@Override
	public int getPickTolerancePx(JSceneViewPanel<?, ?> view) {
		return 0;
	}

	public Point3d getSnappedWorldCoordinate() {
		return snappedModelCoordinate;
	}

	public Point3d snapKeyPoint(JSceneViewPanel<?, ?> view, Point3d modelCoordinate) {
		snappedModelCoordinate = modelCoordinate;
		return snappedModelCoordinate;
	}

	public String getName() {
		// The display name is looked up by resource key.
		return SnapPointResourceUtil.getString("5999ffdc-03ba-43f8-b6df-7475989ca3a9");
	}

	public Icon getIcon() {
		return SnapPointResourceUtil.ICON_SNAPOFF;
	}

	@Override
	public SnapPointType getSnapPointType() {
		return SnapPointType.Off;
	}

}
