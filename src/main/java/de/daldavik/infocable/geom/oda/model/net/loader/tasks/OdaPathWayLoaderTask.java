/*
 * Loads the path ways of the view's instance into the ODA net database as line symbols, and treats
 * path ways that test as "VTRASSE" as virtual path ways with symbols of their own. getNetObjects
 * gathers path ways through SelectPathWayMethods from the 3D TMP_TKN_KTI table. For each net
 * object it receives, addNetObjectToOdaDatabase either sends it down the superclass line symbol
 * path or builds one OdaVirtualPathWay per located end node on a separate layer. Line styles per
 * catalog id and the virtual handle factory are both cached in fields, so they persist across
 * calls on the same task instance. After objects are added, and only with the diagram hatch option
 * on, every OpenGL painter of the database is told to invalidate its cached main viewport
 * geometry.
 */
package de.daldavik.infocable.geom.oda.model.net.loader.tasks;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.db.net.SelectPathWayMethods;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknKtiTable;
import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;
import de.daldavik.infocable.geom.app.options.database.net.wlan.DiagramHatchOption;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.virtualpathway.OdaVirtualPathWayOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.virtualpathway.OdaVirtualPathWay;
import de.daldavik.infocable.model.constants.PredefinedPathWayTypes;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

/**
 * {@link PathWay} loader task.
 */
public class OdaPathWayLoaderTask extends AbstractOdaLineSymboLoaderTask {

    final static String IDENTIFIER = OdaPathWayLoaderTask.class.getSimpleName();
    /**
     * Created on first use by getVirtualPathWayOdDbHandleFactory and bound to the transaction of
     * that first call.
     */
    private OdaVirtualPathWayOdDbHandleFactory virtualPathWayOdDbHandleFactory;
    /**
     * Line style per catalog id, filled on demand by getLineStyle so the superclass lookup runs
     * once per catalog id.
     */
    private final Map<Long, LineStyle> ktIdLineStyleMap = new HashMap<>(2);

    public OdaPathWayLoaderTask(IfcaDatabase database, OdaNetViewRoot netSceneSymbolRoot) {
	super(IDENTIFIER, database, netSceneSymbolRoot);
    }

    @Override
    Collection<NetObject> getNetObjects() throws Throwable {
	Collection<NetObject> netObjects = new ArrayList<>(2);
	SelectPathWayMethods selectPathWayMethods = SelectPathWayMethods.getInstance(getDatabase());
	// The consumer ignores the visibility flag, so every selected path way is collected whether
	// visible or not.
	selectPathWayMethods.selectPathWays((pathWay, isVisible) -> netObjects.add(pathWay),
		TmpTknKtiTable.TMP_TKN_KTI_3D, getInstance(), true);
	return netObjects;
    }

    @Override
    void addNetObjectsToOdaDatabase(final OdaIfcaSceneRootObject<?> odaIfcaRootObject,
	    final Collection<NetObject> netObjects) {
	super.addNetObjectsToOdaDatabase(odaIfcaRootObject, netObjects);
	// The cached viewport geometry is invalidated only when the hatch option is true.
	if (DiagramHatchOption.getInstance().getValue()) {
	    OpenGLPainted.getOpenGLPainted(odaIfcaRootObject.getOdDbDatabase()).forEach(
		    openGLPainted -> openGLPainted.getOpenGLEventHandler().setInvalidateMainViewCachedViewportGeometry(
			    true));
	}
    }

    @Override
    protected void addNetObjectToOdaDatabase(OdaMemoryTransaction odaMemoryTransaction, OdDbDatabase odaNetDatabase,
	    OdDbObjectId layerOdDbObjectId, OdDbBlockTable blockTable, OdaSceneCategory odaSceneCategory,
	    NetObject netObject, Collection<OdaSceneSymbol<?>> outObjects) {
	// Any object that does not test as "VTRASSE" goes through the regular line symbol path.
	if (!StructureConstants.testNetObject(netObject, "VTRASSE")) {
	    // Radio path ways get the WLAN path way layer, created if it is missing. The reassignment
	    // is local, so other objects keep the layer that was passed in.
	    if (((PathWay) netObject).getCatalogObject().getId() == PredefinedPathWayTypes.RADIO_PATH_WAY.getKtId()) {
                layerOdDbObjectId = OdaLayerUtil.createLayerIdIfNeeded(odaNetDatabase,
			OdaLayer.WlanPathWayLayer.name());
	    }
	    super.addNetObjectToOdaDatabase(odaMemoryTransaction, odaNetDatabase, layerOdDbObjectId, blockTable,
		    odaSceneCategory, netObject, outObjects);
	} else {
	    try {
		// A failure here is logged and swallowed so the remaining objects still load. Symbols
		// added before the failure, such as a start symbol when the end fails, stay in outObjects.
		addVirtualPathWayToOdaDatabase(odaMemoryTransaction, odaSceneCategory, (PathWay) netObject, outObjects);
	    } catch (SQLException | IOException | RuntimeException ex) {
	OdErrorLogger.logThrowable(ex);
	    }
	}
    }

