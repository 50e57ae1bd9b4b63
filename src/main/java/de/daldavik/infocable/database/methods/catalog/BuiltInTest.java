package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.model.catalog.BuiltInType;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.SlotType;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.modules.connections.options.PlausiMask;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Test, if an installation {@link CatalogObject} can be built into an {@link Instance} as parent or into a
 * {@link SlotInstance} without {@link SlotInstance#getSlotObject() slot object}.
 */
public class BuiltInTest implements Predicate<NetObject>, IfcaDatabaseCompound {

    private static final Logger LOG = Logger.getLogger(BuiltInTest.class.getName());
    static { LOG.addHandler(LoggingHandler.getInstance()); }

    private final IfcaDatabase ifcaDatabase;
    private final CatalogObject installationCatalogObject;
    /**
     * Both type lists are loaded lazily on first use and then kept for the life of this test.
     * Later database changes for the installation are not seen.
     */
    private Collection<BuiltInType> installationBuiltInTypes;
    private Collection<SlotType> installationSlotTypes;

    /**
     * These are static, so the first BuiltInTest to call a getter binds them to its own database.
     * Every later instance reuses them, even one built with a different IfcaDatabase.
     */
    private static BuiltInTypeMethods builtInMethods;
    private static SlotMethods slotMethods;

    /**
     * Construct the built-in test for an installation.
     *
     * @param ifcaDatabase The current database.
     * @param installationObject The installation {@link CatalogObject catalog object}.
     */
    public BuiltInTest(IfcaDatabase ifcaDatabase, CatalogObject installationObject) {
        this.ifcaDatabase = ifcaDatabase;
        this.installationCatalogObject = installationObject;
    }

    /**
     * Check, if the installation can be built into the passed {@link NetObject}.
     *
     * @param t The passed {@link NetObject}, either a {@link SlotInstance} or any other {@link Instance}.
     * @return True, if acceptable. Otherwise false.
     * @see BuiltInTypeMethods
     */
    @Override
    public boolean test(NetObject t) {
        try {
            // SlotInstance is checked first. If it is an Instance subtype, the reverse order would
            // send it to the parent test.
            if (t instanceof SlotInstance) {
                return testSlotInstance((SlotInstance) t);
            }
            if (!(t instanceof Instance)) {
                return false;
            }
            return testParentInstance((Instance) t);
        } catch (SQLException ex) {
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            // The checked exception is wrapped because Predicate.test cannot throw SQLException.
            // Stream filters using this predicate will abort.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Test the {@link SlotType} of the passed {@link SlotInstance} against the bus types from
     * {@link #installationCatalogObject}.
     *
     * @param slotInstance The {@link SlotInstance} the {@link SlotType slot types} of which are to be tested.
     * @return True, if the {@link SlotInstance} has no {@link SlotInstance#getSlotObject() slot object} and either
     *  the type check of {@link PlausiMask#TYPWAHL} is off or one of its slot types matches.
     * @throws SQLException If an error in the execution of the SQL statements or reading the result set will occur.
     * @see #installationSlotTypes
     */
    private boolean testSlotInstance(SlotInstance slotInstance) throws SQLException {
        // A slot that already holds an object never accepts another, whatever the TYPWAHL setting.
        if (Objects.isNull(slotInstance.getSlotObject())) {
            if (Objects.isNull(installationSlotTypes)) {
                installationSlotTypes = getSlotMethods().getBusTypes(installationCatalogObject);
            }
            // When TYPWAHL is off, the bus types are still loaded but not compared. An empty
            // bus-type list rejects every slot while TYPWAHL is on.
            return !PlausiMask.TYPWAHL.isOn()  || getSlotMethods().getSlotTypes(slotInstance.getSlot()).stream().anyMatch((SlotType st) -> installationSlotTypes.contains(st));
        }
        return false;
    }

    private SlotMethods getSlotMethods() {
        if (Objects.isNull(slotMethods)) {
            slotMethods = SlotMethods.getInstance(getDatabase());
        }
        return slotMethods;
    }

    /**
     * Test the housing of the parent {@link Instance} against the {@link BuiltInType built-in types} from
     * {@link #installationCatalogObject}.
     *
     * @param parentInstance The parent {@link Instance}, whose {@link CatalogObject} provides the housing.
     * @return True, if the housing {@link BuiltInType built-in types} from the parent
     *  {@link CatalogObject} contain a {@link BuiltInType built-in type} of the installation
     *  {@link CatalogObject}, or the type check of {@link PlausiMask#TYPWAHL} is off.
     * @throws SQLException If an error in the execution of the SQL statements or reading the result set will occur.
     */
    private boolean testParentInstance(Instance parentInstance) throws SQLException {
        if (Objects.isNull(installationBuiltInTypes)) {
            installationBuiltInTypes = getBuiltInMethods().getBuiltInTypes(installationCatalogObject);
        }
        // The installation built-in types are loaded before the TYPWAHL check, so the query runs
        // even when the check is off.
        return !PlausiMask.TYPWAHL.isOn() ||
                getBuiltInMethods().getHousing(parentInstance.getCatalogObject())
                        .stream().anyMatch((BuiltInType af) -> installationBuiltInTypes.contains(af));
    }

    private BuiltInTypeMethods getBuiltInMethods() {
        if (Objects.isNull(builtInMethods)) {
            builtInMethods = BuiltInTypeMethods.getInstance(getDatabase());
        }
        return builtInMethods;
    }

    /**
     * @return The database passed to the constructor.
     */
    @Override
    public IfcaDatabase getDatabase() {
        return ifcaDatabase;
    }
}
