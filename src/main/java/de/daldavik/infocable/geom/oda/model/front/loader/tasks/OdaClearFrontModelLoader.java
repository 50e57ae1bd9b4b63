/*
 * A loader task that empties a front model. It clears the model's selection and then calls
 * eraseAll on the loader's instance inside one memory transaction. Its label comes from a resource
 * key chosen by the model's scene type.
 */
package de.daldavik.infocable.geom.oda.model.front.loader.tasks;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontModel;
import de.daldavik.infocable.geom.oda.model.front.loader.core.AbstractOdaFrontLoader;
import de.daldavik.infocable.geom.oda.model.front.loader.res.FrontLoaderResourceUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

public class OdaClearFrontModelLoader extends AbstractOdaFrontLoader {

    private final OdaFrontModel odaFrontModel;
    
    public OdaClearFrontModelLoader(final IfcaDatabase ifcaDatabase, final OdaFrontModel odaFrontModel) {
        // The identifier is computed in a static helper because it has to be passed to the super
        // constructor, which runs before any field is set.
        super(getIdentifier(odaFrontModel), ifcaDatabase, odaFrontModel.getSceneRoot());
        
        this.odaFrontModel = odaFrontModel;
    }
    
    private static String getIdentifier(final OdaFrontModel odaFrontModel) {
        // Schacht scenes get their own label, and every other scene type shares the second key.
        if(odaFrontModel.getSceneType() == SceneType.Schacht) {
            return FrontLoaderResourceUtil.getString("00a57ad5-7580-4a40-9277-5823cd2e7b3b");
        } else {
            return FrontLoaderResourceUtil.getString("db211b3d-0481-4fe5-a197-cb816c3dd0ab");
        }
    }
    
    @Override
    public void perform() throws Throwable {
        // The selection is cleared outside the transaction, before the erase runs.
        odaFrontModel.getOdaSelectionModel().clearAll();
        
        // try-with-resources closes the transaction even when eraseAll throws.
        try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            getInstance().eraseAll(odaMemoryTransaction);
        }
    }
}
