/*
 * Measures millimetre distances between connected port instances, for example to size patch
 * cables. Each port is located by walking up its parent chain to a root instance. Ports under the
 * same root are compared in that root's 2D plane, and ports under different roots are lifted into
 * 3D from the roots' net locations and angles. Positions come from chaining translate-and-rotate
 * transforms from the root, through installations and slots, down to the centroid of the port's
 * mounting points. The shared instanceCache is filled while ports are located and is read by the
 * predicate that picks which installations are searched.
 */
package de.daldavik.infocable.database.methods.connect;

import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.cafm.math.Math2D;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.InstanceDistanceMethods;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.port.TransitPortMethods;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.PinInstallation;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortInstallation;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.profile.AllowanceOptions;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import javax.vecmath.Point3d;

public class PatchDistanceMethods extends IfcaDatabaseMethods {
    /**
     * Holds the ancestors of every port located since the last clear, roots included, with no
     * duplicates. Only getMaxPatchDistancesInMM clears it, so the patch cable path keeps adding to
     * it.
     */
    private final Collection<Instance> instanceCache = new ArrayList<>();

    private PatchDistanceMethods(Database database) {
        super(database);
    }

    /**
     * Returns the object registered with the database, creating it on first use, so every caller
     * for that database shares one instanceCache.
     */
    public static PatchDistanceMethods getInstance(IfcaDatabase ifcadb) {
        PatchDistanceMethods m = ifcadb.getDatabaseMethods(PatchDistanceMethods.class);
        if (Objects.isNull(m)) {
            m = new PatchDistanceMethods(ifcadb);
            ifcadb.addDatabaseMethods(m);
        }
        return m;
    }

    private void clearInstanceCache() {
        instanceCache.clear();
    }

    /**
     * Takes the largest of the shortest distances over every pairing of a port from the first
     * collection with one from the second. Both collections are located after the cache is
     * cleared, so the predicate only admits installations that are ancestors of these ports.
     * Returns 0 if either collection is empty.
     */
    public double getMaxPatchDistancesInMM(Collection<PortInstance> poi1, Collection<PortInstance> poi2) throws SQLException {
        this.clearInstanceCache();
        Collection<LocatedPortInstance> locatedPortInstances1 = getLocatedPortInstances(poi1);
        Collection<LocatedPortInstance> locatedPortInstances2 = getLocatedPortInstances(poi2);
        Predicate<Instance> predicate = i -> instanceCache.contains(i);
        return getMaxPatchDistancesLocatedInMM(locatedPortInstances1, locatedPortInstances2, predicate);
    }

    private Collection<LocatedPortInstance> getLocatedPortInstances(Collection<PortInstance> portInstances) throws SQLException {
        Collection<LocatedPortInstance> locatedPortInstances = new ArrayList<>(2);
        for (PortInstance p : portInstances) {
            locatedPortInstances.add(getLocatedPortInstance(p));
        }
        return locatedPortInstances;
    }

    /**
     * NaN is never greater than the running value, so unmeasurable pairs are skipped: for pair
     * distances 300, NaN and 450 the result is 450, and if every pair is NaN the result is 0.
     */
    private double getMaxPatchDistancesLocatedInMM(Collection<LocatedPortInstance> lPoi1,
                                                   Collection<LocatedPortInstance> lPoi2, Predicate<Instance> predicate) throws SQLException {
        double distance = 0d;
        double tmp;
        for (LocatedPortInstance l1 : lPoi1) {
            for (LocatedPortInstance l2 : lPoi2) {
                tmp = getMinPatchDistanceInMM(l1, l2, predicate);
                if (tmp > distance)
                    distance = tmp;
            }
        }
        return distance;
    }

    /**
     * Options are reloaded from the database on every call. The predicate admits every
     * installation. With no port pairs the minimum is NaN and stays NaN after the allowance is
     * added; a shortest distance of 1500 with an allowance of 500 gives 2000.
     */
    public double getPatchDistancesPlusPatchCableAllowanceInMM(Instance patchCable) throws SQLException {
        IfcaDatabase db = getDatabase();
        AllowanceOptions allowanceOptions = AllowanceOptions.getInstance();
        allowanceOptions.loadOptions(db);
        return getMinPatchDistancesInMM(patchCable, i -> true) + allowanceOptions.getPatchMM();
    }

