/*
 * Lays out the rack nodes of a rack group side by side along the X axis and moves the document
 * nodes attached to each rack by the same distance. The gap between racks is a fixed spacing. Each
 * rack's width comes from the DXF front-view bounds of its catalog object, read from the database.
 * If that lookup fails, the rack node's own 2D bounds are used instead. After each rack is moved,
 * its whole subtree is invalidated.
 */
package de.daldavik.infocable.geom.j2d.view.rack;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.math.Math2D;
import de.daldavik.cafm.math.Math3D;
import de.daldavik.core.app.Application;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.geom.GeometryDatabaseMethods;
import de.daldavik.infocable.geom.j2d.model.node.J2DDocument;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DRack;
import de.daldavik.infocable.geom.j2d.model.rack.J2DRackTransformGroup;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.records.PointOfView;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

public class J2DArrangeRacksUtil {

	private static final Logger LOG = Logger.getLogger(J2DArrangeRacksUtil.class.getName());

	static {
		LOG.addHandler(LoggingHandler.getInstance());
	}

	/** Abstand der Schaltschränke in der Rack-View */
	private static final int RACK_SPACING = 1000;

	private J2DArrangeRacksUtil() {
		super();
	}

	/**
	 * dX is the running X cursor. A symbol whose bounds start left of its origin pushes the cursor
	 * right by that overhang, so its left edge lands on the cursor. For example, with bounds
	 * x=-200, width 600 and dX=0, the rack goes to 200 and dX becomes 200 + (-200 + 600 + 1000) =
	 * 1600.
	 */
	public static void arrangeRacks(J2DGroup rackGroup, Map<J2DNode, Collection<J2DDocument>> documentNodes) {
		double dX = 0.0;
		for (int i = 0; i < rackGroup.countChildren(); i++) {
			final J2DNode childNode = rackGroup.getChild(i);
			if (childNode instanceof J2DRackTransformGroup) {
				// The old translation must be read before setTranslation so the moved distance can
				// be computed afterwards.
				final Point3d oldRackTranslation = ((J2DRackTransformGroup) childNode).getTranslation();
				final Rectangle2D symbolBounds = getRackSymbolBounds2D((J2DRackTransformGroup) childNode);
				if (symbolBounds.getX() < 0.0) {
					dX += Math.abs(symbolBounds.getX());
				}
				((J2DRackTransformGroup) childNode).setTranslation(new Point3d(dX, 0.0, 0.0));
				invalidate(childNode);
				// The map lookup may return null for a rack with no documents; moveJ2DDocuments
				// skips that case.
				if (documentNodes.size() > 0) {
					moveJ2DDocuments(getMovedDistance(oldRackTranslation, ((J2DRackTransformGroup) childNode).getTranslation()),
							documentNodes.get(childNode));
				}
				dX += symbolBounds.getX() + symbolBounds.getWidth() + RACK_SPACING;
			}
		}
	}

	/**
	 * Walks the tree depth-first, invalidating children before their group.
	 */
	private static void invalidate(J2DNode j2DNode) {
		if (j2DNode != null) {
			if (j2DNode instanceof J2DGroup) {
				for (J2DNode childJ2DNode : ((J2DGroup) j2DNode).getSceneGraphChildren()) {
					invalidate(childJ2DNode);
				}
			}
			if (j2DNode instanceof Invalidatable) {
				((Invalidatable) j2DNode).invalidate();
			}
		}
	}

	/**
	 * Yields a zero vector when nothing moved, otherwise the difference scaled by 0.01. For
	 * example, old (0,0,0) and new (1600,0,0) give (16,0,0).
	 */
	private static Point3d getMovedDistance(Point3d oldRackTranslation, Point3d newRackTranslation) { // move J2DDocuments
		if (Objects.equals(oldRackTranslation, newRackTranslation)) {
			return new Point3d();
		} else {
			return Math2D.scalePoint(Math2D.sub(newRackTranslation, oldRackTranslation), 0.01);
		}
	}

	/**
	 * Each document's translation is set to the distance, not added to it, and a zero distance
	 * leaves the documents untouched.
	 */
	private static void moveJ2DDocuments(Point3d translation, Collection<J2DDocument> j2DDocuments) {
		if (Math3D.length(translation) > 0.0 && Objects.nonNull(j2DDocuments)) {
			j2DDocuments.forEach(j2DDocument -> j2DDocument.setTranslation(translation));
		}
	}

	/**
	 * Uses the first J2DRack child only. A group without one gets an empty rectangle, so it takes
	 * up just the spacing.
	 */
	private static Rectangle2D getRackSymbolBounds2D(J2DRackTransformGroup j2DRackTransformGroup) {
		for (final J2DNode childNode : j2DRackTransformGroup) {
			if (childNode instanceof J2DRack) {
				return Optional.ofNullable(getDXFDocumentBounds(childNode)).orElseGet(() -> childNode.getBounds2D(true));
			}
		}
		return new Rectangle2D.Double();
	}

	/**
	 * Returns null after logging an SQL or IO failure, which makes the caller fall back to the
	 * node bounds.
	 */
	private static Rectangle2D getDXFDocumentBounds(J2DNode childNode) {
		try {
			final IfcaDatabase db = ((IfcaDatabaseCompound) Application.getInstance()).getDatabase();
			final Instance instance = SceneObjectWizard.getInstance(childNode);
			return GeometryDatabaseMethods.getInstance(db).getDXFDocumentBounds(instance.getCatalogObject(), PointOfView.FRONT,
					100.0);
		} catch (final SQLException | IOException ex) {
			LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
			return null;
		}
	}
}
