/*
 * Holds an origin point, two angles and an instance. Equality looks only at the instance.
 */
package de.daldavik.infocable.modules.connections.patch.model;

import de.daldavik.infocable.model.instance.Instance;

import java.awt.geom.Point2D;

public class EinbauData {
	Instance inst;
	Point2D origin;
	double angle;
	double angle_parent;

	public EinbauData(Point2D origin, double angle, double angle_parent, Instance inst) {
		this.origin = origin;
		this.angle = angle;
		this.angle_parent = angle_parent;
		this.inst = inst;
	}

	public Point2D getOrigin() {
		return origin;
	}

	public double getAngle() {
		return angle;
	}

	public double getAngleParent() {
		return angle_parent;
	}

	public Instance getInstance() {
		return inst;
	}

	@Override
	public boolean equals(Object obj) {
		boolean bRet = false;
		// An object without an instance is equal to nothing, not even to itself.
		if (obj instanceof EinbauData && inst != null) {
			bRet = inst.equals(((EinbauData) obj).getInstance());
		}
		return bRet;
	}
}
