package de.daldavik.infocable.model.catalog;

import de.daldavik.infocable.model.core.AbstractCatalogEntity;
import de.daldavik.infocable.model.geom.GeometryObject;
import de.daldavik.infocable.model.geom.GeometryProperty;
import de.daldavik.infocable.model.geom.GeometryType;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PointOfView;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Catalog object (table KATALOGOBJEKT): the type of every installed component. Its kind follows its
 * {@link Structure}; the factory builds the subclasses {@link Rack}, {@link Chassis},
 * {@link ElevatorFacility} and {@link Antenne} for their structures.
 * <p>
 * Every collection of parts (ports, pins, slots, cores, ...) starts as null and is only created on
 * the first add, so "isXAdded" tells whether the parts were ever loaded, while the getters hide the
 * difference and return an empty list instead of null.
 */
public class CatalogObject extends AbstractCatalogEntity implements Sensor, GeometryObject<Double> {

    /**
     * Value id of the end symbol a cable tray is drawn with by default (ATTWERT 500; 501 draws the
     * special end symbol).
     */
    private static final long DEFAULT_WERT_ID_TRASSEN_ENDSYMBOL = 500L;

    /**
     * Long description (KT_LANGBEZ).
     */
    private String description;
    private Structure structure;
    /**
     * Line style id of cable trays (TRASSEN.STY_ID); null when the object has none.
     */
    private Long styId;
    /**
     * Starts at the default value, so an object whose end symbol was never set still uses the
     * default one.
     */
    private long wertIdTrassenEndsymbol = DEFAULT_WERT_ID_TRASSEN_ENDSYMBOL;

    private final Map<PointOfView, String> symbolNames = new EnumMap<>(PointOfView.class);
    /**
     * Stays null until the first addBounds; isBoundsAdded and getBounds both allow for that.
     */
    private Map<PointOfView, Rectangle2D> bounds = null;

    private GeometryType geometryType = null;
    private final Map<GeometryProperty, Double> geometryProperties = new EnumMap<>(GeometryProperty.class);
    /**
     * Created with the first listener; before that setProperty fires no events.
     */
    private PropertyChangeSupport propertyChangeSupport = null;

    private Collection<Attribute> attributes = null;
    private Collection<Port> ports = null;
    private Collection<Pin> pins = null;
    private Collection<Slot> slots = null;
    private Collection<ChildCatalogObject> children = null;
    private Collection<Core> cores = null;
    private Collection<Bunch> bunches = null;
    private Collection<WireType> wireTypes = null;
    private Collection<BuiltInType> builtInTypes = null;
    private Collection<BuiltInType> housing = null;
    private Collection<SlotType> busTypes = null;
    private Collection<SensorQuantity> sensorQuantities = null;

    public CatalogObject(long id, String name, Structure structure, long styId) {
        // Leaves the description null.
        this(id, name, null, structure, styId);
    }

    public CatalogObject(long id, String name, String description, Structure structure, long styId) {
        super(id, name);
        this.description = description;
        this.structure = structure;
        // Boxed from the primitive, so a new object always has a non-null styId (0 for Chassis and
        // ElevatorFacility); only setStyId can make it null.
        this.styId = styId;
    }

    /**
     * Returns the long description, or null if the object has none.
     */
    public String getKtLangbez() {
        return description;
    }

    public Structure getStructure() {
        return structure;
    }

    public void setStructure(Structure structure) {
        this.structure = structure;
    }

    public Long getStyId() {
        return styId;
    }

    public void setStyId(Long styId) {
        this.styId = styId;
    }

    public long getWertIdTrassenEndsymbol() {
        return wertIdTrassenEndsymbol;
    }

    public void setWertIdTrassenEndsymbol(long wertIdTrassenEndsymbol) {
        this.wertIdTrassenEndsymbol = wertIdTrassenEndsymbol;
    }

    /* ******************************************************************************************
     * SYMBOLS AND BOUNDS PER POINT OF VIEW
     ****************************************************************************************** */

    /**
     * Returns the symbol (DXF cell) name for the point of view, or null if none is known yet.
     */
    public String getSymbolName(PointOfView pointOfView) {
        return symbolNames.get(pointOfView);
    }

    public void setSymbolName(PointOfView pointOfView, String symbolName) {
        symbolNames.put(pointOfView, symbolName);
    }

