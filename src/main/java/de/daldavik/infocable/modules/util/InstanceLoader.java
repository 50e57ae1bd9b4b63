/*
 * Builds the J2D form of an instance for drawing. loadJ2dInstance loads the installation from the
 * database with every detail kind and attaches a new layout model. It also records the database in
 * a static field. The port-building helpers read that field, so they depend on loadJ2dInstance
 * having run first. For each port, the helpers load the port type's top-view DXF symbol and place
 * it at a mounting point.
 */
package de.daldavik.infocable.modules.util;

import de.daldavik.core.database.Database;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.database.methods.geom.DXFCellsDatabaseMethods;
import de.daldavik.infocable.geom.j2d.db.rack.DetailsToLoad;
import de.daldavik.infocable.geom.j2d.db.rack.J2DRackInstallationMethods;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.catalog.PortInstallation;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.infocable.model.schema.LayoutModel;
import de.daldavik.j2d.J2DDXFDocument;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;

public class InstanceLoader {
	
	/**
	 * Shared across all calls and overwritten by each loadJ2dInstance call. createJ2DPortInstance
	 * reads it, so ports are built against whichever database was loaded last.
	 */
	private static Database currentDatabase;
	
	public static J2DInstance loadJ2dInstance(Instance instance, Database database) {
		currentDatabase = database;
		J2DRackInstallationMethods installationsMethods = J2DRackInstallationMethods.getInstance(database);
		J2DInstance j2dinstance = null;
		try {
			// Passing DetailsToLoad.values() requests every kind of detail in one load.
			j2dinstance = installationsMethods.getInstallation(instance, DetailsToLoad.values());
		} catch (SQLException | IOException e) {
			e.printStackTrace();
		}
		Collection<PortInstance> portInstances = null;
		portInstances = j2dinstance.getInstance().getPortInstances();
		// The loaded instance always gets a fresh, empty LayoutModel as its scene model.
		j2dinstance.setSceneModel(new LayoutModel());
		return j2dinstance;
	}
	
	/**
	 * For each port instance, only the first port type of its port is used. The installation
	 * stored for that type supplies the mounting point, and the built port instance is added as a
	 * child of j2dinstance.
	 */
	private static void addJ2DPortInstances(J2DInstance j2dinstance, Collection<PortInstance> portInstances) {
		for (PortInstance portInstance : portInstances) {
			List<PortType> portTypes = (List<PortType>) portInstance.getPort().getPortTypes();
			// An empty port type list makes get(0) throw IndexOutOfBoundsException.
			PortType portType = portTypes.get(0);
			PortInstallation installation = portInstance.getPort().getInstallation(portType);
			J2DPortInstance j2dPortInstance = null;
			try {
				j2dPortInstance = createJ2DPortInstance(portType, portInstance, installation.getMountingPoint());
			} catch (IOException | SQLException e) {
				e.printStackTrace();
			}
			j2dinstance.addChild(j2dPortInstance);
		}
	}
	
	protected static J2DPortInstance createJ2DPortInstance(PortType portType, PortInstance portInstance, Point3d mountingPoint) throws IOException, SQLException {
		DXFCellsDatabaseMethods cellsMethods = getCellsDatabaseMethods(currentDatabase);
		// The symbol is always taken from the top point of view, whatever the instance's
		// orientation.
		DXFDocument dxfDocument = cellsMethods.getDXFDocument(portType.getSymbol(), PointOfView.TOP);
		J2DDXFDocument j2DDXFDocument = new J2DDXFDocument(dxfDocument, 100000.0);
		// A new installation object is used so the port's stored installation stays unchanged.
		PortInstallation installationCopy = getInstallationNotRotated(portType, portInstance, mountingPoint);
		J2DPortInstance j2dportInstance = new J2DPortInstance(portInstance, installationCopy, j2DDXFDocument, 1.0);
		j2dportInstance.build();
		return j2dportInstance;
	}
	
	/**
	 * Builds a new PortInstallation from the stored one's port type and mounting angle, but with
	 * the caller's mounting point in place of the stored one.
	 */
	private static PortInstallation getInstallationNotRotated(PortType portType, PortInstance portInstance, Point3d mountingPoint) {
		PortInstallation installation = portInstance.getPort().getInstallation(portType);
		installation = new PortInstallation(installation.getPortType(), mountingPoint,
				installation.getMountingAngle());
		return installation;
	}
	
	public static void changeTranslationPoint(J2DInstance j2dinstance, Point3d translationPoint) {
		j2dinstance.setTranslation(translationPoint);
	}
	
	/**
	 * Returns null when database is null, for example before any loadJ2dInstance call; otherwise
	 * returns the DXFCellsDatabaseMethods instance for that database.
	 */
	protected static DXFCellsDatabaseMethods getCellsDatabaseMethods(Database database) {
		DXFCellsDatabaseMethods cellsMethods = null;
		if (database != null) {
			cellsMethods = DXFCellsDatabaseMethods.getInstance(database);
		}
		return cellsMethods;
	}
}
