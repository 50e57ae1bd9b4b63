/*
 * Builds the scene symbols for the subtree below one front instance. loadOdaFrontInstallations
 * walks slots and installations under one write lock and one memory transaction, and every front
 * instance created at any depth goes into a shared output collection. After that transaction
 * closes, ports and pins are created for the collected instances, each batch under its own lock
 * and transaction. loadInstallations and loadSlotInstances reach each other through
 * addSlotObjects, so the recursion follows the stored hierarchy of installations and slot objects
 * until a level creates nothing. The cached factories stay bound to the transaction they were
 * first built with.
 */
package de.daldavik.infocable.geom.util;

import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.geom.oda.OdaFrontInstallationDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.slot.SlotInstanceMethods;
import de.daldavik.infocable.geom.oda.model.factories.front.instance.OdaFrontInstanceFactory;
import de.daldavik.infocable.geom.oda.model.factories.front.pin.OdaPinFactory;
import de.daldavik.infocable.geom.oda.model.factories.front.port.OdaPortInstanceFactory;
import de.daldavik.infocable.geom.oda.model.factories.front.slot.OdaSlotInstanceFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.core.front.OdaFrontSymbol;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaFrontInstance;
import de.daldavik.infocable.geom.oda.model.object.slot.OdaSlotInstance;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Builds the scene symbols for installations, slots, ports and pins below a front instance. Both
 * factories are created on first use with the transaction passed at that time, and this object
 * reuses them until loadOdaFrontInstallations opens a new transaction and drops them.
 */
public class OdaInstallationWizard implements IfcaDatabaseCompound {


    /**
     * Reached through getDatabase to fetch the database-method singletons used for every query
     * here.
     */
    private final IfcaDatabase ifcaDatabase;

    /**
     * Handed to every factory; its database is also the one locked while ports and pins are
     * created.
     */
    private final OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject;

    /**
     * Null means the next getOdaSlotInstanceFactory call builds a new factory with the transaction
     * passed to it.
     */
    private OdaSlotInstanceFactory odaSlotInstanceFactory;

    /**
     * Same lazy rule as odaSlotInstanceFactory; it is reset only in loadOdaFrontInstallations.
     */
    private OdaFrontInstanceFactory odaFrontInstanceFactory;

    public OdaInstallationWizard(IfcaDatabase ifcaDatabase,
                                 OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject) {
        this.ifcaDatabase = Objects.requireNonNull(ifcaDatabase);
        this.odaIfcaSceneRootObject = Objects.requireNonNull(odaIfcaSceneRootObject);
    }

