package de.daldavik.infocable.model.instance.port;

import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.core.util.function.Gueltigkeit;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.PinAssignment;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.model.records.InstallationVisibility;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.status.StatusObject;
import de.daldavik.infocable.model.status.StatusObjectSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

/**
 *   Represents an occupied port in a {@link Port} instance.<br><br>
 */
public class PortInstance extends AbstractNetObject implements Gueltigkeit, TextNetObject, StatusObject, PortInstanceMounting {
	
	/**
	 * Starts false so a port built by the id-only constructor is not valid until
	 * setzeGueltig(true) is called; the full constructor sets it true.
	 */
	private boolean valid = false;
	private String logicalAddress;
	private String physicalAddress;
	private PortOccupy portOccupy;
	private Port port;
	private Location location;
	private InstallationVisibility visibility = InstallationVisibility.visible;
	private int maxOccupied = 1;
	/**
	 * Set only when the port belongs to an instance; it may stay null otherwise.
	 */
	private Instance parentInstance;  /* only for instances */
	/**
	 * Null means transit ports were never added, which hasTransitPortsBeenAdded reports; an empty
	 * list after removals still counts as added.
	 */
	private Collection<PortInstance> transitPortInstanceCollection;
	/**
	 * transient pins
	 */
	private Collection<Pin> pinCollection;
	/**
	 * Created on the first addPinAssignment; until then getters report an empty collection and a
	 * count of zero.
	 */
	private Collection<PinAssignment> pinAssigmentCollection;

	private final StatusObjectSupport statusObjectSupport = new StatusObjectSupport();
	
	/**
	 * @param id	port instance id
	 */
	public PortInstance(long id) {
		// The name stays null; toString prints it as "null".
		super(id, null/*name*/);
	}
	
	/**
	 * @deprecated better use {@link PortInstance#PortInstance(long, String, String, String, PortOccupy, Port, Location, InstallationVisibility, Instance, int)}
	 */
	@Deprecated
	public PortInstance(long poiId, String poiName, String logAddress, String physicAddress, 
			PortOccupy portOccupy, Port po, Location loc, boolean vis, Instance parent, int maxOccu){
		this(poiId, poiName, logAddress, physicAddress, portOccupy, po, loc, 
				InstallationVisibility.getVisibility(vis), parent, maxOccu);
	}
	
	/**
	 * @param poiId				id for a new instance of the {@link PortInstance} class
	 * @param poiName			name of the port in the instance of the {@link Instance}
	 * @param logAddress		logical address of the port instance
	 * @param physicAddress		physical address of the port instance
	 * @param portOccupy		occupation status of the port instance
	 * @param po				port to which the instance was assigned
	 * @param loc				location of the port in the floor plan
	 * @param vis				is the port to be shown in the floor plan
	 * @param parentInstance	the {@link Instance} the port instance is assigned to
	 * @param maxOccu			maximum number of cables entering this port or port type 
	 */
	public PortInstance(long poiId, String poiName, String logAddress, String physicAddress, 
			PortOccupy portOccupy, Port po, Location loc, InstallationVisibility vis, Instance parentInstance, int maxOccu){
		super(poiId, poiName);
		logicalAddress = logAddress;
		physicalAddress = physicAddress;
		this.portOccupy = portOccupy;
		this.port = po;	
		this.location = loc;
		this.visibility = vis;
		this.parentInstance = parentInstance;
		this.maxOccupied = maxOccu;
		// Only this constructor marks the port valid; the id-only constructor leaves it invalid.
		setzeGueltig(true);
	}
	
	/**
	 * @return	logical address
	 */
	public String getLogicalAddress() {
		return logicalAddress;
	}

	/**
	 * @param logicalAddress	logical address
	 */
	public void setLogicalAddress(String logicalAddress) {
		this.logicalAddress = logicalAddress;
	}

	/**
	 * @return	physical address
	 */
	public String getPhysicalAddress() {
		return physicalAddress;
	}

	/**
	 * @param physicalAddress	physical address
	 */
	public void setPhysicalAddress(String physicalAddress) {
		this.physicalAddress = physicalAddress;
	}

	/**
	 * @return	indicator for port occupation
	 */
	public PortOccupy getPortOccupy() {
		return portOccupy;
	}

	/**
	 * @param portOccupy	indicator for port occupation
	 */
	public void setPortOccupy(PortOccupy portOccupy) {
		// Reference comparison: invalidate runs only when a different PortOccupy is set, so
		// setting the same one again does not trigger it.
		if(this.portOccupy != portOccupy) {
			this.portOccupy = portOccupy;
			invalidate();
		}
	}
	
