/*
 * Creates pin symbols for the installations supplied by an earlier loader. The database returns
 * the visible ungrouped pins of those installations, grouped per installation. Each pin then gets
 * a front symbol from OdaPinFactory inside one memory transaction. With no installations the query
 * is skipped, and with no pins no transaction is opened.
 */
package de.daldavik.infocable.geom.oda.model.front.loader.tasks;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.geom.oda.OdaFrontInstallationDatabaseMethods;
import de.daldavik.infocable.geom.oda.model.factories.front.pin.OdaPinFactory;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.model.front.loader.core.AbstractOdaFrontLoader;
import de.daldavik.infocable.geom.oda.model.front.loader.res.FrontLoaderResourceUtil;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaFrontInstance;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

public class OdaPinLoader extends AbstractOdaFrontLoader {
    
    /**
     * Read when perform runs, so the loader filling this supplier must have run before this one.
     */
    private final Supplier<Collection<OdaFrontInstance>> loadedOdaInstallationsSupplier;
    
    public OdaPinLoader(final IfcaDatabase ifcaDatabase, final OdaFrontRoot odaFrontRoot, final Supplier<Collection<OdaFrontInstance>> loadedOdaInstallationsSupplier) {
        super(FrontLoaderResourceUtil.getString("625871d2-a0ae-4667-bd5b-3f2d8777db09"), ifcaDatabase, odaFrontRoot);
        this.loadedOdaInstallationsSupplier = loadedOdaInstallationsSupplier;
    }
    
    @Override
    public void perform() throws Throwable {
        Map<OdaFrontInstance, Collection<Pin>> pinMap = getPinMap();
        
        // An empty map skips opening a transaction.
        if (!pinMap.isEmpty()) {
            try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                // One factory serves every pin of this pass.
                final OdaPinFactory odaPinFactory = new OdaPinFactory(odaMemoryTransaction, getInstance());
                
                for (OdaFrontInstance parentFrontInstance : pinMap.keySet()) {
                    // For example, two installations with three pins and one pin lead to four
                    // createOdaFrontSymbol calls.
                    for (Pin pin : pinMap.get(parentFrontInstance)) {
                        odaPinFactory.createOdaFrontSymbol(parentFrontInstance, pin);
                    }
                }
            }
        }
    }
    
    private Map<OdaFrontInstance, Collection<Pin>> getPinMap() throws SQLException {
        // With no installations the query is skipped and an immutable empty map is returned.
        if (!loadedOdaInstallationsSupplier.get().isEmpty()) {
            final OdaFrontInstallationDatabaseMethods frontInstallationDatabaseMethods = OdaFrontInstallationDatabaseMethods.getInstance(getDatabase());
            return frontInstallationDatabaseMethods.getVisibleUngroupedPins(loadedOdaInstallationsSupplier.get());
        }
        
        return Collections.emptyMap();
    }
}
