package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.bounds;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbLinetypeTable;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.core.util.debug.DebugUtil;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdaGeomUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

/**
 * Collects the all bounds which are created of all dxf references belonging to a target drawing
 */
public class OdaReferenceBoundCollector {

    private static final Logger LOG = Logger.getLogger(OdaReferenceBoundCollector.class.getName());

    static {
        LOG.addHandler(LoggingHandler.getInstance());
    }

    /**
     * All currently saved bounds configured as <String, BoundSymbol>. The string is used to check if a logname doesnt already exists
     */
    private final Map<String, BoundSymbol> bounds = new HashMap<>(2);

    private boolean isShowing;

    /**
     * Method add the bounds of a dxf file.
     *
     * @param odaDatabase
     * @param reference
     * @return
     */
    public boolean addBounds(OdDbDatabase odaDatabase, DxfReference reference) {

        if (!boundsExist(reference)) {
            List<OdGePoint3d> minMaxPoints = getBoundsOfReference(odaDatabase, reference);

            // An empty list means no block record with visible entities was found or the search
            // failed, so no symbol is created.
            if (!minMaxPoints.isEmpty()) {
                Point3d transLation = reference.getVirtualOrigin();
                double scale = reference.getScale();

                OdDbLinetypeTable odDbLinetypeTable = OdDbLinetypeTable.cast(odaDatabase.getLinetypeTableId().safeOpenObject(OpenMode.kForWrite));
                BoundSymbol currentbounds = new BoundSymbol(odDbLinetypeTable, minMaxPoints, getCenter(minMaxPoints), transLation, scale);
                // The key is drName concatenated with logName, and boundsExist uses the same key,
                // so both must be built the same way.
                bounds.put(reference.getDrName() + reference.getLogName(), currentbounds);
            }
            // True is returned whenever the key was new, even if no bounds were found and nothing
            // was stored.
            return true;
        } else {
            return false;
        }
    }

    public void resetBounds(JOdaSceneViewPanel<?, ?> odaSceneViewPanel) {

        if (Objects.isNull(bounds)) {
            return;
        }
        // Each stored symbol is erased from the main view before the map is cleared, so showAll
        // and resetBounds must use the same view.
        for (Map.Entry<String, BoundSymbol> entry : bounds.entrySet()) {
            BoundSymbol symbol = entry.getValue();
            odaSceneViewPanel.getMainOdGsView().erase(symbol.getBoxBounds());
        }

        bounds.clear();
    }