	/**
	 *  Returns the port from the catalog.<br><br>
	 * @return	port
	 */
	public Port getPort() {
		return port;
	}

	/**
	 * @param port	port
	 */
	public void setPort(Port port) {
		this.port = port;
	}

	/**
	 * @return	port location in the plan
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * @param location	port location in the plan
	 */
	public void setLocation(Location location) {
		this.location = location;
	}
	
	/**
	 * @return	angle (radian) of the connection point in relation to the center of gravity of the symbol.
	 */
	public double getAnrad() {
		// Converts the degree value from getAngle, for example 90 degrees becomes about 1.5708
		// radians.
		return Math.toRadians(getAngle());
	}

	@Override
	public double getAngle() {
		// Hidden ports, pin groups and ports whose catalog port has anything but exactly one type
		// all report 0.
		return getMountingAngle(this);
	}

	/**
	 * @return	Connection point coordinates in relation to the center of the symbol in meters
	 */
	public Point3d getMountingPointM () {
		Point3d mountingPointM = new Point3d(getMountingPoint());
		// The mounting point is in millimetres; scaling converts it to metres, so 1500 mm becomes
		// 1.5 m. A new Point3d is scaled, so the caller's point is left unchanged.
		mountingPointM.scale(SceneViewConstants.SCALE_MILLI_TO_METER); /* convert mm to m */
		return mountingPointM;
	}
	
	/**
	 * @return	connection coordinates in relation to the center of gravity of the symbol in millimetres (SVG units)
	 */
	public Point3d getMountingPoint() {
		return getMountingPoint(this);
	}

	/**
	 * @return	visibility of the item in a plan
	 */
	public InstallationVisibility getInstallationVisibility() {
		return visibility;
	}

	/**
	 * @param vis	visibility of the item in a plan
	 */
	public void setInstallationVisibility(InstallationVisibility vis) {
		visibility = vis;
	}


	/**
	 * @return	{@code true} if the port is to be shown in the floor plan
	 */
	@Override
	public boolean isVisible() {
		// Only the visible constant counts; any other visibility, including null, hides the port
		// and moves its mounting point to the origin.
		return Objects.equals(visibility, InstallationVisibility.visible);
	}

	/**
	 * @param visible	{@code true} if the port is to be shown in the floor plan
	 * 
	 * @deprecated
	 * Use {@link PortInstance#setInstallationVisibility(InstallationVisibility)} 
	 * Converts the boolean visibility in the corresponding enum constant by means of {@link InstallationVisibility#getVisibility(boolean)}.
	 */
	@Override
	@Deprecated
	public void setVisible(boolean visible) {
		this.visibility = InstallationVisibility.getVisibility(visible);
	}
	
	/**
	 * @return	instance from which the port originates
	 */
	public Instance getParentInstance() {
		return parentInstance;
	}

	/**
	 * @param instance	instance from which the port originates
	 */
	public void setParentInstance(Instance instance) {
		this.parentInstance = instance;
	}
	/**
	 * @return the maxOccupied
	 */
	public int getMaxOccupied() {
		return maxOccupied;
	}

	/**
	 * @param maxOccupied the maxOccupied to set
	 */
	public void setMaxOccupied(int maxOccupied) {
		this.maxOccupied = maxOccupied;
	}
	
	/**
	 * @return	{@code true} if transit ports have been added
	 */
	public boolean hasTransitPortsBeenAdded() {
		// True once initTransitPorts or addTransitPort has run, even if every transit port was
		// later removed; only resetTransitPorts clears it.
		return Optional.ofNullable(transitPortInstanceCollection).isPresent();
	}
	
	/**
	 *  Resets the transit ports. 
	 */
	public void resetTransitPorts() {
		transitPortInstanceCollection = null;
	}
	
	/**
	 *  Initialises transit ports.
	 */
	public void initTransitPorts() {
		if(Objects.isNull(transitPortInstanceCollection)) {
			// Creating the list only when it is null keeps transit ports already added when this
			// is called again.
			transitPortInstanceCollection = new ArrayList<>(2);
		}
	}
	
	/**
	 * @param poi	transit port
	 */
	public void addTransitPort(PortInstance poi) {
		initTransitPorts();
		// Duplicates are not checked, so the same transit port can be added twice.
		transitPortInstanceCollection.add(poi);
	}
	
	/**
	 * @param poi	transit port
	 */
	public void removeTransitPort(PortInstance poi) {
		// Nothing happens if transit ports were never initialised.
		Optional.ofNullable(transitPortInstanceCollection).ifPresent(list -> list.remove(poi));
	}
	
