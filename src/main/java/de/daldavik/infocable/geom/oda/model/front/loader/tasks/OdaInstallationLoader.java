/*
 * Loads installations for the root instances given by another loader's supplier, and exposes the
 * result as a supplier for the loaders that run after it. Nothing happens when the root supplier
 * is empty. Otherwise an OdaInstallationWizard fills the result collection in one memory
 * transaction, loading slot instances first for Schacht scenes. Callers that read get() before
 * perform() see an empty collection.
 */
package de.daldavik.infocable.geom.oda.model.front.loader.tasks;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.model.front.loader.core.AbstractOdaFrontLoader;
import de.daldavik.infocable.geom.oda.model.front.loader.res.FrontLoaderResourceUtil;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaFrontInstance;
import de.daldavik.infocable.geom.util.OdaInstallationWizard;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Supplier;

public class OdaInstallationLoader extends AbstractOdaFrontLoader implements Supplier<Collection<OdaFrontInstance>> {
    
    private final Supplier<Collection<OdaFrontInstance>> loadedOdaRootInstancesSupplier;
    /**
     * Filled by perform and returned live by get(), so every consumer holds this same collection
     * object.
     */
    private final Collection<OdaFrontInstance> loadedOdaInstallations = new ArrayList<>(2);
    
    public OdaInstallationLoader(final IfcaDatabase ifcaDatabase, final OdaFrontRoot odaFrontRoot, final Supplier<Collection<OdaFrontInstance>> loadedOdaRackInstancesSupplier) {
        super(FrontLoaderResourceUtil.getString("881b9445-b8ff-4f21-b1d0-f8616babcaf3"), ifcaDatabase, odaFrontRoot);
        this.loadedOdaRootInstancesSupplier = loadedOdaRackInstancesSupplier;
    }
    
    @Override
    public Collection<OdaFrontInstance> get() {
        return loadedOdaInstallations;
    }
    
    @Override
    public void perform() throws Throwable {
        // The root supplier is queried again for each call below rather than held in a local.
        if (!this.loadedOdaRootInstancesSupplier.get().isEmpty()) {
            try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                final OdaInstallationWizard odaInstallationWizard = new OdaInstallationWizard(getDatabase(), getInstance());
                
                // Only Schacht scenes load slot instances, and they load them into the same output
                // collection before the installations.
                if (getInstance().getSceneType() == SceneType.Schacht) {
                    odaInstallationWizard.loadSlotInstances(odaMemoryTransaction, loadedOdaRootInstancesSupplier.get(), loadedOdaInstallations);
                }
                
                odaInstallationWizard.loadInstallations(odaMemoryTransaction, loadedOdaRootInstancesSupplier.get(), loadedOdaInstallations);
            }
        }
    }
}
