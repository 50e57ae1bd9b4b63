/*
 * Keeps catalog objects read from the IFCA database in memory, with one map per kind, each keyed
 * by a numeric id except BMS devices, which are keyed by address string. Most kinds follow one
 * get/put/remove/create pattern. Maps start null and are allocated on the first put, get and
 * remove return null while a map is absent or lacks the id, and create returns the cached object
 * if there is one or else builds, stores and returns a new one. Sensor channels sit in a two-level
 * map by quantity id, then channel number. Log channels are built straight from a JDBC result row.
 * clear() empties every map after the superclass reset, while clearCatalogObjects empties only
 * catalog objects, ports and pins.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.cafm.physics.Unit;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.Antenne;
import de.daldavik.infocable.model.catalog.BmsDevice;
import de.daldavik.infocable.model.catalog.BuiltInType;
import de.daldavik.infocable.model.catalog.Bunch;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Chassis;
import de.daldavik.infocable.model.catalog.Core;
import de.daldavik.infocable.model.catalog.ElevatorFacility;
import de.daldavik.infocable.model.catalog.LogChannel;
import de.daldavik.infocable.model.catalog.Material;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.PinType;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortMatrix;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.catalog.Rack;
import de.daldavik.infocable.model.catalog.Sensor;
import de.daldavik.infocable.model.catalog.SensorChannel;
import de.daldavik.infocable.model.catalog.SensorQuantity;
import de.daldavik.infocable.model.catalog.SignalPathType;
import de.daldavik.infocable.model.catalog.Slot;
import de.daldavik.infocable.model.catalog.SlotType;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.catalog.Use;
import de.daldavik.infocable.model.catalog.WireType;
import de.daldavik.infocable.model.instance.text.rule.TextRegelAttribSql;
import de.daldavik.infocable.model.records.Electrical;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.Sex;
import de.daldavik.infocable.model.records.SgArt;
import de.daldavik.infocable.model.records.Shield;
import de.daldavik.infocable.model.records.UseType;
import de.daldavik.infocable.model.text.TextRegel;
import de.daldavik.infocable.model.text.TextRegelSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends IfcaFactory, whose constructor receives the database; within this class the only direct
 * database reading is the ResultSet row handled in createLogChannel.
 */
public class CatalogFactory extends IfcaFactory {

  /**
   * Lazily allocated maps like this one stay null until their first put, so every reader checks
   * for null before use.
   */
  private HashMap<Long, Structure> structures = null;
  private HashMap<Long, CatalogObject> catalogObjects = null;
  private HashMap<Long, Port> ports = null;
  /**
   * portTypes and protocols start allocated, yet their accessors still guard against null in the
   * same way as the lazy maps.
   */
  private HashMap<Long, PortType> portTypes = new HashMap<>(2);
  private HashMap<Long, Protocol> protocols = new HashMap<>(2);
  private HashMap<Long, Pin> pins = null;
  private HashMap<Long, PinType> pinTypes = null;
  private HashMap<Long, Slot> slots = null;
  private HashMap<Long, SlotType> slotTypes = null;
  private HashMap<Long, SignalPathType> signalPathTypes = null;
  private HashMap<Long, WireType> wireTypes = null;
  private HashMap<Long, Core> cores = null;
  private HashMap<Long, Bunch> bunches = null;
  private HashMap<Long, BuiltInType> builtInTypes = null;
  /**
   * Area values keyed by id and split by the inside flag of getLineArea, putPathWayArea and
   * removeLineArea: true uses areaInside, false uses areaOutside.
   */
  private HashMap<Long, Double> areaInside = null;
  private HashMap<Long, Double> areaOutside = null;
  /**
   * Keyed by the ktId passed to the cross-section accessors.
   */
  private HashMap<Long, Double> cableCrossSectionMM2 = null;
  private HashMap<Long, Use> usage = null;
  /**
   * Final and allocated up front because every BMS accessor synchronizes on this map as its lock.
   * Keys are the raw getBmsAddress strings, not trimmed.
   */
  private final Map<String, BmsDevice> bmsDevices = new HashMap<>(2);
  private HashMap<Long, SensorQuantity> sensorQuantities = null;
  /**
   * Two levels: sensor quantity id maps to an inner map of channel number to channel;
   * putSensorChannel creates each inner map on the first channel of its quantity.
   */
  private HashMap<Long,HashMap<Long,SensorChannel>> sensorChannels = null;
  /**
   * Keyed by the id of the matrix's catalog object, not by an id of the matrix, so each catalog
   * object has at most one cached matrix.
   */
  private HashMap<Long,PortMatrix> portMatrices = null;
  private HashMap<Long,TextRegelSet> textRegelSetMap = null;
  private HashMap<Long,TextRegel> textRegelMap = null;
  /**
   * Keyed by getAtdId of each stored attribute.
   */
  private HashMap<Long,TextRegelAttribSql> textRegelAttribSqlMap = null;
  private HashMap<Long,LogChannel> logChannels = null;

