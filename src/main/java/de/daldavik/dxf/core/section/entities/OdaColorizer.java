package de.daldavik.dxf.core.section.entities;

import com.opendesign.td.OdCmColor;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLayerTable;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OdDbSymbolTableIterator;
import com.opendesign.td.OpenMode;

import java.util.function.Predicate;

/**
 * Changes the colors of a drawing for printing on white paper: light yellow, which cannot be
 * seen there, becomes black, or all colors become black (monochrome).
 */
public final class OdaColorizer {

    private OdaColorizer() {
    }

    /**
     * Colors the layers and entities whose own color is light yellow black.
     */
    public static void replaceLightYellowWithBlack(OdDbDatabase odDbDatabase) {
        recolor(odDbDatabase, OdaColorizer::isLightYellow);
    }

    /**
     * Colors all layers and all entities with a color of their own black.
     */
    public static void setMonoColors(OdDbDatabase odDbDatabase) {
        // Every color matches, so all layers and every entity with a direct or index color turn
        // black.
        recolor(odDbDatabase, color -> true);
    }

    /**
     * @return true for bright colors with much red and green and little blue, e.g. ACI 2 (yellow)
     *         or (255, 255, 128)
     */
    static boolean isLightYellow(OdCmColor color) {
        // Red and green at least 200, blue at most 160: (255, 255, 0) and (255, 255, 128) match,
        // (255, 255, 200) does not.
        return color.red() >= 200 && color.green() >= 200 && color.blue() <= 160;
    }

    private static OdCmColor black() {
        OdCmColor black = new OdCmColor();
        // A new object for each use, so layers and entities never share one color instance.
        black.setRGB(0, 0, 0);
        return black;
    }

    private static void recolor(OdDbDatabase odDbDatabase, Predicate<OdCmColor> predicate) {
        OdDbLayerTable layerTable = OdDbLayerTable.cast(odDbDatabase.getLayerTableId().safeOpenObject(OpenMode.kForRead));
        OdDbSymbolTableIterator layers = layerTable.newIterator();
        for (layers.start(); !layers.done(); layers.step()) {
            // Each layer is opened for writing because its color may be set; the layer table
            // itself is only read.
            OdDbLayerTableRecord layer = OdDbLayerTableRecord.cast(layers.getRecord(OpenMode.kForWrite));
            if (predicate.test(layer.color())) {
                layer.setColor(black());
            }
        }
        OdDbBlockTable blockTable = OdDbBlockTable.cast(odDbDatabase.getBlockTableId().safeOpenObject(OpenMode.kForRead));
        OdDbSymbolTableIterator blocks = blockTable.newIterator();
        for (blocks.start(); !blocks.done(); blocks.step()) {
            // The block record is only read; its entities are opened for writing below.
            OdDbBlockTableRecord block = OdDbBlockTableRecord.cast(blocks.getRecord(OpenMode.kForRead));
            OdDbObjectIterator entities = block.newIterator();
            for (entities.start(); !entities.done(); entities.step()) {
                OdDbEntity entity = entities.entity(OpenMode.kForWrite);
                OdCmColor color = entity.color();
                // Colors by layer or block follow the layers and inserts recolored here.
                if ((color.isByColor() || color.isByACI()) && predicate.test(color)) {
                    entity.setColor(black());
                }
            }
        }
    }
}