    /**
     * The first phase locks the passed instance's database, while the port and pin phases lock the
     * scene root's database. The passed instance is never added to the output, so ports and pins
     * are created only for newly created front instances below it.
     */
    public void loadOdaFrontInstallations(OdaFrontInstance odaFrontInstance) throws Exception {
        Collection<OdaFrontInstance> newOdaFrontInstancesOut = new ArrayList<>(2);
        try (AutoCloseable autoCloseableLock = OdaLock.writeLock(odaFrontInstance.getOdDbDatabase())) {
            try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                // Dropping the cached factories makes them rebind to this transaction; otherwise
                // they would keep the transaction of an earlier call, which is already closed.
                odaSlotInstanceFactory = null;
                odaFrontInstanceFactory = null;
                // Slots of the starting instance are processed before its direct installations,
                // and each branch recurses on its own.
                loadSlotInstances(odaMemoryTransaction, Arrays.asList(odaFrontInstance), newOdaFrontInstancesOut);
                loadInstallations(odaMemoryTransaction, Arrays.asList(odaFrontInstance), newOdaFrontInstancesOut);
            }
        }
        // This runs after both try blocks have closed, so the write lock is released and the first
        // transaction has ended before port and pin creation takes new ones.
        loadPortInstances(newOdaFrontInstancesOut);
        loadPins(newOdaFrontInstancesOut);
    }

    /**
     * Installations for all parents are fetched in one query. A front symbol is created for each
     * installation, and null results are skipped. The new symbols then become the parents for the
     * next level of installations and slots, and recursion stops when a level creates no symbol.
     */
    public void loadInstallations(OdaMemoryTransaction odaMemoryTransaction,
                                  Collection<OdaFrontInstance> parentOdaInstances,
                                  Collection<OdaFrontInstance> newOdaFrontInstancesOut) throws SQLException, IOException {
        OdaFrontInstallationDatabaseMethods odaFrontInstallationDatabaseMethods
                = OdaFrontInstallationDatabaseMethods.getInstance(getDatabase());
        Map<OdaFrontInstance, List<Instance>> installations = odaFrontInstallationDatabaseMethods.getInstallations(parentOdaInstances);
        if (!installations.isEmpty()) {
            List<OdaFrontInstance> odaFrontInstances = new ArrayList<>(2);
            for (OdaFrontInstance parentFrontInstance : installations.keySet()) {
                for (Instance installation : installations.get(parentFrontInstance)) {
                    // createOdaFrontInstance already records the symbol in
                    // newOdaFrontInstancesOut. This local list holds only the current level and is
                    // used as the parent set for the recursion.
                    Optional.ofNullable(createOdaFrontInstance(odaMemoryTransaction, parentFrontInstance, installation,
                            newOdaFrontInstancesOut)).ifPresent(odaFrontInstances::add);
                }
            }
            if (!odaFrontInstances.isEmpty()) {
                // Nested installations of the new symbols are loaded before their slots, mirroring
                // the order used at the top level.
                loadInstallations(odaMemoryTransaction, odaFrontInstances, newOdaFrontInstancesOut);
                loadSlotInstances(odaMemoryTransaction, odaFrontInstances, newOdaFrontInstancesOut);
            }
        }
    }

    /**
     * Slot instances are read per parent. A slot symbol is created for every slot, but only slots
     * that hold a slot object are kept. Their objects are then turned into front instances by
     * addSlotObjects, which continues the recursion.
     */
    public void loadSlotInstances(OdaMemoryTransaction odaMemoryTransaction,
                                  Collection<OdaFrontInstance> parentOdaInstances,
                                  Collection<OdaFrontInstance> newOdaFrontInstancesOut) throws SQLException, IOException {
        List<OdaSlotInstance> odaSlotInstances = new ArrayList<>(2);
        for (OdaFrontInstance parentOdaInstance : parentOdaInstances) {
            SlotInstanceMethods slotInstanceMethods = SlotInstanceMethods.getInstance(getDatabase());
            Collection<SlotInstance> slotInstances = slotInstanceMethods.getSlotInstances(parentOdaInstance.getInstance());
            if (!slotInstances.isEmpty()) {
                // The factory is requested only when a parent actually has slots, so a tree
                // without slots never builds one.
                OdaSlotInstanceFactory slotInstanceFactory = getOdaSlotInstanceFactory(odaMemoryTransaction);
                for (SlotInstance slotInstance : slotInstances) {
                    // The filter tests the model slot, not the created symbol. An empty slot
                    // therefore still gets a symbol, but it is not passed on for slot-object
                    // creation.
                    Optional.ofNullable(
                                    slotInstanceFactory.createOdaFrontSymbol(parentOdaInstance, slotInstance)
                            ).filter(odaSlotInstance -> Objects.nonNull(slotInstance.getSlotObject()))
                            .ifPresent(odaSlotInstances::add);
                }
            }
        }
        // When no occupied slot was found, the recursion ends on this branch.
        if (!odaSlotInstances.isEmpty()) {
            addSlotObjects(odaMemoryTransaction, odaSlotInstances, newOdaFrontInstancesOut);
        }
    }

    /**
     * Once the factory exists, the transaction argument is ignored until loadOdaFrontInstallations
     * clears the field.
     */
    private OdaSlotInstanceFactory getOdaSlotInstanceFactory(OdaMemoryTransaction odaMemoryTransaction) {
        if (Objects.isNull(odaSlotInstanceFactory)) {
            odaSlotInstanceFactory = new OdaSlotInstanceFactory(odaMemoryTransaction, odaIfcaSceneRootObject);
        }
        return odaSlotInstanceFactory;
    }

    /**
     * Each occupied slot's object becomes a front instance whose parent symbol is the slot symbol.
     * Installations and slots below those objects are then loaded, so slot nesting recurses to any
     * depth.
     */
    private void addSlotObjects(OdaMemoryTransaction odaMemoryTransaction,
                                List<OdaSlotInstance> odaSlotInstances,
                                Collection<OdaFrontInstance> newOdaFrontInstancesOut) throws SQLException, IOException {
        List<OdaFrontInstance> odaSlotObjects = new ArrayList<>(2);
        for (OdaSlotInstance odaSlotInstance : odaSlotInstances) {
            OdaFrontInstance odaFrontInstance = createOdaFrontInstance(odaMemoryTransaction, odaSlotInstance,
                    odaSlotInstance.getInstance().getSlotObject(), newOdaFrontInstancesOut);
            Optional.ofNullable(odaFrontInstance).ifPresent(odaSlotObjects::add);
        }
        loadInstallations(odaMemoryTransaction, odaSlotObjects, newOdaFrontInstancesOut);
        loadSlotInstances(odaMemoryTransaction, odaSlotObjects, newOdaFrontInstancesOut);
    }

    /**
     * The parent can be a front instance or a slot symbol. A non-null result is recorded in the
     * output collection, and the possibly null result is returned so callers can skip it.
     */
    private OdaFrontInstance createOdaFrontInstance(OdaMemoryTransaction odaMemoryTransaction,
                                                    OdaFrontSymbol<?> parentSymbol,
                                                    Instance installationInstance,
                                                    Collection<OdaFrontInstance> newOdaFrontInstancesOut) throws SQLException, IOException {
        OdaFrontInstance odaFrontInstance = getOdaFrontInstanceFactory(odaMemoryTransaction)
                .createOdaFrontSymbol(parentSymbol, installationInstance);
        Optional.ofNullable(odaFrontInstance).ifPresent(newOdaFrontInstancesOut::add);
        return odaFrontInstance;
    }

    private OdaFrontInstanceFactory getOdaFrontInstanceFactory(OdaMemoryTransaction odaMemoryTransaction) {
        if (Objects.isNull(odaFrontInstanceFactory)) {
            odaFrontInstanceFactory = new OdaFrontInstanceFactory(odaMemoryTransaction, odaIfcaSceneRootObject, false);
        }
        return odaFrontInstanceFactory;
    }

    /**
     * The ports are queried before any lock is taken, and a lock and transaction are opened only
     * when there is something to create. A new port factory is built on each call instead of being
     * cached, and the created symbols are not kept here.
     */
    public void loadPortInstances(Collection<OdaFrontInstance> odaFrontInstances) throws Exception {
        OdaFrontInstallationDatabaseMethods frontInstallationDatabaseMethods
                = OdaFrontInstallationDatabaseMethods.getInstance(getDatabase());
        Map<OdaFrontInstance, Collection<PortInstance>> portInstanceMap
                = frontInstallationDatabaseMethods.getPortInstances(odaFrontInstances);
        if (!portInstanceMap.isEmpty()) {
            try (AutoCloseable autoCloseableLock = OdaLock.writeLock(odaIfcaSceneRootObject.getOdDbDatabase())) {
                try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                    OdaPortInstanceFactory odaPortInstanceFactory
                            = new OdaPortInstanceFactory(odaMemoryTransaction, odaIfcaSceneRootObject);
                    for (OdaFrontInstance parentFrontInstance : portInstanceMap.keySet()) {
                        for (PortInstance portInstance : portInstanceMap.get(parentFrontInstance)) {
                            odaPortInstanceFactory.createOdaFrontSymbol(parentFrontInstance, portInstance);
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like loadPortInstances, using the pins reported as visible and ungrouped for each
     * parent.
     */
    public void loadPins(Collection<OdaFrontInstance> odaFrontInstances) throws Exception {
        OdaFrontInstallationDatabaseMethods frontInstallationDatabaseMethods
                = OdaFrontInstallationDatabaseMethods.getInstance(getDatabase());
        Map<OdaFrontInstance, Collection<Pin>> pinMap = frontInstallationDatabaseMethods.getVisibleUngroupedPins(odaFrontInstances);
        if (!pinMap.isEmpty()) {
            try (AutoCloseable autoCloseableLock = OdaLock.writeLock(odaIfcaSceneRootObject.getOdDbDatabase())) {
                try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                    OdaPinFactory odaPinFactory = new OdaPinFactory(odaMemoryTransaction, odaIfcaSceneRootObject);
                    for (OdaFrontInstance parentFrontInstance : pinMap.keySet()) {
                        for (Pin pin : pinMap.get(parentFrontInstance)) {
                            odaPinFactory.createOdaFrontSymbol(parentFrontInstance, pin);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fulfils IfcaDatabaseCompound with the database passed to the constructor.
     */
    @Override
    public IfcaDatabase getDatabase() {
        return ifcaDatabase;
    }

}