    private void addVirtualPathWayToOdaDatabase(final OdaMemoryTransaction odaMemoryTransaction,
	    final OdaSceneCategory odaSceneCategory, final PathWay virtualPathWay,
	    Collection<OdaSceneSymbol<?>> outObjects) throws SQLException, IOException {
	// Always two slots, start then end, and either slot may be null when a node has no location.
	Point3d[] locationPoint3ds = getVirtualPathWayLocations(virtualPathWay);
	// The layer's frozen state is checked again for each virtual path way, so a changed option
	// takes effect on the next one.
	OdDbObjectId layerObjectId = getVirtualPathWayLayerOdDbObjectId(odaSceneCategory.getOdDbDatabase());
	for (int i = 0; i < locationPoint3ds.length; i++) {
	    // Null locations are skipped, so a virtual path way yields zero, one or two symbols.
	    if (Objects.nonNull(locationPoint3ds[i])) {
		OdDbHandle odDbHandle = getVirtualPathWayOdDbHandleFactory(odaMemoryTransaction).createOdDbHandle(
			(OdaIfcaSceneRootObject) getSceneRootObject(), layerObjectId, virtualPathWay, locationPoint3ds[i]);
		OdaVirtualPathWay odaVirtualPathWay = new OdaVirtualPathWay(odaSceneCategory, odDbHandle, virtualPathWay);
		// Index 0 is the start node. With a null start location, only the end symbol is made, and
		// it has start set to false.
		odaVirtualPathWay.setStartTkn(i == 0);
		odaVirtualPathWay.setVisible(istVisible(virtualPathWay, true));
		outObjects.add(odaVirtualPathWay);
	    }
	}
    }

    /**
     * Creates the virtual path way layer on first use and keeps its frozen state in line with the
     * VirtualPathWay visualize option. The layer is only written when its frozen flag differs from
     * the wanted state.
     */
    private OdDbObjectId getVirtualPathWayLayerOdDbObjectId(final OdDbDatabase odDbDatabase) {
        OdDbObjectId layerObjectId = OdaLayerUtil.createLayerIdIfNeeded(odDbDatabase,
		OdaLayer.VirtualPathWayLayer.name());
	// Opened for write because its frozen flag may need to change below.
	OdDbObject odDbObject = layerObjectId.safeOpenObject(OpenMode.kForWrite);
	OdDbLayerTableRecord odDbLayerTableRecord = OdDbLayerTableRecord.cast(odDbObject);
	// isOff is true when the option is deselected. For example, with the option selected a frozen
	// layer gets thawed, and an unfrozen one is left untouched.
	boolean isOff = !VisualizeNetOptions.VirtualPathWay.isSelected();
	if (odDbLayerTableRecord.isFrozen() != isOff) {
            OdaLayerUtil.setIsFrozen(odDbDatabase, odDbLayerTableRecord.getName(), isOff);
	}
	return layerObjectId;
    }

    private Point3d[] getVirtualPathWayLocations(final PathWay virtualPathWay) {
	// The order start then end matches the index test i == 0 that sets the start flag.
	return Stream.of(virtualPathWay.getStartTkn(), virtualPathWay.getEndTkn())
		.map(tkn -> getTknLocationSupport().getLocationInMeter(tkn, true)).toArray(Point3d[]::new);
    }

    private OdaVirtualPathWayOdDbHandleFactory getVirtualPathWayOdDbHandleFactory(
	    OdaMemoryTransaction odaMemoryTransaction) {
	// Only the first call creates the factory, and later calls reuse it whatever transaction they
	// pass.
	if (Objects.isNull(virtualPathWayOdDbHandleFactory)) {
	    virtualPathWayOdDbHandleFactory = new OdaVirtualPathWayOdDbHandleFactory(odaMemoryTransaction);
	}
	return virtualPathWayOdDbHandleFactory;
    }

    @Override
    OdaSceneCategory getNetObjectCategory(OdaIfcaSceneRootObject<?> odaIfcaRootObject) {
	return OdaSceneCategoryFactory.getOdaSceneCategory(odaIfcaRootObject, NetCategory.PATH_WAYS, true);
    }

    @Override
    protected OdDbObjectId getLayerId(OdDbDatabase odaNetDatabase) {
        // Looks up the existing path way layer only, unlike the WLAN and virtual layers, which are
        // created when missing.
        return OdaLayerUtil.getLayerObjectId(odaNetDatabase, OdaLayer.PathWayLayer.name());
    }

    @Override
    LineStyle getLineStyle(final NetObject netObject) {
	// The cache key is the catalog id. Two path ways of catalog id 5 query the superclass once,
	// and the second reads the map.
	long ktId = ((PathWay) netObject).getCatalogObject().getId();
	LineStyle lineStyle = ktIdLineStyleMap.get(ktId);
	// A null style from the superclass is stored too, but the null check makes it be fetched again
	// on every call.
	if (Objects.isNull(lineStyle)) {
	    lineStyle = super.getLineStyle(netObject);
	    ktIdLineStyleMap.put(ktId, lineStyle);
	}
	return lineStyle;
    }
}
