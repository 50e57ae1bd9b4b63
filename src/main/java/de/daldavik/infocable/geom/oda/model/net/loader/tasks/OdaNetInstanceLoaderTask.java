/*
 * Loads the net instances selected from the database into the instances scene category. perform
 * gathers all selected instances and, if there are any, creates a drawing handle and a scene
 * symbol for each one inside a single memory transaction. Only then does it add them to the
 * category in one step. Handles come from one handle factory that is created lazily and kept for
 * the task's lifetime. The layer id for each instance is cached per layer as a handle. Instances
 * that are DoWi and pass the "SCHOTT" structure test become OdaSchottInstance symbols, and all
 * others become OdaNetInstance.
 */
package de.daldavik.infocable.geom.oda.model.net.loader.tasks;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.db.net.SelectNetInstanceMethods;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknKtiTable;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.instance.OdaNetInstanceOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.schott.OdaSchottInstanceOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaNetInstance;
import de.daldavik.infocable.geom.oda.model.object.schott.OdaSchottInstance;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class OdaNetInstanceLoaderTask extends AbstractOdaLocalityLoaderTask {

    static final String IDENTIFIER = OdaNetInstanceLoaderTask.class.getSimpleName();

    /**
     * Stores the layer record's handle rather than its object id, and turns it back into an id
     * through the drawing database on each lookup.
     */
    private final Map<OdaLayer, OdDbHandle> odDbLayerObjectIdHandles;
    /**
     * Unlike the attachments task, this factory is built with the first transaction it sees and is
     * never replaced afterwards.
     */
    private OdaSchottInstanceOdDbHandleFactory odDbHandleFactory;

    public OdaNetInstanceLoaderTask(IfcaDatabase database, OdaNetViewRoot odaNetViewRoot) {
        super(IDENTIFIER, database, odaNetViewRoot);

        odDbLayerObjectIdHandles = new HashMap<>(2);
    }

    @Override
    public void perform() throws Throwable {
        Collection<Instance> loaded = new ArrayList<>(2);
        SelectNetInstanceMethods db = SelectNetInstanceMethods.getInstance(getDatabase());
        // The visibility flag handed to the callback is ignored, so every selected instance is
        // collected.
        db.selectInstances((instance, isVisible) -> loaded.add(instance), TmpTknKtiTable.TMP_TKN_KTI_3D, getInstance(), true);

        // With no instances, neither the category nor a transaction is created.
        if (!loaded.isEmpty()) {
            addInstancesToOdaDatabase((OdaIfcaSceneRootObject<?>) getSceneRootObject(), loaded);
        }
    }

    private void addInstancesToOdaDatabase(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Collection<Instance> loaded) throws Throwable {
        OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory.getOdaSceneCategory(odaIfcaRootObject, NetCategory.INSTANCES, true);

        try (final OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {

            Collection<OdaSceneSymbol<?>> symbols = createOdaSymbols(odaMemoryTransaction, odaSceneCategory, loaded);
            // Symbols are added only after all of them have been built, so a failure part way
            // through adds none of them to the category.
            odaSceneCategory.addAll(symbols);

        } catch (Throwable t) {
            // The throwable is logged and rethrown unchanged, so the caller still sees the failure
            // after the transaction has been closed.
            OdErrorLogger.logThrowable(t);
            throw t;
        }
    }

    /*
     * Have to be called inside an open OdaMemoryTransaction !
     */
    private Collection<OdaSceneSymbol<?>> createOdaSymbols(OdaMemoryTransaction odaBatchTransaction, OdaSceneCategory odaSceneCategory, Collection<Instance> loaded) throws SQLException, IOException {
        Collection<OdaSceneSymbol<?>> odaSymbols = new ArrayList<>(2);

        try {

            // Symbols are produced in the iteration order of the loaded collection, one handle for
            // each instance.
            for (Instance instance : loaded) {
                OdDbHandle odDbHandle = createOdDbHandle(odaBatchTransaction, instance);

                odaSymbols.add(createOdaNetInstance(odaSceneCategory, odDbHandle, instance));
            }

        } catch (IOException | SQLException | RuntimeException e) {
            OdErrorLogger.logThrowable(e);
            throw e;
        }

        return odaSymbols;
    }

    /*
     * Have to be called inside an open OdaMemoryTransaction !
     */
    private OdDbHandle createOdDbHandle(OdaMemoryTransaction odaBatchTransaction, Instance instance) throws SQLException, IOException {
        // Every instance is drawn from the top point of view, on the layer chosen for it by the
        // factory.
        return getOdDbHandleFactory(odaBatchTransaction).createNetOdDbHandle((OdaIfcaSceneRootObject<?>) getSceneRootObject(),
                getLayerObjectId(odaBatchTransaction, instance),
                PointOfView.TOP,
                instance,
                getTknLocationSupport());
    }

    /*
     * Have to be called inside an open OdaMemoryTransaction !
     *
     * The layer handle is cached per OdaLayer.
     */
    private OdDbObjectId getLayerObjectId(OdaMemoryTransaction odaBatchTransaction, Instance instance) {
        // The factory decides each instance's layer, so instances can end up on different layers.
        OdaLayer odaLayer = getOdDbHandleFactory(odaBatchTransaction).getOdaLayer(instance);

        OdDbHandle layerObjectIdHandle = odDbLayerObjectIdHandles.get(odaLayer);

        // Example: two instances on the same layer; the first asks the factory for the id and
        // stores its handle, and the second resolves that stored handle.
        if (Objects.nonNull(layerObjectIdHandle)) {
            return getSceneRootObject().getOdDbDatabase().getOdDbObjectId(layerObjectIdHandle);
        } else {
            OdDbObjectId layerObjectId = getOdDbHandleFactory(odaBatchTransaction).getOdaLayerId(getSceneRootObject().getOdDbDatabase(), odaLayer);
            odDbLayerObjectIdHandles.put(odaLayer, layerObjectId.getHandle());
            return layerObjectId;
        }
    }

    /*
     * Have to be called inside an open OdaMemoryTransaction !
     */
    private OdaNetInstanceOdDbHandleFactory getOdDbHandleFactory(OdaMemoryTransaction odaBatchTransaction) {
        // Created once; later calls return the same factory even when they pass a different
        // transaction.
        if (Objects.isNull(odDbHandleFactory)) {
            odDbHandleFactory = new OdaSchottInstanceOdDbHandleFactory(odaBatchTransaction);
        }

        return odDbHandleFactory;
    }

    private OdaNetInstance createOdaNetInstance(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, Instance instance) {
        // Both tests are required, so an instance that is not a DoWi never becomes a Schott
        // symbol.
        if (instance instanceof DoWi && StructureConstants.testInstance(instance, "SCHOTT")) {
            return new OdaSchottInstance(odaSceneCategory, odDbHandle, (DoWi) instance);
        }
        return new OdaNetInstance(odaSceneCategory, odDbHandle, instance);
    }
}