  public CatalogFactory(IfcaDatabase database) {
    super(database);
  }
  
  @Override
  protected void clear() {
    // Resets the base factory state first, then empties each cache in place; the maps stay
    // allocated, so later puts reuse them.
    super.clear();
    // Null maps are filtered out because lazily allocated caches may never have been created, and
    // calling clear on them would throw a NullPointerException.
    Arrays.asList(catalogObjects, structures, ports, portTypes, protocols, pins
      , pinTypes, slots, slotTypes, signalPathTypes, wireTypes
      , cores, bunches, builtInTypes, areaInside, areaOutside, cableCrossSectionMM2)
    .stream().filter(Objects::nonNull).forEach(Map::clear);
    // cableCrossSectionMM2 is in the first list, so clear() drops cached cross sections on a
    // reset; removeCableCrossSectionMM2 drops single entries.
    Arrays.asList(usage, bmsDevices, sensorQuantities, sensorChannels, portMatrices,
        textRegelSetMap, textRegelMap, textRegelAttribSqlMap, logChannels)
        .stream().filter(Objects::nonNull).forEach(Map::clear);
  }
  
  /**
   * Returns null both when nothing was ever cached and when the id is unknown; callers cannot tell
   * these cases apart.
   */
  public CatalogObject getCatalogObject(long id) {
    CatalogObject kt = null;
    if (catalogObjects != null) {
      kt = catalogObjects.get(id);
    }
    return kt;
  }

  /**
   * Replaces any object already stored under the same id. The key is read from getId at put time,
   * so an object whose id changes later stays under its old key.
   */
  public void putCatalogObject(CatalogObject catalogObject) {
    if (catalogObjects == null) {
      catalogObjects = new HashMap<>(2);
    }
    catalogObjects.put(catalogObject.getId(), catalogObject);
  }
  
  /**
   * Removes only from the catalog object cache; ports, pins and any port matrix keyed by this id
   * stay cached.
   */
  public CatalogObject removeCatalogObject(long id) {
    CatalogObject catalogObject = null;
    if (catalogObjects != null) {
      catalogObject = catalogObjects.remove(id);
    }
    return catalogObject;
  }
  
  /**
   * Empties only the catalog object, port and pin caches, keeping the maps allocated. Structures,
   * slots, cores, bunches and all type caches keep their entries.
   */
  public void clearCatalogObjects() {
    Optional.ofNullable(catalogObjects).ifPresent(Map::clear);
    Optional.ofNullable(ports).ifPresent(Map::clear);
    Optional.ofNullable(pins).ifPresent(Map::clear);
  }

  /**
   * Delegates with a null description.
   */
  public CatalogObject createCatalogObject(long id, String name, Structure structure, long styId) {
    return createCatalogObject(id, name, null, structure, styId);
  }

  /**
   * Get-or-create: when the id is cached, that object is returned as is and name, description,
   * structure and styId are ignored. structure and its name must be non-null, because the switch
   * dereferences both.
   */
  public CatalogObject createCatalogObject(long id, String name, String description, Structure structure, long styId) {
    CatalogObject catalogObject = getCatalogObject(id);
    if (Objects.isNull(catalogObject)) {
      // The structure name picks the subclass. For example, a structure named SCHRANK yields a
      // Rack and GESTELL a Chassis; any other name falls through to a plain CatalogObject.
      // Matching is exact and case-sensitive.
      switch (structure.getName()) {
        case "SCHRANK" : catalogObject = new Rack(id, name, description, structure); break;
        case "GESTELL" : catalogObject = new Chassis(id, name, description, structure); break;
        case "AUFZUGSANLAGE" : catalogObject = new ElevatorFacility(id, name, description, structure); break;
        case "ANTENNE" : catalogObject = new Antenne(id, name, description, structure); break;
        // styId reaches only this generic constructor; the four subclasses are built without it.
        default: catalogObject = new CatalogObject(id, name, description, structure, styId);
      }
      putCatalogObject(catalogObject);
    }
    return catalogObject;
  }

