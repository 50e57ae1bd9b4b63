/*
 * Creates port symbols for the installations supplied by an earlier loader and records the
 * occupied ones for later loaders. The port instances of those installations are read from the
 * database, grouped per installation. Inside one memory transaction, OdaPortInstanceFactory turns
 * each port instance into a symbol. Symbols whose port occupancy is not FREE_FREE are kept in a
 * map keyed by port instance id, which get() exposes live.
 */
package de.daldavik.infocable.geom.oda.model.front.loader.tasks;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.geom.oda.OdaFrontInstallationDatabaseMethods;
import de.daldavik.infocable.geom.oda.model.factories.front.port.OdaPortInstanceFactory;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.model.front.loader.core.AbstractOdaFrontLoader;
import de.daldavik.infocable.geom.oda.model.front.loader.res.FrontLoaderResourceUtil;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaFrontInstance;
import de.daldavik.infocable.geom.oda.model.object.port.OdaPortInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

public class OdaPortInstanceLoader extends AbstractOdaFrontLoader implements Supplier<Map<Long, OdaPortInstance>> {
    
    private final Supplier<Collection<OdaFrontInstance>> loadedOdaInstallationsSupplier;
    /**
     * Keyed by port instance id, so a later port with the same id replaces the earlier entry. It
     * stays empty until perform runs.
     */
    private final Map<Long, OdaPortInstance> loadedOccupiedOdaPortInstances = new HashMap<>(2);
    
    public OdaPortInstanceLoader(final IfcaDatabase ifcaDatabase, final OdaFrontRoot odaFrontRoot, final Supplier<Collection<OdaFrontInstance>> loadedOdaInstallationsSupplier) {
        super(FrontLoaderResourceUtil.getString("e16c42e8-f276-4e5c-8c9f-326e47b76c4f"), ifcaDatabase, odaFrontRoot);
        this.loadedOdaInstallationsSupplier = loadedOdaInstallationsSupplier;
    }
    
    @Override
    public Map<Long, OdaPortInstance> get() {
        return loadedOccupiedOdaPortInstances;
    }
    
    @Override
    public void perform() throws Throwable {
        Map<OdaFrontInstance, Collection<PortInstance>> portInstanceMap = this.getPortInstanceMap();
        
        // With no installations or no ports, no transaction is opened and the map stays empty.
        if (!portInstanceMap.isEmpty()) {
            try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                OdaPortInstanceFactory odaPortInstanceFactory = new OdaPortInstanceFactory(odaMemoryTransaction, this.getInstance());
                
                for (OdaFrontInstance parentFrontInstance : portInstanceMap.keySet()) {
                    Collection<PortInstance> portInstances = portInstanceMap.get(parentFrontInstance);
                    
                    for (PortInstance portInstance : portInstances) {
                        // The factory can return null; such results are skipped, so the map never
                        // holds null values.
                        OdaPortInstance odaPortInstance = odaPortInstanceFactory.createOdaFrontSymbol(parentFrontInstance, portInstance);
                        
                        // For example, a FREE_FREE port still gets its symbol but is left out of
                        // the map, while a port with any other occupancy value is recorded.
                        if (Objects.nonNull(odaPortInstance) && portInstance.getPortOccupy() != PortOccupy.FREE_FREE) {
                            this.loadedOccupiedOdaPortInstances.put(portInstance.getId(), odaPortInstance);
                        }
                    }
                }
            }
        }
    }
    
    private Map<OdaFrontInstance, Collection<PortInstance>> getPortInstanceMap() throws SQLException {
        // With no installations the query is skipped and an immutable empty map is returned.
        if (!loadedOdaInstallationsSupplier.get().isEmpty()) {
            OdaFrontInstallationDatabaseMethods frontInstallationDatabaseMethods = OdaFrontInstallationDatabaseMethods.getInstance(this.getDatabase());
            return frontInstallationDatabaseMethods.getPortInstances(loadedOdaInstallationsSupplier.get());
        }
        
        return Collections.emptyMap();
    }
}