    public boolean isBoundsAdded(PointOfView pointOfView) {
        // A null rectangle can be cached, so this may be true while getBounds returns null.
        return Objects.nonNull(bounds) && bounds.containsKey(pointOfView);
    }

    public void addBounds(PointOfView pointOfView, Rectangle2D rectangle) {
        if (bounds == null) {
            bounds = new EnumMap<>(PointOfView.class);
        }
        bounds.put(pointOfView, rectangle);
    }

    /**
     * Returns the bounds cached for the point of view, or null.
     */
    public Rectangle2D getBounds(PointOfView pointOfView) {
        // Returns null both when nothing is cached and when null was cached; use isBoundsAdded to
        // tell the two apart.
        return Optional.ofNullable(bounds).map(map -> map.get(pointOfView)).orElse(null);
    }

    /* ******************************************************************************************
     * GEOMETRY
     ****************************************************************************************** */

    /**
     * Null until the geometry has been loaded; then the type read from the catalog, or
     * GEOMETRY_VARIABEL if the object has no geometry of its own.
     */
    @Override
    public GeometryType getGeometryType() {
        return geometryType;
    }

    @Override
    public void setGeometryType(GeometryType geometryType) {
        this.geometryType = geometryType;
    }

    @Override
    public Double getProperty(GeometryProperty geometryProperty) {
        return geometryProperties.get(geometryProperty);
    }

    @Override
    public Double setProperty(GeometryProperty geometryProperty, Double newValue) {
        // The value is stored before listeners are told, so a listener that reads the property
        // sees the new value.
        Double oldValue = geometryProperties.put(geometryProperty, newValue);
        if (Objects.nonNull(propertyChangeSupport)) {
            // PropertyChangeSupport sends nothing when old and new value are equal and not null.
            propertyChangeSupport.firePropertyChange(geometryProperty.name(), oldValue, newValue);
        }
        return oldValue;
    }

    @Override
    public Map<GeometryProperty, Double> getGeometryProperties() {
        // Returns the live map; a put through it changes the value without firing a change event.
        return geometryProperties;
    }

