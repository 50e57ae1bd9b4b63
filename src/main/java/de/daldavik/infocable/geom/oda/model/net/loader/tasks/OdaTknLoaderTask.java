/*
 * Loads the nodes (Tkn) of the instance as block references into the ODA net database. perform
 * gathers the nodes from the 3D TMP_TKNCPF and TMP_TKN_KTI tables. When there is at least one
 * node, it creates one OdaTkn per node inside a single memory transaction. Each node uses the end
 * node or intermediate block record, sits at its location in meters with a 2D scale, and is
 * registered in the category for its TknArt. Category and layer are looked up again only when the
 * TknArt changes between consecutive nodes. Errors during creation are logged and swallowed.
 */
package de.daldavik.infocable.geom.oda.model.net.loader.tasks;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.SelectPathWayMethods;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknCpfTable;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknKtiTable;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.tkn.OdaTknOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.tkn.OdaTkn;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.infocable.model.records.TknArt;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * {@link Tkn} loader task.
 */
public class OdaTknLoaderTask extends AbstractOdaLocalityLoaderTask {

    public static final String IDENTIFIER = OdaTknLoaderTask.class.getSimpleName();

    public OdaTknLoaderTask(IfcaDatabase database, OdaNetViewRoot netSceneSymbolRoot) {
	super(IDENTIFIER, database, netSceneSymbolRoot);
    }

    @Override
    public void perform() throws Throwable {
	SelectPathWayMethods selectPathWayMethods = SelectPathWayMethods.getInstance(getDatabase());
	Collection<Tkn> tkns = new ArrayList<>(2);
	// The visibility flag is ignored, so every selected node is collected.
	selectPathWayMethods.selectPathWayNodes((tknObject, isVisible) -> tkns.add(tknObject),
		TmpTknCpfTable.TMP_TKNCPF_3D, TmpTknKtiTable.TMP_TKN_KTI_3D, getInstance(), true);
	// With no nodes, no transaction is opened and nothing is written.
	if (!tkns.isEmpty()) {
	    addTknsToOdaDatabase((OdaIfcaSceneRootObject) getSceneRootObject(), tkns);
	}
    }

    private void addTknsToOdaDatabase(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Collection<Tkn> tkns) {
        OdDbDatabase odaNetDatabase = odaIfcaRootObject.getOdDbDatabase();
	try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
	    // The returned list is discarded, because each symbol is already registered in its
	    // category inside the loop.
	    createOdaTknSymbols(odaNetDatabase, tkns);
	} catch (Throwable t) {
	    // Any Throwable is logged and the task returns normally. Nodes handled before the failure
	    // stay in the database.
	    OdErrorLogger.logThrowable(t);
	}
    }

    private Collection<OdaSceneSymbol<?>> createOdaTknSymbols(final OdDbDatabase odaNetDatabase, final Collection<Tkn> tkns) {
	Collection<OdaSceneSymbol<?>> odaSceneSymbols = new ArrayList<>(2);
	// Both block records must exist. A missing one throws NullPointerException here, which the
	// caller's catch logs.
	OdDbBlockTableRecord endTknTableRecord = Objects.requireNonNull(
		OdaTknOdDbHandleFactory.getOdDbBlockTableRecord(odaNetDatabase, true));
	OdDbBlockTableRecord intermediateTknTableRecord = Objects.requireNonNull(
		OdaTknOdDbHandleFactory.getOdDbBlockTableRecord(odaNetDatabase, false));
	TknLocationSupport tknLocationSupport = getTknLocationSupport();
	Point3d scale = getScale();
	OdaSceneCategory odaSceneCategory = null;
	OdDbObjectId layerOdDbObjectId = null;
	// These start as null, so the first node whose art is set triggers the lookup.
	TknArt tknArt = null;
	for (Tkn tkn : tkns) {
	    // The lookup runs only when the art differs from the previous node's. For example, the
	    // arts A, A, B, A cause three lookups.
	    if (tkn.getTknArt() != tknArt) {
		tknArt = tkn.getTknArt();
		odaSceneCategory = OdaSceneCategoryFactory.getOdaSceneCategory((OdaIfcaSceneRootObject) getSceneRootObject(),
			tknArt.getNetViewCategory(), true);
		layerOdDbObjectId = getLayerId(odaNetDatabase, tknArt);
	    }
	    // End nodes and intermediate nodes use different block records, and the reference's
	    // visibility follows the art's visibility.
	    OdDbHandle odDbHandle = OdaTknOdDbHandleFactory.addOdDbReferenceToDatabase(odaNetDatabase,
		    tkn.isEndNode() ? endTknTableRecord : intermediateTknTableRecord, layerOdDbObjectId,
		    tknArt.isVisible(), scale, tknLocationSupport.getLocationInMeter(tkn, false));
	    OdaTkn odaTkn = new OdaTkn(odaSceneCategory, odDbHandle, tkn);
	    odaSceneCategory.addOdaSceneSymbol(odaTkn);
	    odaSceneSymbols.add(odaTkn);
	}
	return odaSceneSymbols;
    }

    private Point3d getScale() {
	// Only x and y take the 2D node scale and z stays 1.0. For example, 0.5 gives (0.5, 0.5, 1.0).
	double scale = getTknLocationSupport().getTknScale2D();
	return new Point3d(scale, scale, 1.0);
    }

    private OdDbObjectId getLayerId(OdDbDatabase odaNetDatabase, TknArt tknArt) {
	OdaLayer odaLayer = tknArt.getOdaLayer();
        // Only an existing layer is used, and null is returned when the layer is missing.
        OdDbObjectId layerObjectId = OdaLayerUtil.getLayerObjectId(odaNetDatabase, odaLayer.name());
	if (Objects.nonNull(layerObjectId)) {
	    OdDbObject odDbObject = layerObjectId.safeOpenObject(OpenMode.kForWrite);
	    OdDbLayerTableRecord odDbLayerTableRecord = OdDbLayerTableRecord.cast(odDbObject);
	    // The WTEST layer is never changed. Any other layer is written only when its off state
	    // disagrees with visibility: for example, a visible art on a layer that is off turns the
	    // layer on.
	    if (tknArt != TknArt.WTEST && odDbLayerTableRecord.isOff() == tknArt.isVisible()) {
                OdaLayerUtil.setIsOff(odaNetDatabase, odDbLayerTableRecord.getName(), !tknArt.isVisible());
	    }
	}
	return layerObjectId;
    }
}