  public Structure getStructure(long id) {
    Structure structure = null;
    if (structures != null) {
      structure = structures.get(id);
    }
    return structure;
  }
  
  public void putStructure(Structure structure) {
    if (structures == null) {
      structures = new HashMap<>(2);
    }
    structures.put(structure.getId(), structure);
  }
  
  public Structure removeStructure(long id) {
    Structure structure = null;
    if (structures != null) {
      structure = structures.remove(id);
    }
    return structure;
  }
  
  /**
   * Returns the cached structure for id if present, even when its name or parent differ from the
   * arguments.
   */
  public Structure createStructure(long id, String name, Structure parent) {
    Structure structure = getStructure(id);
    if (structure == null) {
      structure = new Structure(id, name, parent);
      putStructure(structure);
    }
    return structure;
  }
  
  /**
   * Returns the live values view of the map, so later puts and removes show through it. Before the
   * first put it returns a new empty list that is not linked to the cache.
   */
  public Collection<Structure> structures() {
    return (structures != null) ? structures.values() : new ArrayList<>(2);
  }

  public Port getPort(long id) {
    // Optional.map turns a missing map into empty, and a null result from get also becomes empty,
    // so both cases end in null.
    return Optional.ofNullable(ports).map(map -> map.get(id)).orElse(null);
  }

  public void putPort(Port port) {
    if (ports == null) {
      ports = new HashMap<>(2);
    }
    ports.put(port.getId(), port);
  }

  public Port removePort(long id) {
    return Optional.ofNullable(ports).map(map -> map.remove(id)).orElse(null);
  }

  public Port createPort(long id,
                         String name,
                         String description,
                         Location location,
                         boolean visible,
                         Electrical electro,
                         int maxAssignment,
                         CatalogObject catalogObject) {
    // Only the first call for an id builds the port; later calls return the stored port unchanged,
    // whatever arguments they pass.
    Port port = getPort(id);

    if (port == null) {
      port = new Port(id, name, description, location, visible, electro, maxAssignment, catalogObject);
      putPort(port);
    }
    return port;
  }
  
  public PortType getPortType(long id) {
    return Optional.ofNullable(portTypes).map(map -> map.get(id)).orElse(null);
  }

  public void putPortType(PortType portType) {
    if (portTypes == null) {
      portTypes = new HashMap<>(2);
    }
    portTypes.put(portType.getId(), portType);
  }

  public PortType removePortType(long id) {
    return Optional.ofNullable(portTypes).map(map ->  map.remove(id)).orElse(null);
  }

  public PortType createPortType(long id,
                                 String name,
                                 String description,
                                 Sex sex,
                                 Shield shield,
                                 String symbol,
                                 int pins) {
    // The int parameter pins shadows the pins field inside this method and is only passed to the
    // PortType constructor.
    PortType portType = getPortType(id);
    if (portType == null) {
      portType = new PortType(id, name, description, sex, shield, symbol, pins);
      putPortType(portType);
    }
    return portType;
  }

  public Protocol getProtocol(long id) {
    return Optional.ofNullable(protocols).map(map -> map.get(id)).orElse(null);
  }

  public void putProtocol(Protocol protocol) {
    if (protocols == null) {
      protocols = new HashMap<>(2);
    }
    protocols.put(protocol.getId(), protocol);
  }

  public Protocol removeProtocol(long id) {
    return Optional.ofNullable(protocols).map(map -> map.remove(id)).orElse(null);
  }

  public Protocol createProtocol(long id, String name, String description) {
    Protocol protocol = getProtocol(id);
    if (protocol == null) {
      protocol = new Protocol(id, name, description);
      putProtocol(protocol);
    }
    return protocol;
  }
  
  public Pin getPin(long id) {
    return Optional.ofNullable(pins).map(m -> m.get(id)).orElse(null);
  }

  public void putPin(Pin pin) {
    if (pins == null) {
      pins = new HashMap<>(2);
    }
    pins.put(pin.getId(), pin);
  }

  public Pin removePin(long id) {
    return Optional.ofNullable(pins).map(m -> m.remove(id)).orElse(null);
  }

