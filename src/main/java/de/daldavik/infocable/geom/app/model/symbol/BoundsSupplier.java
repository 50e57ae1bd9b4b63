package de.daldavik.infocable.geom.app.model.symbol;

import de.daldavik.cafm.math.model.Rectangle3d;

import java.awt.geom.Rectangle2D;

/**
 * Interface definition for objects that supply bounding boxes.
 */
public interface BoundsSupplier {
	
	/**
	 * Returns the 2D rectangle of the object.
	 * @return The 2D bounds or null, if these bounds are not known for this object.
	 */
	Rectangle2D getBounds2D();
	
	/**
	 * Returns the 3D box of the object.
	 * @return The 3D bounds or null, if these bounds are not known for this object.
	 */
	Rectangle3d getBounds3D();

}