    @Override
    public void addPropertyChangeListener(GeometryProperty geometryProperty, PropertyChangeListener listener) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        // Listeners are registered under the enum name, the same name setProperty fires with, so a
        // listener only hears its own property.
        propertyChangeSupport.addPropertyChangeListener(geometryProperty.name(), listener);
    }

    @Override
    public void removePropertyChangeListener(GeometryProperty geometryProperty, PropertyChangeListener listener) {
        // Removing before any listener was added does nothing.
        if (propertyChangeSupport != null) {
            propertyChangeSupport.removePropertyChangeListener(geometryProperty.name(), listener);
        }
    }

    /* ******************************************************************************************
     * PARTS
     ****************************************************************************************** */

    public boolean isAttributesAdded() {
        return Objects.nonNull(attributes);
    }

    /**
     * Adds an attribute once; the order of adding (level, then order) is kept.
     */
    public void add(Attribute attribute) {
        // Attributes are kept in the order of adding, which is the order the caller loads them in.
        attributes = addOnce(attributes, attribute);
    }

    public Collection<Attribute> getAttributes() {
        return copy(attributes, null);
    }

    /**
     * With a null location: whether the ports have been loaded at all; otherwise whether a port on
     * that side has been added.
     */
    public boolean isPortsAdded(Location location) {
        // A non-null collection always holds at least one port, because it is created on the first
        // add. With ports on one side only, a null location gives true and the other side gives
        // false.
        return Objects.nonNull(ports)
                && (Objects.isNull(location) || ports.stream().anyMatch(port -> port.getLocation() == location));
    }

    public void addPort(Port port) {
        ports = addOnce(ports, port);
    }

    public List<Port> getPorts() {
        return copy(ports, null);
    }

    public Collection<Port> getPorts(Predicate<Port> predicate) {
        return copy(ports, predicate);
    }

    public int getPortCount() {
        // Gives 0 until the first port is added; once the ports are loaded the count is at least
        // 1.
        return size(ports);
    }

    public boolean isPinsAdded() {
        return Objects.nonNull(pins);
    }

    public void addPin(Pin pin) {
        pins = addOnce(pins, pin);
    }

    public Collection<Pin> getPins() {
        return copy(pins, null);
    }

    public int getPinCount() {
        return size(pins);
    }

    public boolean isSlotsAdded() {
        return Objects.nonNull(slots);
    }

    public void addSlot(Slot slot) {
        slots = addOnce(slots, slot);
    }

    public Collection<Slot> getSlots() {
        return copy(slots, null);
    }

    public boolean isChildrenAdded() {
        return Objects.nonNull(children);
    }

    public void addChild(ChildCatalogObject child) {
        children = addOnce(children, child);
    }

    public Collection<ChildCatalogObject> getChildren() {
        return copy(children, null);
    }

    public Collection<ChildCatalogObject> getChildren(Predicate<? super ChildCatalogObject> predicate) {
        return copy(children, predicate);
    }

    public boolean isCoresAdded() {
        return Objects.nonNull(cores);
    }

    public void addCore(Core core) {
        cores = addOnce(cores, core);
    }

    public Collection<Core> getCores(Predicate<Core> predicate) {
        return copy(cores, predicate);
    }

    public int getCoreCount() {
        return size(cores);
    }

    public void addBunch(Bunch bunch) {
        bunches = addOnce(bunches, bunch);
    }

    public boolean isWireTypesAdded() {
        return Objects.nonNull(wireTypes);
    }

    public void addWireType(WireType wireType) {
        wireTypes = addOnce(wireTypes, wireType);
    }

    public List<WireType> getWireTypes() {
        return copy(wireTypes, null);
    }

    public boolean isBuiltInAdded() {
        return Objects.nonNull(builtInTypes);
    }

    public void addBuiltInType(BuiltInType builtInType) {
        builtInTypes = addOnce(builtInTypes, builtInType);
    }

    public Collection<BuiltInType> getBuiltInTypes() {
        return copy(builtInTypes, null);
    }

    public boolean isHousingAdded() {
        return Objects.nonNull(housing);
    }

    public void addHousing(BuiltInType housingType) {
        housing = addOnce(housing, housingType);
    }

    public Collection<BuiltInType> getHousing() {
        return copy(housing, null);
    }

    public boolean isBusTypesAdded() {
        return Objects.nonNull(busTypes);
    }

    public void addBusType(SlotType busType) {
        busTypes = addOnce(busTypes, busType);
    }

    public Collection<SlotType> getBusTypes() {
        return copy(busTypes, null);
    }

    @Override
    public void addSensorQuantity(SensorQuantity sensorQuantity) {
        sensorQuantities = addOnce(sensorQuantities, sensorQuantity);
    }

    @Override
    public Collection<SensorQuantity> getSensorQuantities() {
        return copy(sensorQuantities, null);
    }

    /**
     * Creates the collection on the first add and skips an element that is already held (by
     * equals).
     */
    private static <T> Collection<T> addOnce(Collection<T> collection, T element) {
        // Initial capacity 2. Each add scans the whole list for an equal element, so loading 100
        // parts costs about 4950 equals calls.
        Collection<T> c = Optional.ofNullable(collection).orElseGet(() -> new ArrayList<>(2));
        // Duplicates are found by equals, which for most parts compares the id alone.
        if (!c.contains(element)) {
            c.add(element);
        }
        return c;
    }

    /**
     * Returns a new list of the elements matching the predicate (all with a null predicate); empty
     * if nothing was added.
     */
    private static <T> List<T> copy(Collection<T> collection, Predicate<? super T> predicate) {
        if (Objects.isNull(collection)) {
            // This empty list is immutable, so a caller that adds to the result fails only when
            // nothing was loaded, while a loaded result is a new ArrayList.
            return Collections.emptyList();
        }
        // A new list on every call: changes to it never reach this object, but the elements
        // themselves are shared.
        return collection.stream().filter(e -> Objects.isNull(predicate) || predicate.test(e))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private static int size(Collection<?> collection) {
        return Objects.isNull(collection) ? 0 : collection.size();
    }

    @Override
    public String toString() {
        // The structure is printed by name and left out when it is null.
        return getClass().getSimpleName() + " [id=" + getId() + ", name=" + getName()
                + Optional.ofNullable(structure).map(s -> ", structure=" + s.getName()).orElse("") + "]";
    }
}