  public Pin createPin(long id,
                       String name,
                       Location location,
                       boolean visible,
                       CatalogObject catalogObject) {

    // The new pin is stored before its parent is set, and setParent is called only when
    // catalogObject is non-null. An existing pin keeps its current parent, even if a different
    // catalogObject is passed.
    Pin pin = getPin(id);
    if (pin == null) {
      pin = new Pin(id, name, location, visible);
      putPin(pin);
      Optional.ofNullable(catalogObject).ifPresent(pin::setParent);
    }
    return pin;
  }

  public PinType getPinType(long id) {
    return Optional.ofNullable(pinTypes).map(s -> s.get(id)).orElse(null);
  }

  public void putPinType(PinType type) {
    if (pinTypes == null) {
      pinTypes = new HashMap<>(2);
    }
    pinTypes.put(type.getId(), type);
  }

  public PinType removePinType(long id) {
    return Optional.ofNullable(pinTypes).map(s -> s.remove(id)).orElse(null);
  }

  public PinType createPinType(long id, String name, String description, String symbol) {
    // orElseGet runs the supplier only when the lookup is empty, so a cache hit constructs no
    // PinType.
    return Optional.ofNullable(getPinType(id)).orElseGet(() -> {
      PinType type = new PinType(id, name, description, symbol);
      putPinType(type);
      return type;
    });
  }

  public Slot getSlot(long id) {
    return Optional.ofNullable(slots).map(m -> m.get(id)).orElse(null);
  }

  public void putSlot(Slot slot) {
    if (slots == null) {
      slots = new HashMap<>(2);
    }
    slots.put(slot.getId(), slot);
  }

  public Slot removeSlot(long id) {
    return Optional.ofNullable(slots).map(m -> m.remove(id)).orElse(null);
  }

  public Slot createSlot(long id,
                         String name,
                         Location location,
                         int slZeile, 
                         int slSpalte,
                         boolean visible,
                         CatalogObject parent ) {

    // slZeile and slSpalte go straight to the Slot constructor. As with pins, the parent is set
    // only on a newly created slot and only when it is non-null.
    Slot slot = getSlot(id);
    if (slot == null) {
      slot = new Slot(id, name, location, slZeile, slSpalte, visible);
      putSlot(slot);
      Optional.ofNullable(parent).ifPresent(slot::setParent);
    }
    return slot;
  }

  public SlotType getSlotType(long id) {
    return Optional.ofNullable(slotTypes).map(s -> s.get(id)).orElse(null);
  }

  public void putSlotType(SlotType type) {
    if (slotTypes == null) {
      slotTypes = new HashMap<>(2);
    }
    slotTypes.put(type.getId(), type);
  }

  public SlotType removeSlotType(long id) {
    return Optional.ofNullable(slotTypes).map(s -> s.remove(id)).orElse(null);
  }

  public SlotType createSlotType(long id, String name, String description, String symbol) {
    return Optional.ofNullable(getSlotType(id)).orElseGet(() -> {
      SlotType type = new SlotType(id, name, description, symbol);
      putSlotType(type);
      return type;
    });
  }

  public SignalPathType getSignalPathType(long id) {
    return Optional.ofNullable(signalPathTypes).map(s -> s.get(id)).orElse(null);
  }

  public void putSignalPathType(SignalPathType type) {
    if (signalPathTypes == null) {
      signalPathTypes = new HashMap<>(2);
    }
    signalPathTypes.put(type.getId(), type);
  }

  public SignalPathType removeSignalPathType(long id) {
    return Optional.ofNullable(signalPathTypes).map(s -> s.remove(id)).orElse(null);
  }

  public SignalPathType createSignalPathType(long id, String name, String description, SgArt sgArt) {

    // Get-or-create as with pin types; sgArt is used only when the type is first created.
    return Optional.ofNullable(getSignalPathType(id)).orElseGet(() -> {

      SignalPathType type = new SignalPathType(id, name, description, sgArt);
      putSignalPathType(type);
      return type;
    });
  }

  public WireType getWireType(long id) {
    return Optional.ofNullable(wireTypes).map(s -> s.get(id)).orElse(null);
  }

  public void putWireType(WireType type) {
    if (wireTypes == null) {
      wireTypes = new HashMap<>(2);
    }
    wireTypes.put(type.getId(), type);
  }

  public WireType removeWireType(long id) {
    return Optional.ofNullable(wireTypes).map(s -> s.remove(id)).orElse(null);
  }

