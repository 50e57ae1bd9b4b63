/*
 * Represents one installed component: it wraps a catalog object and holds its own name,
 * description, mounting point, angle, company and contact links and extended attributes. It also
 * holds six child collections: child installations, ports, free attribute values, wires, cores and
 * usages. Each collection field stays null until its first add. Getters then return a filtered
 * ArrayList copy, or an empty list while the field is null, and most remove-all methods set the
 * field back to null. Status and craft calls are forwarded to private support objects, and sensor
 * calls to an adapter built on first use. Changing the Tkn, mounting point or angle drives
 * invalidation through invalidate() and the Tkn's invalidatable registration.
 */
package de.daldavik.infocable.model.instance;

import de.daldavik.infocable.model.catalog.BmsDevice;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.FreeAttributeValue;
import de.daldavik.infocable.model.catalog.Use;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.core.Mountable;
import de.daldavik.infocable.model.craft.Craft;
import de.daldavik.infocable.model.craft.CraftObject;
import de.daldavik.infocable.model.craft.CraftObjectSupport;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.sensor.SensorInstance;
import de.daldavik.infocable.model.instance.sensor.SensorInstanceAdapter;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.organisation.Company;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.model.records.FiArt;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.status.StatusObject;
import de.daldavik.infocable.model.status.StatusObjectSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

