/*
 * Computes plan-view bounding rectangles of ports and port instances by placing each type's TOP
 * DXF symbol with two chained transforms. The first places the pin or port installation inside its
 * instance; the second is the instance placement, built from mounting points up through the parent
 * hierarchy. Rectangles of several types or pins are joined with Rectangle2D.union. BoundsFactory
 * caches transforms and bounds; for bounds a null Optional means not yet computed and an empty
 * Optional records a computed miss, so unmeasurable ports are not recomputed on every call.
 */
package de.daldavik.infocable.database.methods.instance;

import de.daldavik.core.database.Database;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.section.entities.DXFEntity;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.database.methods.geom.DXFCellsDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.port.TransitPortMethods;
import de.daldavik.infocable.database.methods.instance.slot.SlotInstanceMethods;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.PinInstallation;
import de.daldavik.infocable.model.catalog.PinType;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortInstallation;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.factory.BoundsFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.lang.util.iterator.NullIterator;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

public class BoundsMethods extends IfcaDatabaseMethods {

    private BoundsMethods(Database database) {
        super(database);
    }

    /**
     * Returns the instance registered on the database, creating and registering one on first use.
     */
    public static BoundsMethods getInstance(IfcaDatabase ifcadb) {
        BoundsMethods methods = ifcadb.getDatabaseMethods(BoundsMethods.class);
        if (Objects.isNull(methods)) {
            methods = new BoundsMethods(ifcadb);
            ifcadb.addDatabaseMethods(methods);
        }
        return methods;
    }

