/*
 * Loads text symbols into the net view root's ODA database through TextSymbolLoader inside one ODA
 * memory transaction. It then switches the zone text layer on or off to match the Zones visualize
 * option. Any failure is logged and then rethrown to the caller.
 */
package de.daldavik.infocable.geom.oda.model.net.loader.tasks;

import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLayerTable;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.model.loader.text.TextSymbolLoader;
import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

/**
 * Loads all text symbols into the Oda Net Database.
 */
public class OdaTextSymbolLoaderTask extends AbstractOdaNetLoaderTask {

    public static final String IDENTIFIER = OdaTextSymbolLoaderTask.class.getSimpleName();

    public OdaTextSymbolLoaderTask(IfcaDatabase db, OdaNetViewRoot netSceneSymbolRoot ) {
	super(IDENTIFIER, db, netSceneSymbolRoot);
    }

    @Override
    public void perform() throws Throwable {
	// The transaction spans both the symbol load and the layer update, and try-with-resources
	// closes it before the catch block runs.
	try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
	    TextSymbolLoader textSymbolLoader = new TextSymbolLoader(getDatabase());
	    textSymbolLoader.loadTextSymbols(getSceneRootObject());
	    setZonTextLayerVisible();
	} catch (Throwable t) {
	    OdErrorLogger.logThrowable(t);
	    // Rethrown after logging so the caller still sees the failure.
	    throw t;
	}
    }

    private void setZonTextLayerVisible() {
	OdDbDatabase odDbDatabase = getSceneRootObject().getOdDbDatabase();
	OdDbObjectId layerTableId = odDbDatabase.getLayerTableId();
	// The layer table is opened for write because setIsOff changes a layer record. The zone text
	// layer is switched off whenever Zones is deselected.
	OdDbLayerTable odDbLayerTable = OdDbLayerTable.cast(layerTableId.safeOpenObject(OpenMode.kForWrite));
	OdaLayer.ZoneTextLayer.setIsOff(odDbLayerTable, !VisualizeNetOptions.Zones.isSelected());
    }
}
