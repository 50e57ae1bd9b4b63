/*
 * Empties the net view model: it clears the whole selection, then erases every object under the
 * scene root inside one memory transaction that is closed when the erase finishes or throws.
 */
package de.daldavik.infocable.geom.oda.model.net.loader.tasks;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewModel;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.oda.memory.OdaMemoryTransaction;

public class OdaClearNetModelTask extends AbstractOdaLocalityLoaderTask {

    static final String IDENTIFIER = OdaClearNetModelTask.class.getSimpleName();

    private final OdaNetViewModel odaNetViewModel;

    /**
     * @param database      given database
     */
    public OdaClearNetModelTask(IfcaDatabase database, OdaNetViewModel odaNetViewModel) {
        // The scene root comes from the model, so the erase below acts on that model's own root.
        super(IDENTIFIER, database, odaNetViewModel.getSceneRoot());

        this.odaNetViewModel = odaNetViewModel;
    }

    @Override
    public void perform() throws Throwable {
        // Runs before the erase, so no selection entry is left pointing at an object that has been
        // removed.
        odaNetViewModel.getOdaSelectionModel().clearAll();

        try (final OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            // The erase runs in a try-with-resources, so the transaction is closed even if the
            // erase throws.
            getSceneRootObject().eraseAll(odaMemoryTransaction);
        }
    }
}
