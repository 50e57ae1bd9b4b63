/*
 * Checks that BoundsMethods places a port's bounds at each instance it is asked about. At class
 * setup the test logs on, selects the first planning and reads a symbol document named sym.dxf,
 * one line from (0,0) to (1,0). It registers that symbol with the database's DXF factory, and the
 * port type later refers to it as "sym". Two instances mounted at x 100 and x 5000 must get bounds
 * that start at their own x and have the same width.
 */
package de.daldavik.infocable.database.methods.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortInstallation;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.factory.DXFFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.records.Electrical;
import de.daldavik.infocable.model.records.InstallationVisibility;
import de.daldavik.infocable.model.records.Location;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Bounds of a catalog port placed on its instances, on the Oracle stand-in (alias "database" of
 * the test dbalias.properties): a visible port whose port type draws the top-view symbol "sym", a
 * line of 1 m, at the port's origin.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class BoundsMethodsTest {

    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        database.setPlanning(StandInTestSupport.getPlannings().get(0));
        // The symbol must be in the factory before any bounds are requested, because the port type
        // finds it only by the name "sym".
        DXFDocument symbol = new DXFDocument();
        symbol.read(new ByteArrayInputStream(String.join("\n", "0", "SECTION", "2", "ENTITIES",
                "0", "LINE", "8", "0", "10", "0", "20", "0", "30", "0", "11", "1", "21", "0", "31", "0",
                "0", "ENDSEC", "0", "EOF", "").getBytes(StandardCharsets.UTF_8)), "sym.dxf", 0);
        DXFFactory.getFactory(database, DXFFactory.class).putSymbol(symbol);
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    /**
     * Instances differ only in id and in the x of their mounting point; y and z stay 0.
     */
    private static Instance instance(long id, double x) {
        Instance instance = new Instance(id, "I" + id, null);
        instance.setMountingPoint(new Point3d(x, 0, 0));
        return instance;
    }

    @Test
    void eachInstanceGetsThePortBoundsAtItsOwnPlace() {
        Port port = new Port(901, "P1", "", Location.FRONT, InstallationVisibility.visible, Electrical.NONE, 1, null);
        // The port type sits at the origin of the port, so the bounds can shift only with the
        // instance's mounting point.
        port.addInstallation(new PortInstallation(new PortType(1, "RJ45", "", null, null, "sym", 8), new Point3d(), 0));
        BoundsMethods boundsMethods = BoundsMethods.getInstance(database);

        // The same port object is asked twice, so the second result must not carry the first
        // instance's position.
        Rectangle2D first = boundsMethods.getPortBounds(port, instance(801, 100));
        Rectangle2D second = boundsMethods.getPortBounds(port, instance(802, 5000));

        // The min x follows the mounting point, 100 and then 5000, while the equal widths show
        // that only the position changed.
        assertEquals(100, first.getMinX(), 1e-6);
        assertEquals(5000, second.getMinX(), 1e-6);
        assertEquals(first.getWidth(), second.getWidth(), 1e-6);
    }
}