	/**
	 * @return	stream of all transit ports
	 */
	public Stream<PortInstance> streamTransitPorts() {
		// An empty stream is returned both before initialisation and after a reset.
		return Optional.ofNullable(transitPortInstanceCollection).map(Collection::stream).orElse(Stream.empty());
	}
	
	/**
	 *  Returns {@link #valid}.<br><br>
	 * @return	{@code true} if the port instance is valid
	 */
	public boolean istGueltig() {
		return valid;
	}

	/**
	 *  Sets the valid flag.<br><br>
	 * @param gueltig	{@code true} if the port instance is valid
	 */
	@Override
	public void setzeGueltig(boolean gueltig) {
		this.valid = gueltig;
	}

	/**
	 * @return	{@code true}, if 1 and more pins exist
	 */
	public boolean isPinGroup() {
		// A pin group changes the mounting: its point becomes the centroid of the pins, and its
		// angle is always 0.
		return getPinCount()>0;
	}
	
	/**
	 * @return	{@code collection} of all pins
	 */
	public Collection<Pin> getPins() {
		// The returned list is the live internal collection once pins exist; before that it is an
		// immutable empty list.
		return Optional.ofNullable(pinCollection).orElse(Collections.emptyList());
	}
	
	/**
	 * <p>
	 *	add pin to the local pin collection
	 * </p>
	 * @param	pin A new pin which is added to the local collection of pins, if the pin is not already in list.
	 */
	public void addPin(Pin pin) {
		if(pinCollection == null)  pinCollection = new ArrayList<>(2);
		// Duplicates are found with Pin.equals, so an equal pin is added only once.
		if(!pinCollection.contains(pin))  pinCollection.add(pin);
	}
	
	/**
	 * @return	count of pins
	 */
	public int getPinCount() {
		return Optional.ofNullable(pinCollection).map(Collection::size).orElse(0);
	}
	
	/**
	 * @return	{@code true}, if 1 and more pin assignment exist
	 */
	public boolean isPinAssignment() {
		return getPinAssignmentCount()>0;
	}
	
	/**
	 * @return	collection of all pin assignments
	 */
	public Iterable<PinAssignment> getPinAssignments() {
		// Returns the live internal list once assignments exist, otherwise an immutable empty
		// list.
		return Optional.ofNullable(pinAssigmentCollection).orElse(Collections.emptyList());
	}
	
	/**
	 * <p>
	 *	add pin to the local pin assigned collection
	 * </p>
	 * @param	pinAssignment add a single pin assignment to the local <code>List</code> of pins
	 */
	public void addPinAssignment(PinAssignment pinAssignment) {
		if(pinAssigmentCollection == null)  pinAssigmentCollection = new ArrayList<>(2);
		// Duplicates are found with PinAssignment.equals.
		if(!pinAssigmentCollection.contains(pinAssignment))  pinAssigmentCollection.add(pinAssignment);
	}
	
	/**
	 * @return	count of pin assignment
	 */
	public int getPinAssignmentCount() {
		return Optional.ofNullable(pinAssigmentCollection).map(Collection::size).orElse(0);
	}
	
	@Override
	public void addStatus(Status... status) {
		// Status handling is delegated to one StatusObjectSupport owned by this port.
		statusObjectSupport.addStatus(status);
	}

	@Override
	public void removeStatus(Status... status) {
		statusObjectSupport.removeStatus(status);
	}

	@Override
	public Stream<Status> getStatus() {
		return statusObjectSupport.getStatus();
	}

	@Override
	public boolean isPresent() {
		return statusObjectSupport.isPresent();
	}

	@Override
	public boolean isset(BaseStatus basisStatus) {
		return statusObjectSupport.isset(basisStatus);
	}
	
	@Override
	public long getUnion() {
		return statusObjectSupport.getUnion();
	}

	
	/**
	 * <p>
	 * 	for debugging purposes
	 * </p>
	 */
	@Override
	public String toString() {
		// Null fields print as "null"; the pin count is 0 when no pins were added.
		return getClass().getSimpleName() 
				+ " [id=" + getId() + ", name=" + Objects.toString(getName(), "null") 
				+ ", location=" + Objects.toString(location, "null") 
				+ ", portOccupy=" + Objects.toString(portOccupy, "null") 
				+ ", pins=" + getPinCount() 
				+ ", logicalAddress=" + Objects.toString(logicalAddress, "null")
				+ ", physicalAddress=" + Objects.toString(physicalAddress, "null") 
				+ "]";
	}
	
	
}
