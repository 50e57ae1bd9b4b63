/*
 * Builds port nodes of a generic type from port instances. For each port type with a mounting
 * point, the type's top-view drawing is loaded through the database cell methods and placed with a
 * copied, optionally axis-swapped installation. The node is then created by reflection at the
 * top-left corner of that drawing. Subclasses must assign cellsDatabaseMethods and type before
 * createPortNodes runs, since createJ2DPortInstance and the reflection step read them. Loading or
 * instantiation failures are logged and yield null nodes, which createPortNodes drops.
 */
package de.daldavik.infocable.modules.schema.portnodecreator;

import de.daldavik.core.database.Database;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.database.methods.geom.DXFCellsDatabaseMethods;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortInstallation;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.infocable.modules.schema.j2d.ServerSchemeConstants;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.portplacer.J2DServerPortNodeComperator;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

public abstract class J2DPortNodeCreatorAbstract<E extends J2DServerPortNode> implements J2DPortNodeCreator<E> {

    /**
     * Reassigned on each call by subclasses through getCellsDatabaseMethods. createJ2DPortInstance
     * dereferences it, so it must be non-null before any node is built from port instances.
     */
    protected DXFCellsDatabaseMethods cellsDatabaseMethods;

    // Der übergebene Komperator wird in Abstrakten Klasse 
    // überbunden, abhängig vom Implementierenden Klasse.
    protected J2DServerPortNodeComperator defaultComparator;
    /**
     * The sorting in both subclasses uses defaultComparator; the vertical and horizontal
     * comparators are only stored here and exposed through their accessors.
     */
    protected J2DServerPortNodeComperator verticalComparator;
    protected J2DServerPortNodeComperator horizontalComparator;

    /**
     * The node class is instantiated reflectively with newInstance, so it needs an accessible
     * no-argument constructor. Otherwise the exception is logged and null is returned.
     */
    protected Class<E> type;
    /**
     * Set as the scene-graph parent of every node that createPortNode builds; it stays null if
     * never assigned.
     */
    protected J2DInstance parentInstance;

    protected Class<E> getType() {
        return type;
    }

    public J2DServerPortNodeComperator getVerticalComparator() {
        return verticalComparator;
    }

    public void setVerticalComparator(J2DServerPortNodeComperator verticalComparator) {
        this.verticalComparator = verticalComparator;
    }

    public J2DServerPortNodeComperator getHorizontalComparator() {
        return horizontalComparator;
    }

    public void setHorizontalComparator(J2DServerPortNodeComperator horizontalComparator) {
        this.horizontalComparator = horizontalComparator;
    }

    /**
     * Used for nodes taken from an existing scene graph. The location is the port instance's
     * translation with z dropped, whereas createPortNodeForPortType uses the corner of the drawn
     * bounds.
     */
    protected void initPortNode(J2DPortInstance portInstance, E portNode) {
        portNode.setJ2DportInstance(portInstance);

        Point3d location = portInstance.getTranslation();
        portNode.setLocation(new Point2D.Double(location.getX(), location.getY()));
    }

    /**
     * Returns null for a null database. createSortedPortNodes in both subclasses turns that null
     * into an empty list.
     */
    protected DXFCellsDatabaseMethods getCellsDatabaseMethods(Database database) {
        DXFCellsDatabaseMethods cellsMethods = null;

        if (database != null) {
            cellsMethods = DXFCellsDatabaseMethods.getInstance(database);
        }

        return cellsMethods;
    }

    protected E createPortNodeForPortType(PortType portType, PortInstance portInstance) {
        Class<E> cls = getType();
        E portNode = null;

        // The installation is non-null here only because createPortNode checks it first; calling
        // this directly for a port type without an installation throws NullPointerException.
        Point3d mountingPoint = portInstance.getPort().getInstallation(portType).getMountingPoint();
        try {
            J2DPortInstance j2dportInstance = createJ2DPortInstance(portType, portInstance, mountingPoint);

            // The J2D port instance is built before the node, so a loading failure skips
            // instantiation and the method returns null.
            portNode = cls.newInstance();
            portNode.setJ2DportInstance(j2dportInstance);

            // The node's location is the top-left corner of the port drawing's transformed bounds.
            Rectangle2D.Double boundsOfPort = (Rectangle2D.Double) j2dportInstance.getBounds2D(false);
            portNode.setLocation(new Point2D.Double(boundsOfPort.getX(), boundsOfPort.getY()));

        } catch (SQLException | IOException | InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(J2DPortNodeCreatorAbstract.class.getName()).log(Level.SEVERE, null, ex);
        }

        return portNode;
    }