    /**
     * Returns the bounds of a port instance in the coordinate system reached by the
     * parent-instance transform chain, or null when nothing visible could be measured.
     */
    public Rectangle2D getBounds(PortInstance portInstance) {
        BoundsFactory boundsFactory = BoundsFactory.getFactory(getDatabase(), BoundsFactory.class);
        Optional<Rectangle2D> boundsOptional = boundsFactory.getPortInstanceBounds(portInstance.getId());
        // A null Optional is the factory's not-yet-computed marker; an empty Optional from an
        // earlier call falls through to return null without recomputing.
        if (Objects.isNull(boundsOptional)) {
            Rectangle2D bounds = null;
            PortInstance pb = portInstance;
            // An invisible port instance is measured through the first visible transit port. With
            // none visible, or after a database error that is only logged, pb stays the original
            // and the bounds stay null.
            if (!pb.isVisible()) {
                TransitPortMethods transitPortMethods = TransitPortMethods.getInstance(getDatabase());
                try {
                    Collection<PortInstance> transports = transitPortMethods.getTransitPorts(pb);
                    if (transports != null) {
                        pb = transports.stream()
                                .filter(p -> p.isVisible())
                                .findFirst()
                                .orElse(pb);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(BoundsMethods.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                }
            }
            if (pb.isVisible()) {
                // For a pin group the pins' rectangles are joined. A null pin result is skipped,
                // and a leading null leaves bounds null until a later pin supplies one. Example:
                // pins at (0,0,10,10) and (20,0,5,5) give (0,0,25,10).
                if (pb.isPinGroup()) {
                    for (Pin pin : pb.getPins()) {
                        Rectangle2D b = getBounds(pin, pb.getParentInstance());
                        if (Objects.isNull(bounds)) {
                            bounds = b;
                        } else if (b != null) {
                            // union writes into bounds, which is the first pin's freshly created
                            // rectangle, so no cached object is altered.
                            Rectangle2D.union(b, bounds, bounds);
                        }
                    }
                } else if (pb.getPort() != null) {
                    // Placement uses pb's parent instance, which is the transit port's parent when
                    // a substitute was chosen. This calls the uncached per-type computation, so
                    // the result is cached only under the port instance id.
                    bounds = getBounds(pb.getPort(), pb.getParentInstance());
                }
            }
            boundsOptional = Optional.ofNullable(bounds);
            // Stored under the original port instance id even when a transit port was measured, so
            // the next call for that id hits the cache.
            boundsFactory.putPortInstanceBounds(portInstance.getId(), boundsOptional);
        }
        return boundsOptional.orElse(null);
    }

    /**
     * Cached per port and instance, as the bounds are placed by the instance's transform.
     */
    public Rectangle2D getPortBounds(Port port, Instance instance) {
        BoundsFactory boundsFactory = BoundsFactory.getFactory(getDatabase(), BoundsFactory.class);
        Optional<Rectangle2D> boundsOptional = boundsFactory.getPortBounds(port.getId(), instance.getId());
        if (Objects.isNull(boundsOptional)) {
            Rectangle2D bounds = null;
            Port pb = port;
            // Same substitution rule as for port instances, but with catalog transit ports from
            // PortMethods; the substitute is still placed by the caller's instance.
            if (!port.isVisible()) {
                PortMethods portMethods = PortMethods.getInstance(getDatabase());
                try {
                    Collection<Port> transports = portMethods.getTransitPorts(pb);
                    if (!transports.isEmpty()) {
                        pb = transports.stream()
                                .filter(p -> p.isVisible())
                                .findFirst()
                                .orElse(pb);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(BoundsMethods.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                }
            }
            if (pb.isVisible()) {
                bounds = getBounds(pb, instance);
            }
            boundsOptional = Optional.ofNullable(bounds);
            boundsFactory.putPortBounds(port.getId(), instance.getId(), boundsOptional);
        }
        return boundsOptional.orElse(null);
    }

    /**
     * Here an empty Optional means no entry, so the chain is built from an identity transform and
     * stored. The returned object is the cached one, and the shown callers copy it before
     * concatenating.
     */
    public AffineTransform getTransform(Instance instance) {
        BoundsFactory boundsFactory = BoundsFactory.getFactory(getDatabase(), BoundsFactory.class);
        Optional<AffineTransform> transformOptional = boundsFactory.getAffineTransform(instance.getId());
        if (!transformOptional.isPresent()) {
            AffineTransform transform = new AffineTransform();
            transform = getTransform(transform, instance);
            if (Objects.nonNull(transform)) {
                boundsFactory.putAffineTransform(instance.getId(), transform);
                transformOptional = Optional.of(transform);
            }
        }
        return transformOptional.orElse(null);
    }

    /**
     * Prepends this instance's placement to at and climbs to the parent, giving
     * translate(mountingPoint) · rotate(angle) · at, which maps child coordinates outward.
     * Example: a child at (100,0) with angle 0 inside a parent at (1000,500) with angle 90 maps
     * the child origin to (100,0), then rotates it to (0,100), then moves it to (1000,600).
     */
    private AffineTransform getTransform(AffineTransform at, Instance instance) {
        try {
            Point3d mountingPoint = null;
            double angle = 0;
            if (Objects.nonNull(instance.getMountingPoint())) {
                mountingPoint = instance.getMountingPoint();
                angle = instance.getAngle();
            } else {
                SlotInstanceMethods sim = SlotInstanceMethods.getInstance(getDatabase());
                SlotInstance slotInstance = sim.getSlotInstance(instance);
                if (Objects.nonNull(slotInstance) && Objects.nonNull(slotInstance.getMountingPoint())) {
                    mountingPoint = slotInstance.getMountingPoint();
                    angle = slotInstance.getMountingAngle();
                }
            }
            if (Objects.nonNull(mountingPoint)) {
                InstanceHierarchyMethods ihm = InstanceHierarchyMethods.getInstance(getDatabase());
                AffineTransform transform = new AffineTransform();
                transform.translate(
                        mountingPoint.getX(),
                        mountingPoint.getY()
                );
                // Math.toRadians converts the angle from degrees, because rotate takes radians;
                // positive angles turn the X axis toward Y.
                transform.rotate(Math.toRadians(angle));
                transform.concatenate(at);
                at = transform;
                Instance parent = ihm.getParentInstance(instance);
                // An instance that is its own parent ends the recursion.
                if (!instance.equals(parent)) {
                    at = getTransform(transform, parent);
                }
            }
        } catch (SQLException e) {
            // On a database error the transform accumulated so far is returned, so the placement
            // may stop below the top of the hierarchy.
            Logger.getLogger(BoundsMethods.class.getName()).log(Level.SEVERE, null, e);
        }
        return at;
    }

    /**
     * Joins the placed outlines of every pin type that has a symbol. A type without an
     * installation or a DXF document adds nothing, as does every type when the parent transform is
     * null, so null means no type could be placed.
     */
    private Rectangle2D getBounds(Pin pin, Instance parent) {
        Rectangle2D bounds = null;
        DXFCellsDatabaseMethods cellsMethods = DXFCellsDatabaseMethods.getInstance(getDatabase());
        AffineTransform transform = getTransform(parent);
        try {
            for (PinType pinType : pin.getPinTypes()) {
                if (pinType.getSymbol() != null) {
                    PinInstallation installation = pin.getInstallation(pinType);
                    DXFDocument dxfDocument = cellsMethods.getDXFDocument(pinType.getSymbol(), PointOfView.TOP);
                    if (transform != null && installation != null && dxfDocument != null) {
                        AffineTransform at = new AffineTransform();
                        at.translate(
                                installation.getMountingPoint().getX(),
                                installation.getMountingPoint().getY()
                        );
                        at.rotate(Math.toRadians(installation.getMountingAngle()));
                        // The copy matters because concatenate changes its receiver, and transform
                        // is the object cached in BoundsFactory; without it, installation offsets
                        // would pile up in the cache across calls.
                        AffineTransform tf = new AffineTransform(transform);
                        // tf = instance · installation, so symbol points are first placed inside
                        // the instance and then carried by the instance chain.
                        tf.concatenate(at);
                        // getBounds2D of the transformed shape gives the axis-aligned box after
                        // rotation; 1000.0 is passed to getShape as its scale.
                        Rectangle2D b = tf.createTransformedShape(getShape(dxfDocument, 1000.0)).getBounds2D();
                        if (Objects.isNull(bounds)) {
                            bounds = b;
                        } else {
                            Rectangle2D.union(b, bounds, bounds);
                        }
                    }
                }
            }
        } catch (SQLException | IOException e) {
            // SQL and IO errors are logged, and the rectangles joined before the failure are
            // returned.
            Logger.getLogger(BoundsMethods.class.getName()).log(Level.SEVERE, null, e);
        }
        return bounds;
    }

    /**
     * Port counterpart of the pin version, with the same transform order, skipping rules and
     * joining of rectangles.
     */
    private Rectangle2D getBounds(Port port, Instance parent) {
        Rectangle2D bounds = null;
        DXFCellsDatabaseMethods cellsMethods = DXFCellsDatabaseMethods.getInstance(getDatabase());
        AffineTransform transform = getTransform(parent);
        try {
            for (PortType portType : port.getPortTypes()) {
                if (portType.getSymbol() != null) {
                    PortInstallation installation = port.getInstallation(portType);
                    DXFDocument dxfDocument = cellsMethods.getDXFDocument(portType.getSymbol(), PointOfView.TOP);
                    if (transform != null && installation != null && dxfDocument != null) {
                        AffineTransform at = new AffineTransform();
                        at.translate(
                                installation.getMountingPoint().getX(),
                                installation.getMountingPoint().getY()
                        );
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
            Logger.getLogger(BoundsMethods.class.getName()).log(Level.SEVERE, null, e);
        }
        return bounds;
    }

    /**
     * Returns the Shape of all entities alltogether (a GeneralPath with all Shapes put in).
     *
     * @return the entities Shape.
     */
    public Shape getShape(DXFDocument dxfDocument, double scale) {
        GeneralPath gp = new GeneralPath();
        // A null document or a null entity list yields an empty path rather than an exception.
        Iterable<DXFEntity> it = Optional.ofNullable(dxfDocument).map(DXFDocument::getDXFEntities).orElse(null);
        for (DXFEntity e : Optional.ofNullable(it).orElse(new NullIterator<DXFEntity>())) {
            // Hidden entities and entities without a shape are skipped.
            if (e.isShowing()) {
                Shape s = e.getShape(scale);
                if (s != null) {
                    // connect=false keeps each entity's outline a separate subpath instead of
                    // joining it to the previous one.
                    gp.append(s, false);
                }
            }
        }
        return gp;
    }
}
