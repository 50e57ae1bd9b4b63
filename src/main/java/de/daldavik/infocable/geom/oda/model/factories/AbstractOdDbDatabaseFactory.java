/*
 * Builds an empty drawing database and prepares it for one scene type. The final method
 * createOdDbDatabase first checks that a main memory transaction exists, then runs
 * initOdDbDatabase inside a nested OdaMemoryTransaction. Subclasses may extend initOdDbDatabase
 * and override the fill mode. Layers come from the OdaLayer set returned for the factory's scene
 * type.
 */
package de.daldavik.infocable.geom.oda.model.factories;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.oda.core.db.OdaSystemServices;
import de.daldavik.oda.core.db.util.OdDbLinetypes;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.core.system.TD_DbUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

abstract class AbstractOdDbDatabaseFactory
extends IfcaFactory {

    private final SceneType sceneType;

    AbstractOdDbDatabaseFactory(final IfcaDatabase database, final SceneType sceneType) {
        super(database);
        this.sceneType = sceneType;
    }

    public final OdDbDatabase createOdDbDatabase() {

        final OdDbDatabase odDbDatabase = OdaSystemServices.createEmptyOdDbDatabase();
        // Throws before any setup runs when TD_DbUtil has no main memory transaction, so callers
        // must already be inside one.
        validateMainMemoryTransaction();
        try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            initOdDbDatabase(odDbDatabase, odaMemoryTransaction);
        } catch (final Exception ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return odDbDatabase;
    }

    private void validateMainMemoryTransaction() {
        if (Objects.isNull(TD_DbUtil.getMainMemoryTransaction())) {
            throw new UnsupportedOperationException(String.format("%s createOdDbDatabase outside TD_DbUtil.mainMemoryTransaction!!", sceneType.name()));
        }
    }

    /**
     *
     * @param odDbDatabase an instance of {@link OdDbDatabase}
     * @param odaMemoryTransaction an instance of {@link OdaMemoryTransaction}
     * @throws Exception
     */
    void initOdDbDatabase(final OdDbDatabase odDbDatabase, final OdaMemoryTransaction odaMemoryTransaction) throws Exception {
        odDbDatabase.setFACETRES(0.1);
        odDbDatabase.setLWDISPLAY(true);
        // The linetype table is filled before the layers are added, and each layer is created with
        // a linetype name from its OdaLayer.
        OdDbLinetypes.initOdDbLinetypeTable(odDbDatabase);
        createOdaLayer(odDbDatabase);
        odDbDatabase.setFILLMODE(getFillMode());
    }

    /**
     * Filling is on by default; the net view factory overrides this with a user option.
     */
    boolean getFillMode() {
        return true;
    }

    private void createOdaLayer(final OdDbDatabase odDbDatabase) {
        for (final OdaLayer odaLayer : OdaLayer.getOdaLayers(sceneType)) {
            OdaLayerUtil.addLayer(odDbDatabase, odaLayer.name(), odaLayer.getLineTypeName());
        }
    }
}
