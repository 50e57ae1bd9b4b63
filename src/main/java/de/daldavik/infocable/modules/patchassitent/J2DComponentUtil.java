package de.daldavik.infocable.modules.patchassitent;

import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;

import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * Hilfsklasse für Komponenten der J2D Bibliothek.
 */
public class J2DComponentUtil {
	
	/**
	 * Returns a copy, so callers may change the point without moving the instance's mounting
	 * point.
	 */
	public static Point3d getJ2DInstanceMountingPoint(J2DInstance j2dInstance) {
		// Ohne Montagepunkt wird der Ursprung verwendet
		if(Objects.isNull(j2dInstance.getInstance().getMountingPoint())) {
			return new Point3d(0.0,0.0,0.0);
		}
		return (Point3d)j2dInstance.getInstance().getMountingPoint().clone();
	}
	
}
