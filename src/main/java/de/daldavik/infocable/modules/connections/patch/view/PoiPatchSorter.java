/*
 * Orders PoiConnect entries by point name, or by the position of their drawn symbols in one shared
 * coordinate space. For positional sorting, a box for each entry's port instance is built from the
 * DXF symbols of its pins or port types. The box is moved through the mounting points and angles
 * of the instance hierarchy, or by the root's Tkn location. If no port box exists, the
 * front-symbol box of the parent instance is used. Transforms per instance and boxes per port
 * instance are cached until clear() is called. Database and IO errors are logged and lead to null
 * boxes, which sort after entries that have a box.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.section.entities.DXFEntity;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.geom.DXFCellsDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.port.TransitPortMethods;
import de.daldavik.infocable.database.methods.instance.slot.SlotInstanceMethods;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.PinInstallation;
import de.daldavik.infocable.model.catalog.PinType;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortInstallation;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.infocable.modules.connections.connect.util.ConnectionUtil;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch.model.PoiSortType;
import de.daldavik.lang.util.iterator.NullIterator;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

/**
 * Sortiert PoiConnect-Objekte nach dem Namen oder nach der X/Y-Lage ihrer
 * Bounding-Box.
 *
 */
public class PoiPatchSorter implements Comparator<PoiConnect> {

	/**
	 * Filled by getTransform(Instance) with the complete transform from an instance's local
	 * coordinates to the shared space.
	 */
	private final HashMap<Instance, AffineTransform> instTrans = new HashMap<>();
	/**
	 * Only non-null bounds are stored, so port instances without bounds are recomputed on each
	 * comparison.
	 */
	private final HashMap<PortInstance, Rectangle2D> portBounds = new HashMap<>(); // Zwischenspeicher für Portbounds
	private final IfcaDatabase database;
	private PoiSortType poiSortType = PoiSortType.Name;

	/**
	 * Erzeugt einen neuen PoiPatchSorter.
	 * 
	 * @param database Datenbankzugriff
	 */
	public PoiPatchSorter(IfcaDatabase database) {
		this.database = database;
	}

	/**
	 * Legt den Sortiertyp als {@link PoiSortType} fest.
	 * 
	 * @param poiSortType Sortiertyp als {@link PoiSortType}
	 */
	public void setPoiSortType(PoiSortType poiSortType) {
		// Does not clear the caches; they hold only geometry, which is the same for every sort
		// type.
		this.poiSortType = poiSortType;
	}

	/** Löscht die Zwischenspeicher für Transformationen und Portbounds */
	public void clear() {
		instTrans.clear();
		portBounds.clear();
	}

	/**
	 * Erzeugt einen {@link Shape} zum übergebenen {@link DXFDocument}
	 * 
	 * @param dxfDocument DXF-Dokument
	 * @param scale       Skalierungswert
	 * @return Liefert das {@link Shape}
	 */
	private Shape getShape(DXFDocument dxfDocument, double scale) {
		// A null document or one without entities yields an empty path; only showing entities with
		// a non-null shape are added.
		GeneralPath gp = new GeneralPath(); // erzeugt einen Pfad
		Iterable<DXFEntity> it = Optional.ofNullable(dxfDocument).map(DXFDocument::getDXFEntities).orElse(null);
		for (DXFEntity e : Optional.ofNullable(it).orElse(new NullIterator<DXFEntity>())) {
			if (e.isShowing()) {
				Shape s = e.getShape(scale);
				if (s != null) {
					gp.append(s, false);
				}
			}
		}
		return gp;
	}