    protected J2DPortInstance createJ2DPortInstance(PortType portType, PortInstance portInstance,
            Point3d mountingPoint)
            throws IOException, SQLException {
        DXFDocument dxfDocument = cellsDatabaseMethods.getDXFDocument(portType.getSymbol(), PointOfView.TOP);
        // Loads the symbol drawing for the port type as seen from the top and wraps it with a
        // factor of 1000.0. The same factor is passed on to the port instance.
        J2DDXFDocument j2DDXFDocument = new J2DDXFDocument(dxfDocument, 1000.0);

        PortInstallation installationCopy = getInstallation(portType, portInstance, mountingPoint);

        return new J2DPortInstance(portInstance, installationCopy, j2DDXFDocument, 1000.0);
    }

    private PortInstallation getInstallation(PortType portType, PortInstance portInstance,
            Point3d mountingPoint) {
        // A single static constant decides, for every port alike, whether mounting points are
        // axis-swapped.
        if (ServerSchemeConstants.IS_VERTICAL_COMPONENT) {
            return getInstallationRotated(portType, portInstance, mountingPoint);
        }
        return getInstallationNotRotated(portType, portInstance, mountingPoint);
    }

    private PortInstallation getInstallationNotRotated(PortType portType, PortInstance portInstance,
            Point3d mountingPoint) {
        // Die normale Installation wird abgerufen.
        PortInstallation installation = portInstance.getPort().getInstallation(portType);
        // Er wird bei der Veränderung des Haftpunkts eine Kopie des Ports verwendet,
        // um die anderen Ports der Instanz nicht zu verändern.
        installation = new PortInstallation(installation.getPortType(),
                mountingPoint, installation.getMountingAngle());

        return installation;
    }

    private PortInstallation getInstallationRotated(PortType portType, PortInstance portInstance,
            Point3d mountingPoint) {
        // Die normale Installation wird abgerufen.
        PortInstallation installation = portInstance.getPort().getInstallation(portType);
        // Er wird bei der Veränderung des Haftpunkts eine Kopie des Ports verwendet,
        // um die anderen Ports der Instanz nicht zu verändern.
        installation = new PortInstallation(installation.getPortType(),
                mountingPoint, installation.getMountingAngle());

        // Die x- und y-Koordinate des Haftpunktes werden vertauscht.
        Point3d rotatedMountingPoint = new Point3d(installation.getMountingPoint().getY(),
                installation.getMountingPoint().getX(), 0.0d);
        
        // The original mounting angle is replaced by a fixed 270° and z is set to 0. Example:
        // mounting point (3,7,2) at any angle becomes (7,3,0) at 270°.
        double rotationAngle = 270.0;
        return new PortInstallation(installation.getPortType(),
                rotatedMountingPoint, rotationAngle);
    }

    /**
     * True only if the port has an installation for this type and that installation carries a
     * mounting point; this guard keeps createPortNodeForPortType from dereferencing null.
     */
    protected boolean checkInstallationAndMountingPointForNull(Port port, PortType portType) {
        return port.getInstallation(portType) != null && port.getInstallation(portType).getMountingPoint() != null;
    }

    protected List<E> createPortNodes(List<PortInstance> portInstances) {
        // The result keeps the order of the input list. Ports that yield no node are left out, so
        // the list can be shorter than the input.
        List<E> portNodes = new LinkedList<>();
        E portNode;
        // Es wird eine J2DPortInstance aller Mounting-Points der Port(Instanzen) hinzugefügt.
        for (PortInstance portInstance : portInstances) {
            portNode = createPortNode(portInstance);

            if (portNode != null) {
                portNodes.add(portNode);
            }
        }
        return portNodes;
    }

    protected E createPortNode(PortInstance portInstance) {
        E portNode = null;

        // Es wird eine J2DPortInstance aller Mounting-Points für jeden Port hinzugefügt.
        Port port = portInstance.getPort();
        // Each qualifying port type overwrites portNode, so the method returns the node of the
        // last port type that passes the check. If that last attempt returned null, the result is
        // null even when an earlier type succeeded.
        for (PortType portType : port.getPortTypes()) {
            if (checkInstallationAndMountingPointForNull(port, portType)) {
                portNode = createPortNodeForPortType(portType, portInstance);
                // Skipped if node creation failed and returned null.
                if (portNode != null) {
                    portNode.setSceneGraphParent(parentInstance);
                }
            }
        }
        return portNode;
    }

}