  public WireType createWireType(long id, String description) {

    return Optional.ofNullable(getWireType(id)).orElseGet(() -> {
      WireType type = new WireType(id, description);
      putWireType(type);
      return type;
    });
  }

  public Core getCore(long id) {
    Core core = null;
    if (cores != null) {
      core = cores.get(id);
    }
    return core;
  }
  
  public void putCore(Core core) {
    if (cores == null) {
      cores = new HashMap<>(2);
    }
    cores.put(core.getId(), core);
  }
  
  public Core removeCore(long id) {
    Core core = null;
    if (cores != null) {
      core = cores.remove(id);
    }
    return core;
  }
  
  public Core createCore(long id, String name, String color, Material material, CatalogObject catalogObject, Bunch bunch) {

    // catalogObject and bunch go to the Core constructor instead of being set afterwards, so
    // unlike with pins, null values reach the constructor.
    return Optional.ofNullable(getCore(id)).orElseGet(() -> {
      Core core = new Core(id, name, color, material, catalogObject, bunch);
      putCore(core);
      return core;
    });
  }
  
  public Bunch getBunch(long id) {
    Bunch bunch = null;
    if (bunches != null) {
      bunch = bunches.get(id);
    }
    return bunch;
  }
  
  public void putBunch(Bunch bunch) {
    if (bunches == null) {
      bunches = new HashMap<>(2);
    }
    bunches.put(bunch.getId(), bunch);
  }
  
  public Bunch removeBunch(long id) {
    Bunch bunch = null;
    if (bunches != null) {
      bunch = bunches.remove(id);
    }
    return bunch;
  }
  
  public Bunch createBunch(long id, String name, String structure, Material material, CatalogObject catalogObject, Bunch parent) {

    // The parent is passed as a Bunch object, not as an id, so it must be created or fetched
    // before its children.
    return Optional.ofNullable(getBunch(id)).orElseGet(() -> {
      Bunch bunch = new Bunch(id, name, structure, material, catalogObject, parent);
      putBunch(bunch);
      return bunch;
    });
  }

  public BuiltInType getBuiltInType(long id) {
    return Optional.ofNullable(builtInTypes).map(s -> s.get(id)).orElse(null);
  }

  public void putBuiltInType(BuiltInType type) {
    if (builtInTypes == null) {
      builtInTypes = new HashMap<>(2);
    }
    builtInTypes.put(type.getId(), type);
  }

  public BuiltInType removeBuiltInType(long id) {
    return Optional.ofNullable(builtInTypes).map(s -> s.remove(id)).orElse(null);
  }

  public BuiltInType createBuiltInType(long id, String name) {

    return Optional.ofNullable(getBuiltInType(id)).orElseGet(() -> {
      BuiltInType type = new BuiltInType(id, name);
      putBuiltInType(type);
      return type;
    });
  }
  
  public Double getLineArea(long id, boolean inside) {
    // inside selects the map. For example, after putPathWayArea(7, true, 2.5), getLineArea(7,
    // true) returns 2.5 and getLineArea(7, false) returns null.
    HashMap<Long, Double> area = inside ? this.areaInside : this.areaOutside;
    return Optional.ofNullable(area).map(s -> s.get(id)).orElse(null);
  }

  public void putPathWayArea(long id, boolean inside, double areaValue) {
    HashMap<Long, Double> area = inside ? this.areaInside : this.areaOutside;
    if (area == null) {
      if (inside) {
        // The chained assignment stores the new map in both the field and the local, so the put
        // below lands in the cached map and not in a throwaway one.
        area = this.areaInside = new HashMap<>(2);
      }
      else {
        area = this.areaOutside = new HashMap<>(2);
      }
    }
    // The primitive value is boxed; a later put for the same id and flag overwrites it.
    area.put(id, areaValue);
  }

  public Double removeLineArea(long id, boolean inside) {
    HashMap<Long, Double> area = inside ? this.areaInside : this.areaOutside;
    return Optional.ofNullable(area).map(s -> s.remove(id)).orElse(null);
  }
  
  public Double getCableCrossSectionMM2 (long ktId) {
    // Returns null when nothing is cached for ktId, so callers must check before unboxing the
    // result.
    return Optional.ofNullable(cableCrossSectionMM2).map(map -> map.get(ktId)).orElse(null);
  }
  