	/**
	 * Liefert das {@link AffineTransform} für die übergebene Instance.
	 * 
	 * @param at       bisherige Transformation
	 * @param instance Instance
	 * @return AffineTransform
	 */
	private AffineTransform getTransform(AffineTransform at, Instance instance) {
		// Each level puts translate(mount)·rotate(angle) in front of the transform collected so
		// far, then recurses to the parent. Example: a child at (10,0) turned 90° inside a parent
		// at (100,50) with angle 0 maps the local point (1,0) to (0,1), then to (10,1), then to
		// (110,51).
		try {
			Point3d mountingPoint = null;
			double angle = 0.0;
			if (Objects.nonNull(instance.getMountingPoint())) {
				mountingPoint = instance.getMountingPoint();
				angle = instance.getAngle();
			} else {
				SlotInstanceMethods sim = SlotInstanceMethods.getInstance(database);
				// The instance's own mounting point takes precedence; otherwise the mounting point
				// and angle of the slot holding it are used.
				SlotInstance slotInstance = sim.getSlotInstance(instance); // wenn instance in einem slot montiert ist
				if (Objects.nonNull(slotInstance) && Objects.nonNull(slotInstance.getMountingPoint())) {
					mountingPoint = slotInstance.getMountingPoint();
					angle = slotInstance.getMountingAngle();
				}
			}
			if (Objects.nonNull(mountingPoint)) {
				InstanceHierarchyMethods ihm = InstanceHierarchyMethods.getInstance(database);
				AffineTransform transform = new AffineTransform();
				transform.translate(mountingPoint.getX(), mountingPoint.getY());
				transform.rotate(Math.toRadians(angle));
				transform.concatenate(at);
				at = transform;
				Instance parent = ihm.getParentInstance(instance);
				// Recursion ends when the hierarchy reports the instance as its own parent.
				if (!instance.equals(parent)) {
					at = getTransform(transform, parent);
				}
			} else {
				// Without any mounting point, only the root's Tkn location is applied, with no
				// rotation; without a Tkn, at is returned unchanged.
				Tkn tkn = null;
				Instance root = ConnectionUtil.getRootInstance(instance);
				if (root != null) {
					tkn = root.getTkn();
				}
				if (tkn != null) {
					Point2D tknLocation = tkn.getLocation2D();
					AffineTransform transform = new AffineTransform();
					transform.translate(tknLocation.getX(), tknLocation.getY());
					transform.concatenate(at);
					at = transform;
				}
			}
		} catch (SQLException e) {
			// Returns whatever at holds at the moment the exception was thrown.
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
		}
		return at;
	}

	/**
	 * Liefert das für die übergebene {@link Instance} gespeicherte
	 * {@link AffineTransform}.
	 * 
	 * @param instance Instance
	 * @return Liefert das {@code AffineTransform}.
	 */
	private AffineTransform getTransform(Instance instance) {
		AffineTransform transform = instTrans.get(instance);
		if (transform == null) {
			transform = new AffineTransform();
			// Built from the identity, so the cached value is the complete transform for this
			// instance.
			transform = getTransform(transform, instance);
			if (transform != null) {
				instTrans.put(instance, transform);
			}
		}
		return transform;
	}

	/**
	 * Liefert die Infocable-Bounds für einen Pin.
	 * 
	 * @param pin    Pin
	 * @param parent Parent-{@link Instance}
	 * @return Liefert die Bounding Box
	 */
	private Rectangle2D getBounds(Pin pin, Instance parent) {
		// Joins the boxes of every pin type that has a symbol. The installation is read from the
		// first such type and reused for all of them. Each box is parent transform ·
		// translate(installation point) · rotate(angle), applied to the symbol drawn at scale
		// 1000.
		Rectangle2D bounds = null;
		DXFCellsDatabaseMethods cellsMethods = DXFCellsDatabaseMethods.getInstance(database);
		PinInstallation installation = null;
		AffineTransform transform = getTransform(parent);
		try {
			for (PinType pinType : pin.getPinTypes()) {
				if (pinType.getSymbol() != null) {
					if (installation == null) {
						installation = pin.getInstallation(pinType); // Installation ist immer gleich
					}
					DXFDocument dxfDocument = cellsMethods.getDXFDocument(pinType.getSymbol(),
							PointOfView.TOP);
					if (transform != null && installation != null && dxfDocument != null) {
						AffineTransform at = new AffineTransform();
						at.translate(installation.getMountingPoint().getX(), installation.getMountingPoint().getY());
						at.rotate(Math.toRadians(installation.getMountingAngle()));
						// A copy is needed because concatenate changes its receiver, which would
						// corrupt the transform cached in instTrans.
						AffineTransform tf = new AffineTransform(transform);
						tf.concatenate(at);
						Rectangle2D b = tf.createTransformedShape(getShape(dxfDocument, 1000.0)).getBounds2D();
						if (bounds == null) {
							bounds = b;
						} else {
							// Writes the union into bounds, which is a fresh rectangle from
							// getBounds2D.
							Rectangle2D.union(b, bounds, bounds);
						}
					}
				}
			}
		} catch (SQLException | IOException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
		}
		return bounds;
	}

