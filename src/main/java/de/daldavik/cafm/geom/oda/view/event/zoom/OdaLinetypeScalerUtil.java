package de.daldavik.cafm.geom.oda.view.event.zoom;

import com.opendesign.core.OdGsView;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;

import java.util.Objects;

/**
 * Scales the dash patterns of line types, of the entities of a drawing or to the zoom of a view.
 */
public final class OdaLinetypeScalerUtil {

    /** Pixels one meter of a dash pattern takes on the screen. */
    private static final double PATTERN_PIXELS_PER_METER = 20.0;

    private OdaLinetypeScalerUtil() {
    }

    /**
     * Gives all entities of the drawing the line type scale.
     */
    public static void setLinetypeScale(double linetypeScale, OdDbDatabase odDbDatabase) {
        // Every entity of every block table record, the model space included, is opened for write.
        OdDbBlockTableRecordUtil.getOdDbBlockTableRecords(odDbDatabase, record -> true)
                .forEach(record -> OdDbBlockTableRecordUtil
                        .getBlockTableEntities(record, OpenMode.kForWrite, entity -> entity)
                        .forEach(entity -> entity.setLinetypeScale(linetypeScale)));
    }

    /**
     * @return the multiplier of the line type scale that shows dash patterns in the same size on
     *         the screen at every zoom: world units per pixel times the pattern size in pixels
     */
    public static double getLinetypeScaleMultiplier(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
        OdGsView view = jOdaSceneViewPanel.getMainOdGsView();
        int width = jOdaSceneViewPanel.getCanvas().getWidth();
        // A missing view or a canvas of zero width, not yet laid out, gives 1.0 and avoids a
        // division by zero.
        if (Objects.isNull(view) || width <= 0) {
            return 1.0;
        }
        // Example: a field width of 100 on 500 pixels gives 0.2 per pixel, times 20 gives a
        // multiplier of 4.0.
        double metersPerPixel = view.fieldWidth() / width;
        return metersPerPixel * PATTERN_PIXELS_PER_METER;
    }
}