public class Instance extends AbstractNetObject implements Mountable, TextNetObject, StatusObject, CraftObject,
		SensorInstance {

    /**
     * Shared empty list that callers cannot modify; it is backed by an empty ArrayList wrapped in
     * an unmodifiable view.
     */
    public static final List<Instance> EMPTY_INSTANCE_LIST = Collections.unmodifiableList(new ArrayList<>(2));
    public static final Instance[] EMPTY_INSTANCE_ARRAY = new Instance[0];

	private CatalogObject catalogObject = null;
	/**
	 * Starts as a placeholder company built with FiArt.Manufacturer rather than null, and
	 * setManufacturer can never store null, so getManufacturer never returns null. The supplier
	 * field below follows the same pattern with FiArt.Supplier.
	 */
	private Company manufacturer = new Company(1L, "", null, FiArt.Manufacturer);
	private Company supplier = new Company(1L, "", null, FiArt.Supplier);
	private Contact contact;
	private String description;
	private double angle = 0;
	/**
	 * Null means no Tkn is assigned. setTkn only ever stores an Optional that holds a Tkn, so a
	 * non-null field always carries a value.
	 */
	private Optional<Tkn> optionalTkn;
	private Point3d mountingPoint;
	/**
	 * All six collections below stay null until their first add, which keeps the is...Added checks
	 * meaningful.
	 */
	private List<InstanceChildInstance> childInstances;
	private Collection<PortInstance> portInstances;
	private Collection<FreeAttributeValue> freeAttributeValues;
	private Collection<Wire> wireInstances;
	private Collection<CoreInstance> coreInstances;
	private Collection<Use> usage;

	private final StatusObjectSupport statusObjectSupport = new StatusObjectSupport();

	private final CraftObjectSupport craftObjectSupport = new CraftObjectSupport();

	private InstanceExtendedAttributes extendedAttributes = new InstanceExtendedAttributes();

	/**
	 * Created lazily by getSensorInstance; every SensorInstance method of this class goes through
	 * it.
	 */
	private SensorInstance sensorInstance;

	/**
	 * Constructors chain from five to four to three arguments, ending at the base constructor.
	 * This one replaces the default InstanceExtendedAttributes created by the field initialiser.
	 */
	public Instance(long id, String name, String description, InstanceExtendedAttributes extendedAttributes, CatalogObject catalogObject) {
		this(id, name, description, catalogObject);
		setExtendedAttributes(extendedAttributes);
	}

	public Instance(long id, String name, String description, CatalogObject catalogObject) {
		this(id, name, catalogObject);
		setDescription(description);
	}

	public Instance(long id, String name, CatalogObject catalogObject) {
		super(id, name);
		setCatalogObject(catalogObject);
	}

	@Override
	public CatalogObject getCatalogObject() {
		return catalogObject;
	}

	public void setCatalogObject(CatalogObject catalogObject) {
		this.catalogObject = catalogObject;
	}

	public Company getManufacturer() {
		return manufacturer;
	}

	/**
	 * A company that is not flagged as a manufacturer is ignored silently, and the current value
	 * stays. A null argument throws NullPointerException from isManufacturer. setSupplier behaves
	 * the same with isSupplier.
	 */
	public void setManufacturer(Company company) {
		if (company.isManufacturer()) {
			manufacturer = company;
		}
	}

	public Company getSupplier() {
		return supplier;
	}

	public void setSupplier(Company company) {
		if (company.isSupplier()) {
			supplier = company;
		}
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	/**
	 * True only while a non-null Tkn is assigned; setTkn(null) resets the field to null.
	 */
	public boolean isTknAdded() {
		return Objects.nonNull(optionalTkn);
	}

	public Tkn getTkn() {
		return Optional.ofNullable(optionalTkn).map(optional -> optional.orElse(null)).orElse(null);
	}

	/**
	 * Does nothing when the new Tkn equals the current one. Otherwise the instance is first
	 * removed as invalidatable from the old Tkn, then the field is replaced, then the instance
	 * registers with the new Tkn. For example, moving from Tkn A to Tkn B leaves the instance
	 * registered only with B. Setting null clears the field, so isTknAdded turns false.
	 */
	public void setTkn(Tkn newTkn) {
		if (!Objects.equals(getTkn(), newTkn)) {
			Optional.ofNullable(getTkn()).ifPresent(t -> t.removeInvalidatable(this));
			if (Objects.nonNull(optionalTkn) && Objects.isNull(newTkn)) {
				optionalTkn = null;
			} else {
				optionalTkn = Optional.ofNullable(newTkn);
			}

			Optional.ofNullable(getTkn()).ifPresent(t -> t.addInvalidatable(this));
		}

	}

	@Override
	public Point3d getMountingPoint() {
		return mountingPoint;
	}

	/**
	 * invalidate() runs only on a real change, compared with Objects.equals. Setting the same
	 * point twice invalidates once.
	 */
	public void setMountingPoint(Point3d newMountingPoint) {
		if (!Objects.equals(mountingPoint, newMountingPoint)) {
			mountingPoint = newMountingPoint;
			invalidate();
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public double getAngle() {
		return angle;
	}

	/**
	 * Exact double comparison. Any differing value, even a tiny one, triggers invalidate(), and
	 * setting the same angle again does not.
	 */
	public void setAngle(double newAngle) {
		if (angle != newAngle) {
			angle = newAngle;
			invalidate();
		}

	}

	public final InstanceExtendedAttributes getExtendedAttributes() {
		return extendedAttributes;
	}

	/**
	 * Final, so the call from the five-argument constructor cannot be redirected by a subclass
	 * override.
	 */
	public final void setExtendedAttributes(InstanceExtendedAttributes extendedAttributes) {
		this.extendedAttributes = extendedAttributes;
	}

	public boolean isChildrenAdded() {
		return Objects.nonNull(childInstances);
	}

	public Collection<InstanceChildInstance> getAllChildren() {
		return getChildren(ci -> true);
	}

	public InstanceChildInstance getInstanceChildInstance(Predicate<InstanceChildInstance> predicate) {
		return getChildren(predicate).stream().findFirst().orElse(null);
	}

	/**
	 * Returns a new ArrayList of the matching entries. Changing the result does not touch the
	 * stored list.
	 */
	public List<InstanceChildInstance> getChildren(Predicate<InstanceChildInstance> predicate) {
		if (!isChildrenAdded()) {
			return Collections.emptyList();
		} else {
			return childInstances.stream().filter(predicate).collect(Collectors.toCollection(ArrayList::new));
		}
	}

	/**
	 * A null installation returns false without creating the children list. Otherwise the
	 * installation is wrapped with this instance as parent.
	 */
	public boolean addInstallation(Instance installation, boolean visible) {
		return Objects.nonNull(installation)
				&& addChildInstance(new InstanceChildInstance(this, installation, visible));
	}

	public boolean addChildInstance(InstanceChildInstance instanceChildInstance) {
		if (!isChildrenAdded()) {
			childInstances = new ArrayList<>(2);
		}

		// Duplicate check uses InstanceChildInstance.equals, which compares the parent and the
		// wrapped object only. Adding the same installation again with a different visibility flag
		// is therefore rejected and returns false.
		if (!childInstances.contains(instanceChildInstance)) {
			// A child that wraps a slot gets this instance set as the slot's parent. A direct
			// installation has no slot, so nothing happens.
			Optional.ofNullable(instanceChildInstance.getSlotInstance())
					.ifPresent(slotInstance -> slotInstance.setParent(this));
			return childInstances.add(instanceChildInstance);
		}

		return false;
	}

	public boolean removeInstallation(Instance installation) {
		// Matches on getInstallation. For a slot entry that is the object held in the slot, so an
		// instance mounted in a slot is found as well. Only the first match is removed.
		var instanceChildInstance = getInstanceChildInstance(child -> Objects.equals(child.getInstallation(), installation));
		return Objects.nonNull(instanceChildInstance) && removeChildInstance(instanceChildInstance);
	}

	public boolean removeChildInstance(InstanceChildInstance instanceChildInstance) {
		// Returns false when no child was ever added. For slot entries the slot's parent and slot
		// object are cleared before the entry is removed from the list.
		return Optional.ofNullable(childInstances).map(collection -> {
			Optional.ofNullable(instanceChildInstance.getSlotInstance())
					.ifPresent(slotInstance -> {
						slotInstance.setParent(null);
						slotInstance.setSlotObjectNull();
					});
			return collection.remove(instanceChildInstance);
		}).orElse(false);
	}

	/**
	 * Removes entries one by one through removeChildInstance, so each slot is detached, then nulls
	 * the list so isChildrenAdded is false again. With no list, numChildren is 0 and the loop is
	 * skipped.
	 */
	public void removeAllChildren() {
		while (numChildren() > 0) {
			removeChildInstance(childInstances.get(0));
		}
		childInstances = null;
	}

	public int numChildren() {
		return Optional.ofNullable(childInstances).map(Collection::size).orElse(0);
	}

	/**
	 * Liefert true, wenn die Liste der Baugruppenzugänge bereits initialisiert wurde
	 *
	 * @return true oder false
	 */
	public boolean isPortInstanceAdded() {
		return Objects.nonNull(portInstances);
	}

	/**
	 * Liefert die Liste der Baugruppenzugänge
	 *
	 * @return die Liste, niemals null.
	 */
	public Collection<PortInstance> getPortInstances() {
		return getPortInstances(poi -> true);
	}

	public Collection<PortInstance> getPortInstances(Predicate<PortInstance> predicate) {
		if (!isPortInstanceAdded()) {
			return Collections.emptyList();
		} else {
			return portInstances.stream().filter(predicate).collect(Collectors.toCollection(ArrayList::new));
		}
	}

	/**
	 * Fügt der Liste der Bauteilzugänge einen hinzu.
	 *
	 * @param portInstance Der hinzuzufügende Baugruppenzugang
	 */
	public void addPortInstance(PortInstance portInstance) {
		if (!isPortInstanceAdded()) {
			portInstances = new ArrayList<>(2);
		}

		if (!portInstances.contains(portInstance)) { // test equals-Methode!
			portInstances.add(portInstance);
		}
	}

	/**
	 * Entfernt einen Baugruppenzugang aus der Liste.
	 *
	 * @param portInstance Der zu entfernende Baugruppenzugang.
	 */
	public boolean removePortInstance(PortInstance portInstance) {
		if (isPortInstanceAdded()) {
			return portInstances.remove(portInstance);
		}
		return false;
	}

	/**
	 * Löscht die Liste mit den Baugruppenzugängen.
	 */
	public void removeAllPortInstances() {
		// Unlike removePortInstance, this sets the field to null, so isPortInstanceAdded turns
		// false.
		portInstances = null;
	}

	/**
	 * Liefert den Baugruppenzgang an der entsprechenden Position.
	 *
	 * @param index Die Position des zu liefernden Baugruppenzugangs in der Liste
	 * @return Den Baugruppenzugang oder null
	 */
	public PortInstance getPortInstanceAt(int index) {
		// Walks a copy of the ports in insertion order. With three ports, index 2 returns the
		// third one and index 3 or -1 returns null.
		int i = 0;
		for (PortInstance portInstance : getPortInstances()) {
			if (i == index) {
				return portInstance;
			}
			i++;
		}
		return null;
	}

	public int getPortInstanceCount() {
		// Reads the stored list size directly, without copying the list as getWireCount does.
		return portInstances == null ? 0 : portInstances.size();
	}


	public boolean isFreeAttributeValueAdded() {
		return Objects.nonNull(freeAttributeValues);
	}


	public List<FreeAttributeValue> getFreeAttributeValues() {
		return getFreeAttributeValues(freeAttributeValue -> true);
	}

	public List<FreeAttributeValue> getFreeAttributeValues(Predicate<FreeAttributeValue> predicate) {
		if (!isFreeAttributeValueAdded()) {
			return Collections.emptyList();
		} else {
			return freeAttributeValues.stream().filter(predicate).collect(Collectors.toCollection(ArrayList::new));
		}
	}

	public void addFreeAttributeValue(FreeAttributeValue freeAttributeValue) {
		if (!isFreeAttributeValueAdded()) {
			freeAttributeValues = new ArrayList<>(2);
		}

		if (!freeAttributeValues.contains(freeAttributeValue)) {
			freeAttributeValues.add(freeAttributeValue);
		}
	}

	public void removeFreeAttributeValue(FreeAttributeValue freeAttributeValue) {
		if (isFreeAttributeValueAdded()) {
			freeAttributeValues.remove(freeAttributeValue);
		}
	}


	public void removeAllFreeAttributeValues() {
		freeAttributeValues = null;
	}

	public int getFreeAttributeValueCount() {
		return freeAttributeValues == null ? 0 : freeAttributeValues.size();
	}


	public boolean isWiresAdded() {
		return Objects.nonNull(wireInstances);
	}

	public Collection<Wire> getWires() {
		return getWires(wire -> true);
	}

	public Collection<Wire> getWires(Predicate<Wire> predicate) {
		if (!isWiresAdded()) {
			return Collections.emptyList();
		} else {
			return wireInstances.stream().filter(predicate).collect(Collectors.toCollection(ArrayList::new));
		}
	}

	public void addWire(Wire wire) {
		// The first add creates the list and skips the contains check, because the new list is
		// empty. Later adds ignore entries that are already present by equals. addCoreInstance and
		// addUsage follow the same pattern.
		if (!isWiresAdded()) {
			wireInstances = new ArrayList<>(2);
		} else if (wireInstances.contains(wire)) {
			return;
		}
		wireInstances.add(wire);
	}

	public void removeWire(Wire wire) {
		Optional.ofNullable(wireInstances).ifPresent(wi -> wi.remove(wire));
	}

	public void removeAlleWires() {
		// Nulls the field, so isWiresAdded turns false until the next addWire.
		wireInstances = null;
	}

	public int getWireCount() {
		// Counts through getWires(), which copies the list, so the count costs one copy. It
		// returns 0 when no list exists.
		return getWires().size();
	}


	public boolean isCoreInstancesAdded() {
		return Objects.nonNull(coreInstances);
	}

	public Collection<CoreInstance> getCoreInstances() {
		return getCoreInstances(ci -> true);
	}

	public Collection<CoreInstance> getCoreInstances(Predicate<CoreInstance> predicate) {
		if (!isCoreInstancesAdded()) {
			return Collections.emptyList();
		} else {
			return coreInstances.stream().filter(predicate).collect(Collectors.toCollection(ArrayList::new));
		}
	}

	public void addCoreInstance(CoreInstance coreInstance) {
		if (!isCoreInstancesAdded()) {
			coreInstances = new ArrayList<>(2);
		} else if (coreInstances.contains(coreInstance)) {
			return;
		}
		coreInstances.add(coreInstance);
	}

	public void removeCoreInstance(CoreInstance coreInstance) {
		Optional.ofNullable(coreInstances).ifPresent(co -> co.remove(coreInstance));
	}

	public void removeAlleCoreInstances() {
		coreInstances = null;
	}

	public int getCoreInstanceCount() {
		return getCoreInstances().size();
	}


	public boolean isUsageAdded() {
		return usage != null;
	}

	public Collection<Use> getUsage() {
		return getUsage(use -> true);
	}

	public Collection<Use> getUsage(Predicate<Use> predicate) {
		if (!isUsageAdded()) {
			return Collections.emptyList();
		} else {
			return usage.stream().filter(predicate).collect(Collectors.toCollection(ArrayList::new));
		}
	}

	public void addUsage(Use use) {
		if (usage == null) {
			usage = new ArrayList<>(2);
		} else if (usage.contains(use)) {
			return;
		}
		usage.add(use);
	}

	public void removeUsage(Use use) {
		Optional.ofNullable(usage).ifPresent(u -> u.remove(use));
	}

	@Override
	public String toString() {
		// Parts whose value is null are left out. An instance with id 5, name "X" and no
		// description or catalog object gives "Instance [id=5, name=X, ]". A subclass shows its
		// own simple name.
		return getClass().getSimpleName() + " [id=" + getId() + ", " +
				(Objects.nonNull(getName()) ? "name=" + getName() + ", " : "") +
				(description != null ? "description=" + description + ", " : "") +
				(catalogObject != null ? "catalogobject=" + catalogObject : "") +
				"]";
	}

	@Override
	public void addStatus(Status... status) {
		// Status handling is kept entirely in statusObjectSupport, and the methods down to
		// getUnion only forward to it.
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

	@Override
	public void addCraft(Craft... craft) {
		// Craft handling is forwarded to craftObjectSupport in the same way.
		craftObjectSupport.addCraft(craft);
	}

	@Override
	public void removeCraft(Craft... craft) {
		craftObjectSupport.removeCraft(craft);
	}

	@Override
	public Stream<Craft> streamCrafts() {
		return craftObjectSupport.streamCrafts();
	}

	@Override
	public boolean isCraftPresent() {
		return craftObjectSupport.isCraftPresent();
	}

	@Override
	public boolean isCraftOf(Craft... crafts) {
		return craftObjectSupport.isCraftOf(crafts);
	}

	@Override
	public BmsDevice getBmsDevice() {
		// Every sensor method forwards to the lazily created adapter. The first call of any of
		// them, even a getter, creates that adapter.
		return getSensorInstance().getBmsDevice();
	}

	@Override
	public void setBmsDevice(BmsDevice bmsDevice) {
		getSensorInstance().setBmsDevice(bmsDevice);
	}

	@Override
	public void addChannelInstance(ChannelInstance channelInstance) {
		getSensorInstance().addChannelInstance(channelInstance);
	}

	@Override
	public boolean removeChannelInstance(ChannelInstance channelInstance) {
		return getSensorInstance().removeChannelInstance(channelInstance);
	}

	@Override
	public void removeAllChannelInstances() {
		getSensorInstance().removeAllChannelInstances();
	}

	@Override
	public Collection<ChannelInstance> getChannelInstances() {
		return getSensorInstance().getChannelInstances();
	}

	@Override
	public Collection<ChannelInstance> filterChannelInstances(Predicate<ChannelInstance> predicate) {
		return getSensorInstance().filterChannelInstances(predicate);
	}

	private SensorInstance getSensorInstance() {
		// The adapter is built with this instance and kept for the object's lifetime. Nothing in
		// this class replaces it.
		if (Objects.isNull(sensorInstance)) {
			sensorInstance = new SensorInstanceAdapter(this);
		}
		return sensorInstance;
	}

}
