/*
 * Works through the catalogue model object by object. The factory picks the class by the exact
 * structure name and returns the cached object for an id it has seen. A child structure passes the
 * type tests of its ancestors. Ports and cores are added once per id and given out as copies.
 * Symbols and bounds are kept per point of view, and a cylinder's diameter serves as both width
 * and depth. Equality is also checked: port types match by kind, port pairs lead to the other
 * port, and sensor channels and quantities keep their equality and hash codes when names change.
 */
package de.daldavik.infocable.model.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.geom.GeometryType;
import de.daldavik.infocable.model.records.Electrical;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.infocable.model.records.Sex;
import de.daldavik.infocable.model.records.Shield;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The rules of the catalogue object: its kind follows its structure, its structure decides the
 * type tests, its parts are loaded once, and its symbols, bounds and geometry are kept per view.
 */
class CatalogObjectRulesTest {

    /**
     * A three-level chain, KANAL under TRASSEN under KATALOG, so the duct below inherits the types
     * of both ancestors.
     */
    private static final Structure KATALOG = new Structure(1, "KATALOGOBJEKT", null);
    private static final Structure TRASSEN = new Structure(2, "TRASSEN", KATALOG);
    private static final Structure KANAL = new Structure(3, "KANAL", TRASSEN);

    @Test
    void theFactoryChoosesTheKindByTheExactStructureNameAndNeverRetypesACachedObject() {
        // A factory with no backing source. Each object it creates is looked up by id before a new
        // one is made.
        CatalogFactory factory = new CatalogFactory(null);
        assertTrue(factory.createCatalogObject(10, "R", null, new Structure(91, "SCHRANK", KATALOG), 0) instanceof Rack);
        assertTrue(factory.createCatalogObject(11, "G", null, new Structure(90, "GESTELL", KATALOG), 0) instanceof Chassis);
        assertTrue(factory.createCatalogObject(12, "A", null, new Structure(102, "ANTENNE", KATALOG), 0) instanceof Antenne);
        CatalogObject elevator = factory.createCatalogObject(13, "E", null, new Structure(5, "AUFZUGSANLAGE", KATALOG), 0);
        assertTrue(elevator instanceof ElevatorFacility);
        // Lower-case "schrank" does not match the rack's name, so a plain CatalogObject comes
        // back. The last argument, 7, becomes its style id.
        CatalogObject plain = factory.createCatalogObject(14, "S", null, new Structure(6, "schrank", KATALOG), 7);
        assertEquals(CatalogObject.class, plain.getClass());
        assertEquals(Long.valueOf(7), plain.getStyId());

        // Id 14 is already cached, so the new name and the rack structure are ignored and the same
        // object comes back, still named "S".
        CatalogObject again = factory.createCatalogObject(14, "other", null, new Structure(91, "SCHRANK", KATALOG), 0);
        assertSame(plain, again);
        assertEquals("S", again.getName());

        // elevator data counts as not loaded while negative
        ElevatorFacility facility = (ElevatorFacility) elevator;
        assertTrue(facility.getMaxPersons() < 0 && facility.getMaxSpeed() < 0 && facility.getNominalLoad() < 0);
    }

    @Test
    void aChildStructureCountsAsEveryTypeOfItsAncestors() {
        // The fifth argument, 3, is handed to the constructor without being checked further here;
        // the long name is kept as given.
        CatalogObject duct = new CatalogObject(20, "K", "Kanal 60x40", KANAL, 3);
        assertTrue(StructureConstants.testCatalogObject(duct, StructureConstants.ST_PATH_WAY));
        // The lower-case name matches here, so the type test accepts a case the factory's class
        // choice does not.
        assertTrue(StructureConstants.testCatalogObject(duct, "kanal"));
        assertFalse(StructureConstants.testCatalogObject(duct, StructureConstants.ST_CABLE));
        // A null object is answered with false rather than an exception.
        assertFalse(StructureConstants.testCatalogObject(null, StructureConstants.ST_PATH_WAY));
        assertEquals("Kanal 60x40", duct.getKtLangbez());
        // a cable tray is drawn with the plain end symbol until its value is loaded
        assertEquals(500L, duct.getWertIdTrassenEndsymbol());

        // Moving the duct to the root structure removes the ancestor match, so the type test
        // follows the current structure.
        duct.setStructure(KATALOG);
        assertFalse(StructureConstants.testCatalogObject(duct, StructureConstants.ST_PATH_WAY));
    }