  public void putCableCrossSectionMM2(long ktId, double crossSectionMM2) {
    if (Objects.isNull(cableCrossSectionMM2)) {
      cableCrossSectionMM2 = new HashMap<>(2);
    }
    cableCrossSectionMM2.put(ktId, crossSectionMM2);
  }
  
  public Double removeCableCrossSectionMM2 (long ktId) {
    return Optional.ofNullable(cableCrossSectionMM2).map(map ->  map.remove(ktId)).orElse(null);
  }

  public Use getUse(long id) {
    return Optional.ofNullable(usage).map(s -> s.get(id)).orElse(null);
  }

  public void putUse(Use use) {
    if (usage == null) {
      usage = new HashMap<>(2);
    }
    usage.put(use.getId(), use);
  }

  public Use removeUse(long id) {
    return Optional.ofNullable(usage).map(s -> s.remove(id)).orElse(null);
  }

  public Use createUse(long id, String name, UseType useType) {

    return Optional.ofNullable(getUse(id)).orElseGet(() -> {
      Use use = new Use(id, name, useType);
      putUse(use);
      return use;
    });
  }

  public BmsDevice createBmsDevice(String bmsAddress){
    // Creates a device only when no stored key matches the trimmed address; the new device is then
    // stored under its own getBmsAddress value.
    return Optional.ofNullable(getBmsDevice(bmsAddress)).orElseGet(() -> {
      BmsDevice bmsDevice = new BmsDevice(bmsAddress);
      putBmsDevice(bmsDevice);
      return bmsDevice;
    });
  }
  
  public BmsDevice getBmsDevice(String bmsAddress) {
    // Holds the map's lock so the scan does not overlap a put or remove on the same map from
    // another thread.
    synchronized (bmsDevices) {
      // Scans all keys instead of a hashed lookup because keys are compared after trimming: a
      // device stored under " A1 " is found by "A1". A null argument becomes the text "null"
      // through Objects.toString before trimming. findFirst follows HashMap iteration order, so
      // when several keys trim to the same text, which one is returned is not fixed.
      return bmsDevices.keySet().stream().filter(key -> Objects.equals(key.trim(), Objects.toString(bmsAddress).trim()))
          .findFirst().map(bmsDevices::get).orElse(null);
    }
  }

  public void putBmsDevice(BmsDevice bmsDevice) {
    synchronized (bmsDevices) {
      // Stored under the raw, untrimmed address; a later put with the same raw address replaces
      // the device.
      bmsDevices.put(bmsDevice.getBmsAddress(), bmsDevice);
    }
  }

  public BmsDevice removeBmsDevice(String bmsAddress){
    synchronized (bmsDevices) {
      // Uses the same trimmed match as getBmsDevice, then removes the matching raw key and returns
      // its device.
      return bmsDevices.keySet().stream().filter(key -> Objects.equals(key.trim(), Objects.toString(bmsAddress).trim()))
          .findFirst().map(bmsDevices::remove).orElse(null);
    }
  }

  public SensorQuantity getSensorQuantity(long id){
    SensorQuantity sensorQuantity = null;
    if (!Objects.isNull(sensorQuantities)){
      sensorQuantity = sensorQuantities.get(id);
    }
    return sensorQuantity;
  }

  public void putSensorQuantity(SensorQuantity sensorQuantity){
    if (Objects.isNull(sensorQuantities)){
      sensorQuantities = new HashMap<>(2);
    }
    sensorQuantities.put(sensorQuantity.getId(), sensorQuantity);
  }

  public SensorQuantity removeSensorQuantity(long id){
    SensorQuantity sensorQuantity = null;
    if (!Objects.isNull(sensorQuantities)){
      sensorQuantity = sensorQuantities.remove(id);
    }
    return sensorQuantity;
  }

  public SensorQuantity createSensorQuantity(long id, String name, double minAlarmThreshold, double maxAlarmThreshold, Unit unit, Sensor sensor){
    // The thresholds, unit and sensor are used only when the quantity is first created; a cached
    // quantity is returned unchanged.
    return Optional.ofNullable(getSensorQuantity(id)).orElseGet(() -> {
      SensorQuantity sensorQuantity = new SensorQuantity(id, name, minAlarmThreshold, maxAlarmThreshold, unit, sensor);
      putSensorQuantity(sensorQuantity);
      return sensorQuantity;
    });
  }

