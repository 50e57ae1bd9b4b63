/*
 * Gives views default camera operations that look straight down the Z axis. setTopView keeps the
 * current target and the current eye-to-target distance. It moves the eye to sit directly above
 * the target at that distance, with +Y as the up direction, and applies this through
 * setFixedRotation. setFixedRotation keeps the field width and height, so the zoom level stays the
 * same.
 */
package de.daldavik.infocable.modules.symbol.geom.oda.view;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.core.OdGsView;
import com.opendesign.core.OdGsViewImpl;

import javax.vecmath.Vector3d;

public interface FixedRotation {

	default double getZHeight() {
		return 0;
	}

	default void setTopView(OdGsView odGsView) {
		Vector3d dirVector3d = new Vector3d(0.0, 1.0, 0.0);
		OdGeVector3d odaDirVector3d =  new OdGeVector3d(dirVector3d.getX(), dirVector3d.getY(), dirVector3d.getZ());
		// The target and the eye start from two separate copies of the view target, so raising the
		// eye's Z value does not move the target.
		OdGeVector3d target =getCenter(odGsView);
		OdGeVector3d center = getCenter(odGsView);
		double distance = getDistanceFromCenter(odGsView);
		// For example, a target at (5, 5, 0) and an eye 10 units away give a new eye at (5, 5,
		// 10).
		center.setZ(center.getZ() + (distance));
		setFixedRotation(odGsView, center, target, odaDirVector3d);
	}

	default double getDistanceFromCenter(OdGsView odGsView) {
		OdGePoint3d centerOdGePoint3d = getCenter(odGsView).asPoint();
		OdGePoint3d positionOdGePoint3d = OdGsViewImpl.cast(odGsView).position();
		OdGeVector3d distanceOdGeVector3d = positionOdGePoint3d.subtract(centerOdGePoint3d);
		// The straight-line length from the target to the current eye position, whatever its
		// direction.
		return distanceOdGeVector3d.length();
	}

	default OdGeVector3d getCenter(OdGsView odGsView) {
		OdGsViewImpl odGsViewImpl = OdGsViewImpl.cast(odGsView);
		return  new OdGeVector3d(odGsViewImpl.target().getX(), odGsViewImpl.target().getY(), odGsViewImpl.target().getZ());
	}

	default void setFixedRotation(OdGsView odGsView, OdGeVector3d newPosition, OdGeVector3d newTargetVector, OdGeVector3d newUpVector) {
		OdGsViewImpl odGsViewImpl = OdGsViewImpl.cast(odGsView);
		OdGePoint3d newPos = new OdGePoint3d( newPosition.getX(), newPosition.getY(), newPosition.getZ());
		OdGePoint3d zeroPoint = new OdGePoint3d(0.0,0.0,0.0);
		// Adding the vector to the origin turns it into a point with the same coordinates.
		OdGePoint3d newTargetP = zeroPoint.add(newTargetVector);

		odGsView.setView(newPos, newTargetP, newUpVector,
				odGsViewImpl.fieldWidth(),  odGsViewImpl.fieldHeight());
		
	}
	
}