	/**
	 * Liefert die Infocable-Bounds für einen {@link Port}.
	 * 
	 * @param port   Port
	 * @param parent Parent-{@link Instance}
	 * @return Liefert die Bounding Box
	 */
	private Rectangle2D getBounds(Port port, Instance parent) {
		// Same as the pin version, except that the installation is looked up for each port type.
		Rectangle2D bounds = null;
		DXFCellsDatabaseMethods cellsMethods = DXFCellsDatabaseMethods.getInstance(database);
		AffineTransform transform = getTransform(parent);
		try {
			for (PortType portType : port.getPortTypes()) {
				if (portType.getSymbol() != null) {
					PortInstallation installation = port.getInstallation(portType);
					DXFDocument dxfDocument = cellsMethods.getDXFDocument(portType.getSymbol(),
							PointOfView.TOP);
					if (transform != null && installation != null && dxfDocument != null) {
						AffineTransform at = new AffineTransform();
						at.translate(installation.getMountingPoint().getX(), installation.getMountingPoint().getY());
						at.rotate(Math.toRadians(installation.getMountingAngle()));
						AffineTransform tf = new AffineTransform(transform);
						tf.concatenate(at);
						Rectangle2D b = tf.createTransformedShape(getShape(dxfDocument, 1000.0)).getBounds2D();
						if (bounds == null) {
							bounds = b;
						} else {
							Rectangle2D.union(b, bounds, bounds);
						}
					}
				}
			}
		} catch (SQLException | IOException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
		}
		return bounds;
	}

	@Override
	public int compare(PoiConnect o1, PoiConnect o2) {
		// Stays 0 for any type not handled below, so all entries then count as equal.
		int rc = 0;
		switch (poiSortType) {
		case Name:
			rc = o1.getPoi().getName().compareTo(o2.getPoi().getName());
			break;
		// X is the main key and Y the tie-breaker, each multiplied by the sign of the sort type.
		// Coordinates are rounded to tenths: x values of 12.31 and 12.34 both become 123, so Y
		// decides; 12.34 and 12.36 give 123 and 124.
		case YPlus_XPlus,
				YMinus_XPlus,
				YPlus_XMinus,
				YMinus_XMinus: {
			Rectangle2D b1 = getBounds(o1.getPoi());
			Rectangle2D b2 = getBounds(o2.getPoi());
			if (b1 == null) {
				// Falls back to the front-symbol box of the instance that carries the port.
				b1 = getBounds(o1.getPoi().getParentInstance());
			}
			if (b2 == null) {
				b2 = getBounds(o2.getPoi().getParentInstance());
			}
			if (b1 != null && b2 != null) {
				rc = Long.compare(Math.round(b1.getX() * 10.0), Math.round(b2.getX() * 10.0)) * poiSortType.getxSign();
				if (rc == 0) {
					rc = Long.compare(Math.round(b1.getY() * 10.0), Math.round(b2.getY() * 10.0))
							* poiSortType.getySign();
				}
			} else if (b1 == null && b2 == null) {
				// If both bounds are missing, the pair falls back to name order.
				rc = o1.getPoi().getName().compareTo(o2.getPoi().getName());
			} else {
				// Entries with bounds come before entries without bounds.
				rc = b1 != null ? -1 : 1;
			}
			break;
		}
		// The same as above, but Y is the main key and X the tie-breaker.
		case XPlus_YPlus,
				XMinus_YPlus,
				XPlus_YMinus,
				XMinus_YMinus: {
			Rectangle2D b1 = getBounds(o1.getPoi());
			Rectangle2D b2 = getBounds(o2.getPoi());
			if (b1 == null) {
				b1 = getBounds(o1.getPoi().getParentInstance());
			}
			if (b2 == null) {
				b2 = getBounds(o2.getPoi().getParentInstance());
			}
			if (b1 != null && b2 != null) {
				rc = Long.compare(Math.round(b1.getY() * 10.0), Math.round(b2.getY() * 10.0)) * poiSortType.getySign();
				if (rc == 0) {
					rc = Long.compare(Math.round(b1.getX() * 10.0), Math.round(b2.getX() * 10.0))
							* poiSortType.getxSign();
				}
			} else if (b1 == null && b2 == null) {
				rc = o1.getPoi().getName().compareTo(o2.getPoi().getName());
			} else {
				rc = b1 != null ? -1 : 1;
			}
			break;
		}
		default:
			break;
		}
		return rc;
	}