    /**
     * Measures each connection the patch cable makes as a pair of located ports and keeps the
     * smallest.
     */
    private double getMinPatchDistancesInMM(Instance patchCable, Predicate<Instance> predicate) throws SQLException {
        IfcaDatabase db = getDatabase();
        Collection<Double> distances = new ArrayList<>(2);
        Collection<Map.Entry<LocatedPortInstance, LocatedPortInstance>> ppvs = getLocatedPortInstances(patchCable);
        PatchDistanceMethods distanceMethods = PatchDistanceMethods.getInstance(db);
        for (Map.Entry<LocatedPortInstance, LocatedPortInstance> e : ppvs) {
            distances.add(distanceMethods.getMinPatchDistanceInMM(e.getKey(), e.getValue(), predicate));
        }
        // Double.compare ranks NaN above every number, so for distances NaN and 1200 the minimum
        // is 1200, while an empty list gives NaN.
        return distances.stream().min(Double::compare).orElse(Double.NaN);
    }

    /**
     * One entry per Ppv of the patch cable, with port 1 as key and port 2 as value; locating also
     * caches the ports' ancestors.
     */
    private Collection<Map.Entry<LocatedPortInstance, LocatedPortInstance>> getLocatedPortInstances(Instance patchCable) throws SQLException {
        IfcaDatabase db = getDatabase();
        Collection<Map.Entry<LocatedPortInstance, LocatedPortInstance>> entrys = new ArrayList<>(2);
        ConnectedCableMethods connectedCableMethods = ConnectedCableMethods.getInstance(db);
        for (Ppv ppv : connectedCableMethods.getPpvsFromPatchCables(patchCable)) {
            entrys.add(getLocatedPortInstances(ppv));
        }
        return entrys;
    }

    private Map.Entry<LocatedPortInstance, LocatedPortInstance> getLocatedPortInstances(Ppv ppv) throws SQLException {
        LocatedPortInstance locatedPoi1 = getLocatedPortInstance(ppv.getPortInstance1());
        LocatedPortInstance locatedPoi2 = getLocatedPortInstance(ppv.getPortInstance2());
        return new AbstractMap.SimpleEntry<>(locatedPoi1, locatedPoi2);
    }

    private LocatedPortInstance getLocatedPortInstance(PortInstance portInstance) throws SQLException {
        return new LocatedPortInstance(portInstance, getRootInstance(portInstance));
    }

    /**
     * Both the caching walk and the root lookup start from the port's parent instance, not from
     * the port itself.
     */
    private Instance getRootInstance(PortInstance portInstance) throws SQLException {
        IfcaDatabase db = getDatabase();
        InstanceHierarchyMethods methods = InstanceHierarchyMethods.getInstance(db);
        this.cacheParentInstances(portInstance.getParentInstance());
        return methods.getRootInstance(portInstance.getParentInstance());
    }

    /**
     * Adds the instance, then recurses on its parent; the walk stops only when the lookup returns
     * an instance equal to the one passed in.
     */
    private void cacheParentInstances(Instance instance) throws SQLException {
        IfcaDatabase db = getDatabase();
        InstanceHierarchyMethods methods = InstanceHierarchyMethods.getInstance(db);
        if (!instanceCache.contains(instance)) {
            instanceCache.add(instance);
        }
        Instance parent = methods.getParentInstance(instance);
        if (!Objects.equals(instance, parent)) {
            cacheParentInstances(parent);
        }
    }

    /**
     * Same root gives the flat measurement, which yields 0 when a port can't be placed; different
     * roots give the 3D one, which yields NaN instead.
     */
    public double getMinPatchDistanceInMM(LocatedPortInstance lPoi1, LocatedPortInstance lPoi2, Predicate<Instance> predicate)
            throws SQLException {
        if (Objects.equals(lPoi1.getRootInstance(), lPoi2.getRootInstance()))
            return getMinPatchDistanceInsideRackInMM(lPoi1, lPoi2, predicate);
        else
            return getLinearPatchDistanceInMM(lPoi1, lPoi2, predicate);
    }

    /**
     * Each transform maps the port's local origin into the root's placement, so transforming (0,0)
     * gives the port position; ports at (100,200) and (100,500) are 300 apart.
     */
    private double getMinPatchDistanceInsideRackInMM(LocatedPortInstance lPoi1, LocatedPortInstance lPoi2,
                                                     Predicate<Instance> predicate) throws SQLException {
        AffineTransform tx1 = getTxFromInstance(lPoi1.getRootInstance(), lPoi1.getPortInstance(), lPoi1.getPortType(), predicate);
        AffineTransform tx2 = getTxFromInstance(lPoi2.getRootInstance(), lPoi2.getPortInstance(), lPoi2.getPortType(), predicate);
        if (tx1 != null && tx2 != null) {
            Point2D p2d1 = tx1.transform(new Point2D.Double(), null);
            Point2D p2d2 = tx2.transform(new Point2D.Double(), null);
            return p2d1.distance(p2d2);
        } else {
            return 0d;
        }
    }

