/*
 * Creates Ppv symbols between occupied port symbols recorded by the port instance loader. The
 * occupied port map is passed to the database, which returns each Ppv with a pair of port symbols.
 * Each Ppv then gets one symbol from OdaPpvFactory inside one memory transaction. The port loader
 * must run first, and with an empty map no query or transaction happens.
 */
package de.daldavik.infocable.geom.oda.model.front.loader.tasks;

import de.daldavik.core.util.function.KeyValue;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.geom.oda.OdaFrontInstallationDatabaseMethods;
import de.daldavik.infocable.geom.oda.model.factories.front.ppv.OdaPpvFactory;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.model.front.loader.core.AbstractOdaFrontLoader;
import de.daldavik.infocable.geom.oda.model.front.loader.res.FrontLoaderResourceUtil;
import de.daldavik.infocable.geom.oda.model.object.port.OdaPortInstance;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

public class OdaPpvLoader extends AbstractOdaFrontLoader {
    
    /**
     * Read when perform runs; the port loader's get() hands over its live map.
     */
    private final Supplier<Map<Long, OdaPortInstance>> loadedOccupiedOdaPortInstancesSupplier;
    
    public OdaPpvLoader(final IfcaDatabase ifcaDatabase, final OdaFrontRoot odaFrontRoot, final Supplier<Map<Long, OdaPortInstance>> loadedOccupiedOdaPortInstancesSupplier) {
        super(FrontLoaderResourceUtil.getString("db2ce8b7-e4d0-4ce2-b084-b002bf9a52d3"), ifcaDatabase, odaFrontRoot);
        this.loadedOccupiedOdaPortInstancesSupplier = loadedOccupiedOdaPortInstancesSupplier;
    }
    
    @Override
    public void perform() throws Throwable {
        Map<Ppv, KeyValue<OdaPortInstance, OdaPortInstance>> ppvs = getPpvs();
        
        // An empty result skips opening a transaction.
        if (ppvs.size() > 0) {
            try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                OdaPpvFactory odaPpvFactory = new OdaPpvFactory(odaMemoryTransaction, this.getInstance());
                
                for (Ppv ppv : ppvs.keySet()) {
                    // The pair's key and value are passed as the two port arguments, in that
                    // order.
                    KeyValue<OdaPortInstance, OdaPortInstance> keyValue = ppvs.get(ppv);
                    odaPpvFactory.createOdaPpv(ppv, keyValue.getKey(), keyValue.getValue());
                }
            }
        }
    }
    
    private Map<Ppv, KeyValue<OdaPortInstance, OdaPortInstance>> getPpvs() throws SQLException {
        // With no occupied ports the query is skipped and an immutable empty map is returned.
        if (loadedOccupiedOdaPortInstancesSupplier.get().size() > 0) {
            OdaFrontInstallationDatabaseMethods odaFrontInstallationDatabaseMethods = OdaFrontInstallationDatabaseMethods.getInstance(this.getDatabase());
            return odaFrontInstallationDatabaseMethods.getPpvs(loadedOccupiedOdaPortInstancesSupplier.get());
        }
        
        return Collections.emptyMap();
    }
}
