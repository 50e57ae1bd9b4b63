package de.daldavik.infocable.geom.app.model.symbol;

import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.cafm.math.model.Rectangle3d;
import de.daldavik.cafm.physics.units.Metric;
import de.daldavik.infocable.model.factory.DefaultDashes;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Optional;

/**
 * Interface definition for objects that supply bounding boxes for 2D and 3D and provide additional
 * border rectangles ( {@link #getBorderBounds2D()}, {@link #getBorderBounds3D()}) for them.
 * @see {@link Rectangle3d}, {@link BoundsSupplier}.
 */
public interface BoundsSupplierNode extends SceneGraphNode {
	
	/**
	 * Margins added on each side of the bounds: the 2D margin is converted from the base unit to
	 * the milli unit, while the 3D margin is used as is.
	 */
	double BORDER1M_2D = Metric.BASE.convertTo(100.0, Metric.MILLI);
	double BORDER1M_3D = 1;
	
    LineStyle LINE_STYLE = new LineStyle(0L, null, -1, 100, 7, Color.LIGHT_GRAY, 3f,
    		DefaultDashes.getDashCode(DefaultDashes.StrichLeerPunktLeer.ordinal()));
	
	/**
	 * Returns the 2D bounds of the node, enlarged by {@link #BORDER1M_2D} on every side.
	 * @return The enlarged 2D bounds or null, if the bounds are not known or empty.
	 */
	default Rectangle2D getBorderBounds2D() {
		// Null or empty bounds give null rather than a box of margins around nothing. Example:
		// bounds (0, 0, 10, 5) with margin b become (-b, -b, 10+2b, 5+2b).
		return Optional.ofNullable(getBoundsSupplier().getBounds2D())
				.filter(bounds -> !bounds.isEmpty())
				.map(bounds -> new Rectangle2D.Double(
						bounds.getX() - BORDER1M_2D,
						bounds.getY() - BORDER1M_2D,
						bounds.getWidth() + 2*BORDER1M_2D,
						bounds.getHeight() + 2*BORDER1M_2D)
						)
				.orElse(null);
	}
	
	/**
	 * Returns the 3D bounds of the node, enlarged in x and y by {@link #BORDER1M_3D} on every side.
	 * The z value is kept.
	 * @return The enlarged 3D bounds or null, if the bounds are not known or empty.
	 */
	default Rectangle3d getBorderBounds3D() {
		// Only x, y, width and height are enlarged; z is passed through unchanged and this
		// constructor receives no depth.
		return Optional.ofNullable(getBoundsSupplier().getBounds3D())
				.filter(bounds -> !bounds.isEmpty())
				.map(bounds -> new Rectangle3d(
						bounds.getX() - BORDER1M_3D,
						bounds.getY() - BORDER1M_3D,
						bounds.getZ(),
						bounds.getWidth() + 2*BORDER1M_3D,
						bounds.getHeight() + 2*BORDER1M_3D)
						)
				.orElse(null);
	}
	
	/**
	 * Returns the internal {@link BoundsSupplier} that supplies bounding boxes for the 3D and 2D context.
	 * @return The internal {@link BoundsSupplier}.
	 */
	BoundsSupplier getBoundsSupplier();

}