    /**
     * Returns NaN when no net locations are found or when either port's transform cannot be built.
     */
    private double getLinearPatchDistanceInMM(LocatedPortInstance lPoi1, LocatedPortInstance lPoi2, Predicate<Instance> predicate)
            throws SQLException {
        InstanceDistanceMethods methods = InstanceDistanceMethods.getInstance(getDatabase());
        Map<Instance, Point3d> netLocations = methods.getNetLocations(lPoi1.getRootInstance(), lPoi2.getRootInstance());
        if (!netLocations.isEmpty()) {
            AffineTransform tx1 = getTxFromInstance(lPoi1.getRootInstance(), lPoi1.getPortInstance(), lPoi1.getPortType(), predicate);
            AffineTransform tx2 = getTxFromInstance(lPoi2.getRootInstance(), lPoi2.getPortInstance(), lPoi2.getPortType(), predicate);
            if (Objects.nonNull(tx1) && Objects.nonNull(tx2)) {
                Point3d portLoc3D1= getPortLocation3D(tx1.transform(new Point2D.Double(), null), netLocations.get(lPoi1.getRootInstance()), lPoi1.getRootInstance().getAngle());
                Point3d portLoc3D2= getPortLocation3D(tx2.transform(new Point2D.Double(), null), netLocations.get(lPoi2.getRootInstance()), lPoi2.getRootInstance().getAngle());
                return portLoc3D1.distance(portLoc3D2);
            }
        }
        return Double.NaN;
    }

    /**
     * Translating before rotating turns the port's x about the rack location: a rack at
     * (1000,2000,0) with angle 90 and a port at (300,150) gives (1000,2300) in plan and z 150.
     */
    private Point3d getPortLocation3D(Point2D portLocation2D, Point3d rackTknLocation3D, double rackAngle) {
        AffineTransform tx = new AffineTransform();
        // The port's local x runs along the rotated rack, and local y becomes
        // height: for a rack at z 1000 and a port at y 200, z is 1200.
        tx.translate(rackTknLocation3D.getX(), rackTknLocation3D.getY());
        tx.rotate(Math.toRadians(rackAngle));
        Point3d point3D = Convert2D3d.getPoint3d(tx.transform(new Point2D.Double(portLocation2D.getX(), 0d), null));
        point3D.z = rackTknLocation3D.getZ() + portLocation2D.getY();
        return point3D;
    }

    /**
     * Uses the port's offset when its parent is the root, otherwise searches the root's children,
     * then applies the root's mounting point and angle on top. A null search result stays null,
     * and a root with no mounting point leaves the transform in root-local coordinates.
     */
    private AffineTransform getTxFromInstance(Instance root, PortInstance poi, Optional<PortType> portType, Predicate<Instance> predicate)
            throws SQLException {
        AffineTransform tx = null;
        if (Objects.equals(poi.getParentInstance(), root))
            tx = createTxFromPortInstance(poi, portType);
        else
            tx = getTxFromChildren(root, poi, portType, predicate);
        tx = joinTxFromRight2Left(tx, createTxFromInstance(root));
            return tx;
    }

    /**
     * Children are tried in hierarchy order and the first non-null transform wins; installations
     * are entered only when the predicate accepts them, slots always.
     */
    private AffineTransform getTxFromChildren(Instance parent, PortInstance poi, Optional<PortType> portType, Predicate<Instance> predicate)
            throws SQLException {
        AffineTransform tx = null;
        for (InstanceChildInstance childInstance : getChildren(parent)) {
            if (childInstance.isInstalltion()) {
                if (predicate.test(childInstance.getInstallation()))
                    tx = getTxFromInstance(childInstance.getInstallation(), poi,
                        portType, predicate);
            } else {
                tx = getTxFromSlotInstance(childInstance.getSlotInstance(), poi,
                        portType, predicate);
            }
            if (Objects.nonNull(tx))
                break;
        }
        return tx;
    }

    private Iterable<InstanceChildInstance> getChildren(Instance instance) throws SQLException {
        IfcaDatabase db = getDatabase();
        InstanceHierarchyMethods methods = InstanceHierarchyMethods.getInstance(db);
        return methods.getInstanceHierarchy(instance, true);
    }