  /**
   * Two lookups: the quantity id selects the inner map and the channel number selects the channel.
   * The result is null when either level is missing.
   */
  public SensorChannel getSensorChannel(long quantityId, long channelNumber){
    SensorChannel sensorChannel = null;
    if (! Objects.isNull(sensorChannels)){
      HashMap<Long, SensorChannel> channels = sensorChannels.get(quantityId);
      if (!Objects.isNull(channels)){
        sensorChannel = channels.get(channelNumber);
      }
    }
    return sensorChannel;
  }

  public Collection<SensorChannel> getSensorChannels(SensorQuantity sensorQuantity){
    // sensorQuantity must be non-null. Returns the live values view of that quantity's inner map,
    // or a new unlinked empty list if the quantity has no channels yet.
    HashMap<Long, SensorChannel> cha = Objects.isNull(sensorChannels) ? null : sensorChannels.get(sensorQuantity.getId());
    Collection<SensorChannel> channels;
    if  (Objects.isNull(cha)){
      channels = new ArrayList<>(2);
    }
    else {
      channels = cha.values();
    }
    return channels;
  }

  public void putSensorChannel(SensorChannel sensorChannel){
    if (Objects.isNull(sensorChannels)){
      sensorChannels = new HashMap<>(2);
    }
    // The outer key comes from the channel's own quantity, so getSensorQuantity must return
    // non-null here.
    HashMap<Long, SensorChannel> channels = sensorChannels.get(sensorChannel.getSensorQuantity().getId());
    if (Objects.isNull(channels)){
      channels = new HashMap<>(2);
      sensorChannels.put(sensorChannel.getSensorQuantity().getId(), channels);
    }
    // Channel numbers are unique only within a quantity: the same number under another quantity is
    // a separate entry.
    channels.put(sensorChannel.getScNumber(), sensorChannel);
  }

  public SensorChannel removeSensorChannel(long quantityId, long channelNumber){
    SensorChannel sensorChannel = null;
    if(!Objects.isNull(sensorChannels)){
      HashMap<Long, SensorChannel> channels = sensorChannels.get(quantityId);
      if (!Objects.isNull(channels)){
        // Removing the last channel of a quantity leaves an empty inner map in place.
        sensorChannel = channels.remove(channelNumber);
      }
    }
    return sensorChannel;
  }

  public SensorChannel createSensorChannel(long channelNumber, String name, SensorQuantity quantity){
    // quantity supplies the lookup key and is also passed to the new channel, so it must be
    // non-null.
    return Optional.ofNullable(getSensorChannel(quantity.getId(), channelNumber)).orElseGet(() -> {
      SensorChannel sensorChannel = new SensorChannel(channelNumber, name, quantity);
      putSensorChannel(sensorChannel);
      return sensorChannel;
    });
  }

  public PortMatrix getPortMatrix(long id){
    return Optional.ofNullable(portMatrices).map(s -> s.get(id)).orElse(null);
  }

  public void putPortMatrix(PortMatrix portMatrix){
    if (portMatrices == null){
      portMatrices = new HashMap<>(2);
    }
    // The key is the catalog object's id, so a second matrix for the same catalog object replaces
    // the first.
    portMatrices.put(portMatrix.getCatalogObject().getId(), portMatrix);
  }

  public PortMatrix createPortMatrix(CatalogObject catalogObject){
    // Looks up by the same catalog object id that putPortMatrix uses as its key, so repeated calls
    // return the same matrix.
    return Optional.ofNullable(getPortMatrix(catalogObject.getId())).orElseGet( () -> {
      PortMatrix portMatrix = new PortMatrix(catalogObject);
      putPortMatrix(portMatrix);
      return portMatrix;
    });
  }

  /**
   * The label rule set accessors read and write textRegelSetMap, and createTextRegelSet builds its
   * get-or-create on them.
   */
  public TextRegelSet getLabelRuleSet(long id){
    return Optional.ofNullable(textRegelSetMap).map(s -> s.get(id)).orElse(null);
  }

  public void putLabelRuleSet(TextRegelSet labelRuleSet){
    if (textRegelSetMap == null){
      textRegelSetMap = new HashMap<>(2);
    }
    textRegelSetMap.put(labelRuleSet.getId(), labelRuleSet);
  }

  public TextRegelSet removeLabelRuleSet(long id){
    return Optional.ofNullable(textRegelSetMap).map(s -> s.remove(id)).orElse(null);
  }

