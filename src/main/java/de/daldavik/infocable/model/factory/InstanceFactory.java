/*
 * Caches model objects for one database by numeric id, with one lazily created map per kind, so
 * each id yields one shared object. Each create method first looks up the id and builds and stores
 * a new object only on a miss; only createPortInstance also refreshes an existing entry from its
 * arguments. createInstance picks the concrete subtype from the catalog object and passes extra
 * arguments on to helpers for openings and the TUEFEN type. clear() lets the base class clear its
 * state first, then empties every map created so far without discarding it.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.cafm.math.model.Dimension2DImpl;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.Antenne;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Core;
import de.daldavik.infocable.model.catalog.FreeAttributeValue;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.Slot;
import de.daldavik.infocable.model.catalog.WireType;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.infrastructure.Warehouse;
import de.daldavik.infocable.model.instance.CoreInstance;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceExtendedAttributes;
import de.daldavik.infocable.model.instance.LogChannelInstance;
import de.daldavik.infocable.model.instance.PhoneInstance;
import de.daldavik.infocable.model.instance.Reserve;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.security.Camera;
import de.daldavik.infocable.model.instance.security.MotionDetector;
import de.daldavik.infocable.model.instance.security.Speaker;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.CoreOccupy;
import de.daldavik.infocable.model.records.InstallationVisibility;
import de.daldavik.infocable.model.records.LknGeoTyp;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.model.records.WpoChannel;
import de.daldavik.infocable.model.records.WpoTyp;
import de.daldavik.infocable.model.records.Zustand;
import de.daldavik.infocable.model.wlan.WirelessPortInstance;
import de.daldavik.infocable.model.wlan.WlanAntenna;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

public class InstanceFactory extends IfcaFactory {

	/**
	 * Each map stays null until the first put for its kind, and every getter and remover returns
	 * null while it is null, so callers cannot tell an unused map from a missing id.
	 */
	private Map<Long, Instance> instances = null;
	private Map<Long, PortInstance> portInstances = null;
	private Map<Long, PhoneInstance> phoneInstances = null;
	private Map<Long, Wire> wireInstances = null;
	private Map<Long, CoreInstance> coreInstances = null;
	private Map<Long, SlotInstance> slotInstances = null;
	private Map<Long, Reserve> reserves = null;
	private Map<Long,LogChannelInstance> logChannelInstances = null;
	
	public InstanceFactory(IfcaDatabase database) {
		super(database);
	}

	@Override
	protected void clear() {
		super.clear();
		// Arrays.asList accepts null elements, so maps never created are filtered out here instead
		// of failing.
		Arrays.asList(instances, portInstances,
				phoneInstances, wireInstances,
				coreInstances, slotInstances,
				reserves, logChannelInstances)
				.stream()
				.filter(t -> t != null)
				.forEach(Map::clear);
	}

	public Instance getInstance(long id) {
		return instances != null ? instances.get(id) : null;
	}

	public void putInstance(Instance instance) {
		if (instances == null) {
			// Insertion-ordered map with an initial capacity of 2 that grows as entries are added.
			instances = new LinkedHashMap<>(2);
		}
		// A later instance with the same id replaces the earlier one in the cache.
		instances.put(instance.getId(), instance);
	}
	
	public Instance removeInstance(long id) {
		Instance instance = null;
		if (instances != null) {
			instance = instances.remove(id);
		}
		return instance;
	}
	
	public Instance createInstance(long id, String name, String description, InstanceExtendedAttributes extended, CatalogObject catalogObject, Object... additional) {
		// On a hit the stored instance is returned unchanged, and the name, description, extended
		// attributes and catalog object passed here are ignored.
		Instance instance = getInstance(id);
		if (Objects.isNull(instance)) {
			// The tests run top to bottom and the first match picks the subtype. A catalog object
			// that passes an earlier test never reaches the Antenne check or any later one, and an
			// unmatched object becomes a plain Instance.
			if (StructureConstants.testCatalogObject(catalogObject,"TRASSEN")) {
				instance = new PathWay(id, name, description, catalogObject);
			} else if (StructureConstants.testCatalogObject(catalogObject, "OEFFNUNG")) {
				// Only the opening and TUEFEN branches use the additional arguments; every other
				// branch drops them.
				instance = createOpening(id, name, description, catalogObject, additional);
			} else if (StructureConstants.testCatalogObject(catalogObject, "KAMERA")) {
				instance = new Camera(id, name, description, catalogObject);
			} else if (StructureConstants.testCatalogObject(catalogObject, "LAUTSPRECHER")) {
				instance = new Speaker(id, name, description, catalogObject);
			} else if (StructureConstants.testCatalogObject(catalogObject, "BEWEGUNGSMELDER")) {
				instance = new MotionDetector(id, name, description, catalogObject);
			} else if (catalogObject instanceof Antenne) {
				// This branch is chosen by Java type, not by testCatalogObject, and also hands the
				// extended attributes to the constructor.
				instance = new WlanAntenna(id, name, description, (Antenne) catalogObject, extended);
			} else if (StructureConstants.testCatalogObject(catalogObject, "LAGER")) {
				instance = new Warehouse(id, name, description, catalogObject);
			} else if (StructureConstants.testCatalogObject(catalogObject, "TUEFEN")) {
				instance = createDoWi(id, name, description, catalogObject, additional);
			} else {
				instance = new Instance(id, name, description, catalogObject);
			}
			// Applied to whichever subtype was built; caching it afterwards makes a later call
			// with the same id hit the lookup above.
			instance.setExtendedAttributes(extended);
			putInstance(instance);
		}
		return instance;
	}

	/**
	 * Reads additional by position: index 0 the dimension, 1 the angle, 2 the first Tkn, 3 the
	 * second Tkn and 4 the LknGeoTyp. A shorter array leaves the later setters uncalled, so with
	 * two elements only the dimension and angle are set. An element of the wrong type throws
	 * ClassCastException.
	 */
	private Opening createOpening(long id, String name, String description, CatalogObject catalogObject, Object... additional) {
		Opening opening = new Opening(id, name, description, catalogObject);
		if (additional.length > 0) {
			opening.setDimensionMM((Dimension2DImpl) additional[0]);
		}
		if (additional.length > 1) {
			opening.setAngle((Double) additional[1]);
		}
		if (additional.length > 2) {
			opening.setTkn1((Tkn) additional[2]);
		}
		if (additional.length > 3) {
			opening.setTkn2((Tkn) additional[3]);
		}
		if (additional.length > 4) {
			opening.setLknGeoType((LknGeoTyp) additional[4]);
		}
		return opening;
	}

	/**
	 * Starts in state UNBEKANNT. Elements of additional are matched by type, not by position, so
	 * their order is free. A later Zustand overrides an earlier one, each FreeAttributeValue is
	 * added, and elements of any other type are ignored.
	 */
	private Instance createDoWi(long id, String name, String description, CatalogObject catalogObject,
			Object... additional) {
		DoWi doWi = new DoWi(id, name, description, catalogObject, Zustand.UNBEKANNT);
		Arrays.stream(additional).forEach(add -> {
			if (add instanceof Zustand) {
				doWi.setZustand((Zustand) add);
			}
			if (add instanceof FreeAttributeValue) {
				doWi.addFreeAttributeValue((FreeAttributeValue) add);
			}
		});
		return doWi;
	}

	public PortInstance getPortInstance(long id) {
		return portInstances != null ? portInstances.get(id) : null;
	}

	public void putPortInstance(PortInstance portInstance) {
		if (portInstances == null) {
			portInstances = new LinkedHashMap<>(2);
		}
		portInstances.put(portInstance.getId(), portInstance);
	}

	public PortInstance removePortInstance(long id) {
		PortInstance portInstance = null;
		if (portInstances != null) {
			portInstance = portInstances.remove(id);
		}
		return portInstance;
	}

	/**
	 * Unlike the other create methods, a hit here overwrites every field of the cached port from
	 * the arguments and marks it valid again through setzeGueltig(true).
	 */
	public PortInstance createPortInstance(long id, String name, String logicalAddress, String physicalAddress,
			PortOccupy occupied, Port port, Location location, InstallationVisibility visibility, Instance parent,
			int maxOccupied, WpoTyp wpoTyp, int channelNumber, double wpoPower) {
		PortInstance portInstance = getPortInstance(id);
		if (portInstance == null) {
			// A non-null wpoTyp selects the wireless subtype, which receives the channel number
			// and power; a plain port never uses those two arguments.
			if (wpoTyp == null) {
				portInstance = new PortInstance(id, name, logicalAddress, physicalAddress, occupied, port,
						location, visibility, parent, maxOccupied);
			} else {
				portInstance = new WirelessPortInstance(id, name, logicalAddress, physicalAddress, occupied, port,
						location, visibility, parent, maxOccupied, wpoTyp, channelNumber, wpoPower);
			}

			// The new port is registered with its parent before caching, so parent must not be
			// null here; the update branch below never calls addPortInstance.
			parent.addPortInstance(portInstance);
			putPortInstance(portInstance);
		} else {
			portInstance.setName(name);
			portInstance.setLogicalAddress(logicalAddress);
			portInstance.setPhysicalAddress(physicalAddress);
			portInstance.setPortOccupy(occupied);
			portInstance.setPort(port);
			portInstance.setLocation(location);
			portInstance.setInstallationVisibility(visibility);
			portInstance.setParentInstance(parent);
			portInstance.setMaxOccupied(maxOccupied);
			portInstance.setzeGueltig(true);

			// Wireless fields are refreshed only when the cached object is already a
			// WirelessPortInstance. A cached plain port stays plain even if wpoTyp is now given,
			// and a null wpoTyp leaves the old wireless values untouched. An unknown channelNumber
			// falls back to ISM_KANAL_1.
			if(Objects.nonNull(wpoTyp) && portInstance instanceof WirelessPortInstance) {
				((WirelessPortInstance) portInstance).setWpoTyp(wpoTyp);
				((WirelessPortInstance) portInstance).setWpoTranspower(wpoPower);
				((WirelessPortInstance) portInstance).setWpoChannel(WpoChannel.getWpoChannel(channelNumber).orElseGet(() -> WpoChannel.ISM_KANAL_1));
			}

		}
		return portInstance;
	}
	
	public PhoneInstance getPhoneInstance(long id) {
		// The Optional chain yields null both when the map was never created and when the id is
		// absent.
		return Optional.ofNullable(phoneInstances).map(s -> s.get(id)).orElse(null);
	}
	
	public void putPhoneInstance(PhoneInstance phone) {
		if (phoneInstances == null) {
			phoneInstances = new LinkedHashMap<>(2);
		}
		phoneInstances.put(phone.getId(), phone);
	}
	
	public PhoneInstance removePhoneInstance(long id) {
		return Optional.ofNullable(phoneInstances).map(s -> s.remove(id)).orElse(null);
	}
	
	public PhoneInstance createPhoneInstance(long id, String name, String description, Timestamp installation) {
		// orElseGet runs the supplier only on a miss, so a cached phone is returned with its
		// stored fields left as they were.
		return Optional.ofNullable(getPhoneInstance(id)).orElseGet(() -> {
			PhoneInstance phone = new PhoneInstance(id,name, description, installation);
			putPhoneInstance(phone);
			return phone;
		});   
	}

	public Wire getWire(long id) {
		return Optional.ofNullable(wireInstances).map(s -> s.get(id)).orElse(null);
	}

	public void putWire(Wire wire) {
		if (wireInstances == null) {
			wireInstances = new LinkedHashMap<>(2);
		}
		wireInstances.put(wire.getId(), wire);
	}

	public Wire removeWire(long id) {
		return Optional.ofNullable(wireInstances).map(s -> s.remove(id)).orElse(null);
	}

	public Wire createWire(long id, String name, WireType type) {
		// A cached wire keeps its original name and type; the arguments only count on the first
		// call for an id.
		return Optional.ofNullable(getWire(id)).orElseGet(() -> {
			Wire wire = new Wire(id, name, type);
			putWire(wire);
			return wire;
		});
	}

	public CoreInstance getCoreInstance(long id) {
		return Optional.ofNullable(coreInstances).map(s -> s.get(id)).orElse(null);
	}

	public void putCoreInstance(CoreInstance coreInstance) {
		if (coreInstances == null) {
			coreInstances = new LinkedHashMap<>(2);
		}
		coreInstances.put(coreInstance.getId(), coreInstance);
	}

	public CoreInstance removeCoreInstance(long id) {
		return Optional.ofNullable(coreInstances).map(s -> s.remove(id)).orElse(null);
	}

	public CoreInstance createCoreInstance(long id, String name, Core core, CoreOccupy occupied, Instance parent) {
		// A cached core keeps its original occupancy and parent.
		return Optional.ofNullable(getCoreInstance(id)).orElseGet(() -> {
			CoreInstance coreInstance = new CoreInstance(id, name, core, occupied, parent);
			putCoreInstance(coreInstance);
			return coreInstance;
		});
	}

	public SlotInstance getSlotInstance(long sliId) {
		return Optional.ofNullable(slotInstances).map(s -> s.get(sliId)).orElse(null);
	}

	public void putSlotInstance(SlotInstance sli) {
		if (slotInstances == null) {
			slotInstances = new LinkedHashMap<>(2);
		}
		slotInstances.put(sli.getId(), sli);
	}

	public SlotInstance removeSlotInstance(long sliId) {
		return Optional.ofNullable(slotInstances).map(s -> s.remove(sliId)).orElse(null);
	}

	public SlotInstance createSlotInstance(long sliId, String sliName, boolean visible, Slot slot, Instance parent) {
		return Optional.ofNullable(getSlotInstance(sliId)).orElseGet(() -> {
			SlotInstance sli = new SlotInstance(sliId, sliName, visible, slot, parent);
			putSlotInstance(sli);
			return sli;
		});
	}

	public Reserve getReserve(long id) {
		return (reserves != null) ? reserves.get(id) : null;
	}

	public void putReserve(Reserve reserve) {
		if (reserves == null) {
			reserves = new LinkedHashMap<>(2);
		}
		reserves.put(reserve.getId(), reserve);
	}

	public Reserve removeReserve(long id) {
		Reserve reserve = null;
		if (reserves != null) {
			reserve = reserves.remove(id);
		}
		return reserve;
	}
	
	public Reserve createReserve(long id, String name, Point3d location, long cpfId, long etg_id) {
		// The location, cpfId and etg_id passed here take effect only when the id is new.
		Reserve reserve = getReserve(id);
		if (reserve == null) {
			reserve = new Reserve(id, name, location, cpfId, etg_id);
			putReserve(reserve);
		}
		return reserve;
	}
	
	/**
	 * Expects rs to be positioned on a row with the columns LKI_ID, LK_ID, SWG_ID, FI_ID, LKI_NAME
	 * and LKI_STATUS, and never moves the cursor. The id is read first so that a cached channel
	 * returns before any other column is read.
	 */
	public LogChannelInstance createLogChannelInstance(ResultSet rs) {
		LogChannelInstance logChannelInstance = null;
		try {
			long id = rs.getLong("LKI_ID");
			logChannelInstance = getLogChannelInstance(id);
			if (logChannelInstance != null) {
				return logChannelInstance;
			}
			logChannelInstance = new LogChannelInstance(id, rs.getLong("LK_ID"), rs.getLong("SWG_ID"),
															rs.getLong("FI_ID"), rs.getString("LKI_NAME"),
															rs.getString("LKI_STATUS"));
			putLogChannelInstance(logChannelInstance);
		} catch (SQLException ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}			
		return logChannelInstance;
	}
	
	public LogChannelInstance getLogChannelInstance(long id) {
		return logChannelInstances != null ? logChannelInstances.get(id) : null;
	}

	public void putLogChannelInstance(LogChannelInstance logChannelInstance) {
		if (logChannelInstances == null) {
			logChannelInstances = new LinkedHashMap<>(2);
		}
		logChannelInstances.put(logChannelInstance.getId(), logChannelInstance);
	}

	public LogChannelInstance removeLogChannelInstance(long id) {
		return logChannelInstances != null ? logChannelInstances.remove(id) : null;
	}
}