    /**
     * Returns null for an empty slot; the slot's mounting point and angle place the object it
     * holds, whose own placement is not applied here.
     */
    private AffineTransform getTxFromSlotInstance(SlotInstance sli, PortInstance poi, Optional<PortType> portType, Predicate<Instance> p)
            throws SQLException {
        if (Objects.nonNull(sli.getSlotObject())) {
            AffineTransform tx;
            if (Objects.equals(poi.getParentInstance(), sli.getSlotObject()))
                tx = createTxFromPortInstance(poi, portType);
            else
                tx = getTxFromChildren(sli.getSlotObject(), poi, portType, p);
            tx = joinTxFromRight2Left(tx, createTxFromSlotInstance(sli));
            return tx;
        }
        return null;
    }

    // Concatenates left onto right (right is modified); if either is null, left is returned unchanged.
    private AffineTransform joinTxFromRight2Left(AffineTransform left, AffineTransform right) {
        // The result maps a point through left first, then right: left translate(10,0) joined to
        // right translate(100,50) with rotate 90 sends the origin to (10,0), then (0,10), then
        // (100,60). Right is always freshly created, so changing it affects no other caller.
        if (left != null && right != null) {
            AffineTransform tmp = left;
            left = right;
            left.concatenate(tmp);
        }
        return left;
    }

    private AffineTransform createTxFromInstance(Instance instance) {
        return Optional.ofNullable(instance.getMountingPoint())
                .map(Convert2D3d::getPoint2D)
                .map(point2D -> createTx(point2D, instance.getAngle()))
                .orElse(null);
    }

    private AffineTransform createTxFromSlotInstance(SlotInstance slotInstance) {
        return Optional.ofNullable(slotInstance.getMountingPoint())
                .map(Convert2D3d::getPoint2D)
                .map(point2D -> createTx(point2D, slotInstance.getMountingAngle()))
                .orElse(null);
    }

    /**
     * Points are turned about the local origin first and then moved to the mounting point; the
     * angle is in degrees.
     */
    private AffineTransform createTx(Point2D point2D, double angle) {
        AffineTransform tx = new AffineTransform();
        tx.translate(point2D.getX(), point2D.getY());
        tx.rotate(Math.toRadians(angle));
        return tx;
    }

    /**
     * Ports get an offset only, with no rotation, and the mounting point's z is dropped.
     */
    private AffineTransform createTxFromPortInstance(PortInstance poi, Optional<PortType> portType) throws SQLException {
        AffineTransform tx = new AffineTransform();
        Point3d mountingPoint3d = getMountingPointFromPortInstance(poi, portType);
        tx.translate(mountingPoint3d.getX(), mountingPoint3d.getY());
        return tx;
    }

    /**
     * An invisible port is swapped for a visible transit port when one exists. A pin group is
     * placed by its pins; otherwise the port's installations are used, filtered by the optional
     * type, and their centroid is taken.
     */
    private Point3d getMountingPointFromPortInstance(PortInstance portInstance, Optional<PortType> portType) throws SQLException {
        List<Point3d> cloud = new ArrayList<>(2);
        if (!portInstance.isVisible()) {
            portInstance = getVisiblePortInstance(portInstance);
        }
        if (portInstance.isVisible()) {
            if (portInstance.isPinGroup())
                cloud = getMountingPointsFromPins(portInstance.getPins());
            else
                cloud = getMountingPointsFromPort(portInstance.getPort(), portType);
        }
        return Math2D.getCentroid(cloud);
    }

    public static List<Point3d> getMountingPointsFromPins(Iterable<Pin> pins) {
        List<Point3d> point3dCloud = new ArrayList<>(2);
        for (Pin pin : pins) {
            pin.getPinTypes().forEach(pinType -> {
                PinInstallation pinInstallation = pin.getInstallation(pinType);
                point3dCloud.add(pinInstallation.getMountingPoint());
            });
        }
        return point3dCloud;
    }

    /**
     * An empty type keeps every port type, a set type keeps only equal ones, and a null port
     * yields an empty list.
     */
    public static List<Point3d> getMountingPointsFromPort(Port port, Optional<PortType> portType) {
        List<Point3d> point3dCloud = new ArrayList<>(2);
        if (port != null) {
            port.getPortTypes().stream()
                    .filter(t -> portType.map(pt -> pt.equals(t)).orElse(true))
                    .map(port::getInstallation)
                    .map(PortInstallation::getMountingPoint)
                    .forEach(point3dCloud::add);
        }
        return point3dCloud;
    }

    /**
     * Returns the first visible transit port, or the given port when it is already visible or no
     * transit port is visible.
     */
    public PortInstance getVisiblePortInstance(PortInstance poi) throws SQLException {
        if (!poi.isVisible()) {
            TransitPortMethods transitPortMethods = TransitPortMethods.getInstance(getDatabase());
            poi = transitPortMethods.getTransitPorts(poi).stream().filter(PortInstance::isVisible).findFirst().orElse(poi);
        }
        return poi;
    }

}