  public TextRegelSet createTextRegelSet(long regId, String regName, String description){
    return Optional.ofNullable(getLabelRuleSet(regId)).orElseGet( () -> {
      TextRegelSet textRegelSet = new TextRegelSet(regId, regName, description);
      putLabelRuleSet(textRegelSet);
      return textRegelSet;
    });
  }

  public TextRegel getTextRegel(long regId) {
    return Optional.ofNullable(textRegelMap).map(s -> s.get(regId)).orElse(null);
  }

  public void putTextRegel(TextRegel textRegel){
    if (textRegelMap == null){
      textRegelMap = new HashMap<>(2);
    }
    textRegelMap.put(textRegel.getId(), textRegel);
  }

  public TextRegel removeTextRegel(long regId){
    return Optional.ofNullable(textRegelMap).map(s -> s.remove(regId)).orElse(null);
  }

  public TextRegel createTextRegel(long regId, String regName) {
    return Optional.ofNullable(getTextRegel(regId)).orElseGet( () -> {
      TextRegel labelRule = new TextRegel(regId, regName);
      putTextRegel(labelRule);
      return labelRule;
    });
  }

  public TextRegelAttribSql getTextRegelAttribSql(long atdId){
    return Optional.ofNullable(textRegelAttribSqlMap).map(s -> s.get(atdId)).orElse(null);
  }

  public void putTextRegelAttribSql(TextRegelAttribSql textRegelAttribSql){
    if (textRegelAttribSqlMap == null){
      textRegelAttribSqlMap = new HashMap<>(2);
    }
    // The key is getAtdId, the same atdId that the get and remove lookups use.
    textRegelAttribSqlMap.put(textRegelAttribSql.getAtdId(), textRegelAttribSql);
  }

  public TextRegelAttribSql removeTextRegelAttribSql(long atdId){
    return Optional.ofNullable(textRegelAttribSqlMap).map(s -> s.remove(atdId)).orElse(null);
  }

  public TextRegelAttribSql createTextRegelAttribSql(long atdId
                                                   , String atdName
                                                   , String atdKurz
                                                   , long regObj
                                                   , String atdSql)
  {
    // On a miss, the attribute is built from atdId and atdName, then the short name, regObj and
    // SQL text are set before it is cached, so the cached object already carries every field.
    return Optional.ofNullable(getTextRegelAttribSql(atdId))
    .orElseGet( () -> {
        TextRegelAttribSql ruleSQLProperty = new TextRegelAttribSql(atdId, atdName);
        ruleSQLProperty.setAtdKurz(atdKurz);
        ruleSQLProperty.setRegObj(regObj);
        ruleSQLProperty.setAtdQuery(atdSql);
        putTextRegelAttribSql(ruleSQLProperty);
        return ruleSQLProperty;
      }
    );
  }

  /**
   * Reads the current row of rs, so the caller must have placed the cursor on a row. Only LK_ID is
   * read first; on a cache hit the other columns are never read and the cached channel is
   * returned.
   */
  public LogChannel createLogChannel(ResultSet rs) {
    LogChannel logChannel = null;
    try {
      long id = rs.getLong("LK_ID");
      logChannel = getLogChannel(id);
      if (logChannel != null) return logChannel;
      // By JDBC rules, getLong and getFloat return 0 for SQL NULL, so a missing UN_ID or
      // LK_BANDBREITE arrives as 0, while getString returns null. KN_ID is read as text.
      logChannel = new LogChannel(
            id
          , rs.getString("LK_NAME")
          , rs.getLong("UN_ID")
          , rs.getFloat("LK_BANDBREITE")
          , rs.getString("LK_BESCHR")
          , rs.getString("KN_ID")
          , rs.getString("KN_STATUS")
      );
      putLogChannel(logChannel);
    } catch (SQLException e) {
      // The SQLException is logged at SEVERE and not rethrown. logChannel is assigned only after
      // construction succeeds, so the method then returns null.
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
    }
    return logChannel;
  }

  /**
   * Returns null while no log channel has been cached or when the id is unknown.
   */
  public LogChannel getLogChannel(long id) {
    return (logChannels != null ? logChannels.get(id) : null);
  }

  public void putLogChannel(LogChannel logChannel) {
    if (logChannels == null) {
      logChannels = new HashMap<>(2);
    }
    logChannels.put(logChannel.getId(), logChannel);
  }

  public LogChannel removeLogChannel(long id) {

    // Returns the removed channel, or null if none was cached under id.
    return ( logChannels != null ? logChannels.remove(id) : null);
  }

}