    @Test
    void partsAreLoadedOnceKeptOnceAndHandedOutAsCopies() {
        CatalogObject panel = new CatalogObject(30, "Panel", KATALOG, 0);
        // Before any port is added, isPortsAdded(null) is false and the port list is empty with a
        // count of zero.
        assertFalse(panel.isPortsAdded(null));
        assertTrue(panel.getPorts().isEmpty());
        assertEquals(0, panel.getPortCount());

        Port front = new Port(1, "1", "", Location.FRONT, true, Electrical.NONE, 1, panel);
        Port back = new Port(2, "2", "", Location.BACK, false, Electrical.NONE, 1, panel);
        panel.addPort(front);
        panel.addPort(back);
        // A second port with id 1 is not stored: the count stays 2 and the visible filter still
        // returns the first front port.
        panel.addPort(new Port(1, "1 again", "", Location.FRONT, true, Electrical.NONE, 1, panel));

        assertTrue(panel.isPortsAdded(null));
        // Either location or null counts as added once any port exists.
        assertTrue(panel.isPortsAdded(Location.BACK));
        assertEquals(2, panel.getPortCount());
        assertEquals(List.of(front), panel.getPorts(Port::isVisible));

        List<Port> copy = panel.getPorts();
        // Clearing the returned list leaves the panel's own ports untouched.
        copy.clear();
        assertEquals(2, panel.getPortCount());

        assertFalse(panel.isCoresAdded());
        Core core = new Core(5, "a1", "rot", null, panel, null);
        panel.addCore(core);
        assertTrue(panel.isCoresAdded());
        assertEquals(1, panel.getCoreCount());
        // A filter that no core meets yields an empty list, not null.
        assertTrue(panel.getCores(c -> c.getId() == 6).isEmpty());
        // Adding ports and a core does not mark the children as added.
        assertFalse(panel.isChildrenAdded());
    }

    @Test
    void symbolsAndBoundsArePerPointOfViewAndTheGeometryIsUnknownUntilLoaded() {
        CatalogObject device = new CatalogObject(40, "Switch", KATALOG, 0);
        device.setSymbolName(PointOfView.FRONT, "switch_v.dxf");
        assertEquals("switch_v.dxf", device.getSymbolName(PointOfView.FRONT));
        // Only the view that was set has a symbol; the others return null.
        assertNull(device.getSymbolName(PointOfView.TOP));

        assertFalse(device.isBoundsAdded(PointOfView.FRONT));
        device.addBounds(PointOfView.FRONT, new Rectangle2D.Double(0, 0, 48, 4));
        assertTrue(device.isBoundsAdded(PointOfView.FRONT));
        assertFalse(device.isBoundsAdded(PointOfView.TOP));
        // Bounds for a view without any are null, and isBoundsAdded stays false for that view.
        assertNull(device.getBounds(PointOfView.TOP));

        // The geometry type is null until it is set.
        assertNull(device.getGeometryType());
        device.setGeometryType(GeometryType.GEOMETRY_ZYLINDER);
        device.setDiameter(100d);
        device.setHeight(2000d);
        // The cylinder's width and depth both come from the diameter, 100, and its height stays at
        // the 2000 that was set.
        assertEquals(100d, device.getWidth());
        assertEquals(100d, device.getDepth());
        assertEquals(2000d, device.getHeight());
    }

    @Test
    void portTypesOfOneKindMatchWhateverTheirSexAndPortPairsLeadAcross() {
        PortType plug = new PortType(1, "RJ45", "", Sex.MALE, Shield.UNSHIELDED, "rj45", 8);
        PortType socket = new PortType(2, "RJ45", "", Sex.FEMALE, Shield.UNSHIELDED, "rj45", 8);
        PortType lc = new PortType(3, "LC", "", Sex.FEMALE, Shield.UNSHIELDED, "lc", 2);
        // The same "RJ45" kind matches although one is male and the other female. A different kind
        // or null gives false.
        assertTrue(plug.test(socket));
        assertFalse(plug.test(lc));
        assertFalse(plug.test(null));

        CatalogObject coupler = new CatalogObject(50, "Coupler", KATALOG, 0);
        Port a = new Port(1, "a", "", Location.FRONT, true, Electrical.NONE, 1, coupler);
        Port b = new Port(2, "b", "", Location.BACK, true, Electrical.NONE, 1, coupler);
        Port c = new Port(3, "c", "", Location.BACK, true, Electrical.NONE, 1, coupler);
        // The pair leads from either of its ports to the other one. A port outside the pair, such
        // as c, gets null.
        PortPort pair = new PortPort(a, b);
        assertSame(b, pair.getTransitPort(a));
        assertSame(a, pair.getTransitPort(b));
        assertNull(pair.getTransitPort(c));
    }

    @Test
    void sensorChannelsOfOneNumberAndQuantityAreOneWhateverTheirNames() {
        SensorQuantity temperature = new SensorQuantity(1, "Temperatur", 0, 40, null, null);
        // Both channels have number 3 and the same quantity, so the set keeps one of them although
        // their names differ.
        Set<SensorChannel> channels = new HashSet<>(List.of(new SensorChannel(3, "Fühler 3", temperature),
                new SensorChannel(3, "Zuluft", temperature)));
        assertEquals(1, channels.size());
    }

    @Test
    void aStoredSensorQuantityIsStillFoundAfterItsNameAndThresholdsChange() {
        SensorQuantity humidity = new SensorQuantity(2, "Feuchte", 20, 60, null, null);
        Set<SensorQuantity> quantities = new HashSet<>(List.of(humidity));
        humidity.setSeName("Luftfeuchte");
        humidity.setSeThresholdAlertMax(70);
        // The stored quantity is still found after the name and the upper alert threshold change,
        // so neither may enter its hash code or equality.
        assertTrue(quantities.contains(humidity));
    }
}
