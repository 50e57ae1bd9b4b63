package de.daldavik.infocable.model.instance.port;

import de.daldavik.cafm.math.Math2D;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortInstallation;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

/**
 *  Offers default methods for the mounting of a port.<br><br>
 */
public interface PortInstanceMounting {
	
	/**
	 * @param portInstance	the port instance
	 * @return				the angle (degree) of a single port (non pin) with exactly one port type
	 */
	default double getMountingAngle(PortInstance portInstance) {
		// A null port gives 0. A visible single port that is not a pin
		// group and has one type uses that type's installation angle; every
		// other case gives 0.
		return portInstance.isVisible() && !portInstance.isPinGroup()
				? Optional.ofNullable(portInstance.getPort())
					.filter(port -> port.getPortTypes().size() == 1)
					.map(port -> port.getPortTypes().stream().findFirst()
							.map(port::getInstallation)
							.map(PortInstallation::getMountingAngle)
							.orElse(0D))
					.orElse(0D)
				: 0D;
	}
	
	/**
	 * <p>
	 * Returns the port position of the port instance as 3D point. Hidden ports are returned at the origin.
	 * Ports with attached pins are calculated from the centroid of the pin positions of the port instance,
	 * other ports from the centroid of the mounting points of their installations
	 * (see {@link PortInstallation#getMountingPoint()}).
	 * </p>
	 * @param portInstance	the port instance
	 * @return				the centroid of the pin mounting points when pins or the centroid of the port mounting points when no pins are attached.
	 */
	default Point3d getMountingPoint(PortInstance portInstance) {
		// Hidden ports always sit at the origin. Pin groups use the centroid of their pins; ports
		// without pins use the centroid of the installation mounting points of their catalog port.
		return !portInstance.isVisible()
				? new Point3d()  					/* hidden ports */
				: 	portInstance.isPinGroup()
					?	Math2D.getCentroid(getPinMountingPoints(portInstance.getPins()))  /* pins */
					:	Math2D.getCentroid(getPortMountingPoints(portInstance.getPort()));	/* pin less ports */
	}

	/**
	 * @param pins	the pins
	 * @return	a list of the pin mounting points
	 */
	default List<Point3d> getPinMountingPoints(Collection<Pin> pins){
		return pins.stream().map(Pin::getMountingPoint).collect(Collectors.toList());
	}
	/**
	 * @param port	the port
	 * @return	a list of the port mounting points
	 */
	default List<Point3d> getPortMountingPoints(Port port){
		// A null port gives an empty list. Installations without a mounting point are dropped, so
		// the centroid uses only the points that exist.
		return Objects.nonNull(port)
				? port.getPortTypes().stream().map(port::getInstallation).map(PortInstallation::getMountingPoint)
					.filter(Objects::nonNull)
					.collect(Collectors.toList())
				: Collections.emptyList();
	}
	
}