	/**
	 * Ermittelt die Bounds der Instanz anhand des Frontsymbols ihres
	 * Katalogobjekts.
	 * 
	 * @param instance Instanz
	 * @return Bounds als {@link Rectangle2D}
	 */
	private Rectangle2D getBounds(Instance instance) {
		// Uses the FRONT symbol of the catalog object; the result is not cached here, only the
		// transform is.
		Rectangle2D bounds = null;
		DXFCellsDatabaseMethods cellsMethods = DXFCellsDatabaseMethods.getInstance(database);
		AffineTransform transform = null;
		DXFDocument dxfDocument = null;
		try {
			PointOfView pointOfView = PointOfView.FRONT;
			cellsMethods.getSymbolName(instance.getCatalogObject(), pointOfView);
			if (instance.getCatalogObject().getSymbolName(pointOfView) != null) {
				dxfDocument = cellsMethods.getDXFDocument(instance.getCatalogObject().getSymbolName(pointOfView),
						pointOfView);
				transform = getTransform(instance);
			}
			if (transform != null && dxfDocument != null) {
				bounds = transform.createTransformedShape(getShape(dxfDocument, 1000.0)).getBounds2D();
			}
		} catch (SQLException | IOException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
		}
		return bounds;
	}

	/**
	 * Ermittelt die Bounding-Box des {@link PortInstance} inkl. Transformationen.
	 * 
	 * @param portInstance {@link PortInstance}
	 * @return Liefert die Bounding Box
	 */
	private Rectangle2D getBounds(PortInstance portInstance) {
		// Results are cached under the port instance passed in, even when a transit port provided
		// the geometry.
		Rectangle2D bounds = portBounds.get(portInstance);
		if (bounds == null) {
			PortInstance pb = portInstance;
			if (!pb.isVisible()) { // falls Port nicht sichtbar ist
				TransitPortMethods transitPortMethods = TransitPortMethods.getInstance(database);
				try {
					Collection<PortInstance> transports = transitPortMethods.getTransitPorts(pb);
					if (transports != null) {
						// Uses the first visible transit port; if none is visible, pb stays
						// invisible and the result is null.
						pb = transports.stream().filter(p -> p.isVisible()).findFirst().orElse(pb);
					}
				} catch (SQLException ex) {
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
				}
			}
			if (pb.isVisible()) {
				if (pb.isPinGroup()) {
					// Pins without bounds add nothing to the union.
					for (Pin pin : pb.getPins()) {
						Rectangle2D b = getBounds(pin, pb.getParentInstance());
						if (bounds == null) {
							bounds = b;
						} else if (b != null) {
							Rectangle2D.union(b, bounds, bounds);
						}
					}
				} else if (pb.getPort() != null) {
					bounds = getBounds(pb.getPort(), pb.getParentInstance());
				}
			}
			if (bounds != null) {
				portBounds.put(portInstance, bounds);
			}
		}
		return bounds;
	}
}
