package de.daldavik.cafm.geom.oda.view.event.zoom;

import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.oda.core.db.constants.OdaLineWidth;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;

import java.util.function.Consumer;

/**
 * Sets the line weights of a drawing, e.g. thin lines for an inserted reference or an export.
 */
public final class OdaLineWidthScaler {

    private OdaLineWidthScaler() {
    }

    /**
     * Gives all entities of the drawing the line weight 0 (the thinnest line).
     */
    public static void setWidthToZero(OdDbDatabase odDbDatabase) {
        // Covers every block table record, the model space included.
        forEachEntity(odDbDatabase, entity -> entity.setLineWeight(0));
    }

    /**
     * Gives all entities inside blocks (not those of the model space) the line width.
     *
     * @param javaLineWidth the width in pixels
     */
    public static void setBlockTableLineWidth(int javaLineWidth, OdDbDatabase odDbDatabase) {
        // Converted once, then used for every entity.
        int lineWeight = OdaLineWidth.cnvToOdaLineWeight(javaLineWidth);
        OdDbBlockTableRecord modelSpace =
                OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(odDbDatabase, OpenMode.kForRead);
        // The model space is recognised by its name; every other block table record gets the
        // width.
        String modelSpaceName = modelSpace.getName();
        OdDbBlockTableRecordUtil.getOdDbBlockTableRecords(odDbDatabase,
                record -> !modelSpaceName.equals(record.getName()))
                .forEach(record -> forEachEntity(record, entity -> entity.setLineWeight(lineWeight)));
    }

    /**
     * Gives the entities of the path ways the line widths, each by its layer.
     *
     * @param pathWayWidth width on the path way layers
     * @param virtualPathWayWidth width on the virtual path way layer
     * @param wlanPathWayWidth width on the WLAN path way layer
     */
    public static void setLineSymbolsWidth(int pathWayWidth, int virtualPathWayWidth, int wlanPathWayWidth,
            OdDbDatabase odDbDatabase) {
        forEachEntity(odDbDatabase, entity -> {
            String layer = entity.layer();
            // The layer name is compared with the enum constant names. Both path way layers share
            // one width, and entities on any other layer keep their weight.
            if (OdaLayer.PathWayLayer.name().equals(layer) || OdaLayer.PathWaySymbolLayer.name().equals(layer)) {
                entity.setLineWeight(OdaLineWidth.cnvToOdaLineWeight(pathWayWidth));
            } else if (OdaLayer.VirtualPathWayLayer.name().equals(layer)) {
                entity.setLineWeight(OdaLineWidth.cnvToOdaLineWeight(virtualPathWayWidth));
            } else if (OdaLayer.WlanPathWayLayer.name().equals(layer)) {
                entity.setLineWeight(OdaLineWidth.cnvToOdaLineWeight(wlanPathWayWidth));
            }
        });
    }

    /**
     * The predicate accepts every record, the model space included.
     */
    private static void forEachEntity(OdDbDatabase odDbDatabase, Consumer<OdDbEntity> consumer) {
        OdDbBlockTableRecordUtil.getOdDbBlockTableRecords(odDbDatabase, record -> true)
                .forEach(record -> forEachEntity(record, consumer));
    }

    private static void forEachEntity(OdDbBlockTableRecord record, Consumer<OdDbEntity> consumer) {
        OdDbObjectIterator iterator = record.newIterator();
        for (iterator.start(); !iterator.done(); iterator.step()) {
            // Each entity is opened for write, so the database must allow changes.
            consumer.accept(iterator.entity(OpenMode.kForWrite));
        }
    }
}