    /**
     *
     * @param odaDatabase
     * @param reference
     * @return a list with the min and max points for the bounds
     */
    private List<OdGePoint3d> getBoundsOfReference(OdDbDatabase odaDatabase, DxfReference reference) {
        // The list holds either nothing or exactly two points, min at index 0 and max at index 1.
        List<OdGePoint3d> corners = new ArrayList<>(2);
        try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {

            String blockTableRecordName = "REFERENCE_ID_" + reference.getDrId();
            OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(odaDatabase, blockTableRecordName, OpenMode.kForWrite);
            // Bounds of the reference and of all its child references are merged into one min/max
            // pair by passing the running corners into each search.
            corners = searchForBounds(corners, odDbBlockTableRecord);

            List<DxfReference> drawingReferences = reference.getChildOdaDxfReferences();
            if (!drawingReferences.isEmpty()) {
                for (DxfReference child : drawingReferences) {
                    blockTableRecordName = "REFERENCE_ID_" + child.getDrId();
                    odDbBlockTableRecord = OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(odaDatabase, blockTableRecordName, OpenMode.kForWrite);
                    corners = searchForBounds(corners, odDbBlockTableRecord);
                }
            }

        } catch (Throwable ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return corners;
    }

    /**
     * Searches for the minimum and maximum bounds of a drawing By iterating over all entities of a drawing
     *
     * @param corners The corners object used to store the min and max values
     * @param blockTableRecord
     * @return The min and max points of a specified drawing
     */
    private List<OdGePoint3d> searchForBounds(List<OdGePoint3d> corners, OdDbBlockTableRecord blockTableRecord) {

        if (Objects.isNull(blockTableRecord)) {
            return corners;
        }
        OdDbObjectIterator entityIter = OdDbObjectIterator.cast(blockTableRecord.newIterator());
        OdGePoint3d min = new OdGePoint3d();
        OdGePoint3d max = new OdGePoint3d();
        // The first visible entity seeds min and max so that the default origin point is not
        // merged in; later entities only widen them.
        boolean first = true;
        while (!entityIter.done()) {
            OdDbObject obj = entityIter.objectId().openObject();
            if (obj.isKindOf(OdDbEntity.desc())) {
                OdDbEntity entity = OdDbEntity.cast(obj);
                OdGeExtents3d geomExtents3d = OdaGeomUtil.getOdGeExtents3d(entity);
                OdDbLayerTableRecord record = OdDbLayerTableRecord.cast(entity.layerId().safeOpenObject());
                // Entities on layers that are switched off do not count towards the bounds.
                if (!record.isOff()) {
                    if (!first) {
                        setMin(min, geomExtents3d.minPoint());
                        setMax(max, geomExtents3d.maxPoint());
                    } else {
                        min = geomExtents3d.minPoint();
                        max = geomExtents3d.maxPoint();
                        first = false;
                    }
                }
            }
            entityIter.step();
        }
        // A record with no visible entities adds nothing to the corners collected so far.
        if (first) {
            return corners;
        }
        // Previously collected corners are merged into this record's result, e.g. min (0,5,0) and
        // earlier min (2,1,0) give (0,1,0).
        if (!corners.isEmpty()) {
            setMin(min, corners.get(0));
            setMax(max, corners.get(1));
        }
        return new ArrayList<>(Arrays.asList(min, max));
    }

    private OdGePoint3d getCenter(List<OdGePoint3d> minMaxPoints) {
        OdGePoint3d p1 = minMaxPoints.get(0);
        OdGePoint3d p2 = minMaxPoints.get(1);

        // Midpoint per axis, e.g. min (0,0,0) and max (10,4,2) give (5,2,1).
        OdGePoint3d center = new OdGePoint3d((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2, (p1.getZ() + p2.getZ()) / 2);

        if (DebugUtil.isDebug()) {
            LOG.log(Level.INFO, "min: {0}", p1.ToString());
            LOG.log(Level.INFO, "max: {0}", p2.ToString());
        }
        return center;
    }

    /**
     * Draw all bounds which are saved within the current Bounds object
     *
     * @param odaSceneViewPanel The oda scene view to draw on
     */
    public void showAll(JOdaSceneViewPanel<?, ?> odaSceneViewPanel) {
        for (Map.Entry<String, BoundSymbol> entry : bounds.entrySet()) {
            BoundSymbol symbol = entry.getValue();
            odaSceneViewPanel.getMainOdGsView().add(symbol.getBoxBounds(), null);
        }
    }

    /**
     * Checks if a certain bounds object already exists based on the logname and drName.
     *
     * @param reference
     * @return
     */
    private boolean boundsExist(DxfReference reference) {
        Object object = bounds.get(reference.getDrName() + reference.getLogName());
        return Objects.nonNull(object);
    }

    /**
     * compares the x, y, z values of min with minpoint. Sets min to the lowest value
     *
     * @param min
     * @param minPoint
     */
    private void setMin(OdGePoint3d min, OdGePoint3d minPoint) {
        // Mutates min in place; callers rely on this rather than on a return value.
        double x = min.getX() < minPoint.getX() ? min.getX() : minPoint.getX();
        double y = min.getY() < minPoint.getY() ? min.getY() : minPoint.getY();
        double z = min.getZ() < minPoint.getZ() ? min.getZ() : minPoint.getZ();

        min.set(x, y, z);
    }

    /**
     * compares the x, y, z values of the max variable. Sets it to the highest value
     *
     * @param max
     * @param maxPoint
     */
    private void setMax(OdGePoint3d max, OdGePoint3d maxPoint) {
        // Mutates max in place, taking the larger value per axis.
        double x = max.getX() > maxPoint.getX() ? max.getX() : maxPoint.getX();
        double y = max.getY() > maxPoint.getY() ? max.getY() : maxPoint.getY();
        double z = max.getZ() > maxPoint.getZ() ? max.getZ() : maxPoint.getZ();

        max.set(x, y, z);
    }
}
