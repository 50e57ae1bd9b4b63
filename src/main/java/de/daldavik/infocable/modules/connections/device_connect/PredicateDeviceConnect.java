/*
 * Decides which scene objects may be picked for a device connection. The base test accepts only
 * instance suppliers whose instance is an Instance outside the structure types TRASSEN, INVENTAR
 * and BAUELEMENT. In WLAN mode the object must also be an access point. That is checked by loading
 * its port instances from the connection module's database.
 */
package de.daldavik.infocable.modules.connections.device_connect;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.records.WpoTyp;
import de.daldavik.infocable.model.wlan.WirelessPortInstance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.SQLException;
import java.util.Objects;
import java.util.function.Predicate;

class PredicateDeviceConnect implements Predicate<SceneObject> {
    
    /**
     * Tests, if the given {@link SceneObject} supplies an instance that is
     * not of the structure types TRASSEN, INVENTAR or BAUELEMENT.
     */
    private final Predicate<SceneObject> predicateSceneObject = sceneObject -> {
        if (sceneObject instanceof InstanceSupplier) {
            final Object nodeInstance = ((InstanceSupplier) sceneObject).getInstance();
            if (!(nodeInstance instanceof Instance)) {
                return false;
            } else {
                return !StructureConstants.testInstance(((Instance) nodeInstance),
                        "TRASSEN",
                        "INVENTAR",
                        "BAUELEMENT");
            }
        } else {
            return false;
        }
    };
    
    /**
     * Fixed at construction; it decides whether the access point test is added to the base test.
     */
    private final boolean isWlanConnection;
    
    PredicateDeviceConnect(final boolean isWlan) {
        this.isWlanConnection = isWlan;
    }
    
    @Override
    public boolean test(SceneObject t) {
        if (isWlanConnection) {
            // and() short-circuits, so the database lookup only runs for objects that already
            // passed the structure test.
            return predicateSceneObject.and(predicateWlanAccessPoint()).test(t);
        } else {
            return predicateSceneObject.test(t);
        }
    }
    
    private Predicate<SceneObject> predicateWlanAccessPoint() {
        return sceneObject -> {
            final Instance instance = SceneObjectWizard.getInstance(sceneObject);
            // Objects without a resolvable instance are rejected before any database access.
            return Objects.nonNull(instance) && isAccessPoint(instance);
        };
    }
    
    private boolean isAccessPoint(final Instance instance) {
        try {
            final IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
            final PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);
            // Any wireless port of type ACCESSPOINT is enough; a device with no wireless ports, or
            // only other wireless types, gives false.
            return portInstanceMethods.getPortInstances(instance, false).stream()
                    .filter(WirelessPortInstance.class::isInstance)
                    .map(WirelessPortInstance.class::cast)
                    .anyMatch(wpoi -> wpoi.getWpoTyp() == WpoTyp.ACCESSPOINT);
        } catch (SQLException | RuntimeException ex) {
            // Database and runtime failures are logged and treated as not an access point, so a
            // failed lookup makes the object unpickable instead of aborting the pick.
            OdErrorLogger.logThrowable(ex);
            return false;
        }
    }
    
}
