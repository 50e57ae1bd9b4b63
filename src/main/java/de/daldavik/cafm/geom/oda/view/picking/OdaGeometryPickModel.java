package de.daldavik.cafm.geom.oda.view.picking;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeTol;
import com.opendesign.core.OdGiPathNode;
import com.opendesign.core.OdGiViewport;
import com.opendesign.core.OdGsDCPoint;
import com.opendesign.core.OdGsSelectionReactor;
import com.opendesign.core.OdGsView;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.oda.core.db.util.OdaGeomUtil;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Picks the entities of the model space whose geometry lies within a box around a point of the
 * canvas: the box spans the pick center plus and minus the tolerances in pixels.
 */
public class OdaGeometryPickModel {

    private final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel;

    private final OdaPickMode odaPickMode;

    /**
     * Center and tolerances are canvas pixels. The box reaches from center minus tolerance to
     * center plus tolerance.
     */
    private final int viewCenterX;

    private final int viewCenterY;

    private final int pxToleranceX;

    private final int pxToleranceY;

    public OdaGeometryPickModel(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, OdaPickMode odaPickMode, int viewCenterX,
            int viewCenterY, int pxToleranceX, int pxToleranceY) {
        this.jOdaSceneViewPanel = Objects.requireNonNull(jOdaSceneViewPanel);
        this.odaPickMode = odaPickMode;
        this.viewCenterX = viewCenterX;
        this.viewCenterY = viewCenterY;
        this.pxToleranceX = pxToleranceX;
        this.pxToleranceY = pxToleranceY;
    }

    public JOdaSceneViewPanel<?, ?> getJOdaSceneViewPanel() {
        return jOdaSceneViewPanel;
    }

    public OdaPickMode getOdaPickMode() {
        return odaPickMode;
    }

    public OdaSceneRoot getOdaSceneRoot() {
        return jOdaSceneViewPanel.getOdaSceneRoot();
    }

    public SceneType getSceneType() {
        return jOdaSceneViewPanel.getSceneType();
    }

    /**
     * @return the world point at the pick center
     */
    public OdGePoint3d getWorldCenter() {
        return toWorld(viewCenterX, viewCenterY);
    }

    /**
     * @return the world point at the upper left corner of the pick box
     */
    public OdGePoint3d getWorldUpperLeft() {
        // Center (100, 50) with tolerances 3 and 2 gives the canvas corner (97, 48).
        return toWorld(viewCenterX - pxToleranceX, viewCenterY - pxToleranceY);
    }

    /**
     * @return the world point at the lower right corner of the pick box
     */
    public OdGePoint3d getWorldLowerRight() {
        // With the same numbers this gives (103, 52).
        return toWorld(viewCenterX + pxToleranceX, viewCenterY + pxToleranceY);
    }

    /**
     * @return the pick tolerance as a length in the world
     */
    public OdGeTol getWorldPickTolerance() {
        OdGePoint3d center = getWorldCenter();
        // Measured along x only; pxToleranceY is not used here. The minimum of 1 keeps a zero
        // tolerance from giving a zero length, so at least one pixel's world length is returned.
        OdGePoint3d corner = toWorld(viewCenterX + Math.max(1, pxToleranceX), viewCenterY);
        return new OdGeTol(center.distanceTo(corner));
    }

    private OdGePoint3d toWorld(int x, int y) {
        // Each call converts through the panel's current view, so the results change after a zoom
        // or shift.
        return OdaGeomUtil.cnvToOdGePoint3d(jOdaSceneViewPanel.cnvViewToWorld(new Point2D.Double(x, y)));
    }

    /**
     * @return the handles of the model space entities in the pick box, each once, in drawing order
     */
    public List<OdDbHandle> selectOdDbHandles() {
        // Never null; stays empty when the panel has no view.
        List<OdDbHandle> odDbHandles = new ArrayList<>(4);
        OdGsView view = jOdaSceneViewPanel.getMainOdGsView();
        if (Objects.isNull(view)) {
            return odDbHandles;
        }
        // The same box as the corners above, in device coordinates.
        OdGsDCPoint[] box = new OdGsDCPoint[] {
                new OdGsDCPoint(viewCenterX - pxToleranceX, viewCenterY - pxToleranceY),
                new OdGsDCPoint(viewCenterX + pxToleranceX, viewCenterY + pxToleranceY)};
        view.select(box, new OdGsSelectionReactor() {
            @Override
            public long selected(OdGiPathNode pathNode, OdGiViewport viewport) {
                // Climbs to the outermost drawable so that a hit inside a block reports the model
                // space entity, not a nested part.
                OdGiPathNode outermost = pathNode;
                while (Objects.nonNull(outermost.parent())) {
                    outermost = outermost.parent();
                }
                OdDbObjectId id = outermost.persistentDrawableId();
                // A nested hit can lead to an entity already reported. The linear contains check
                // keeps each handle once, in order of first hit.
                if (Objects.nonNull(id) && !odDbHandles.contains(id.getHandle())) {
                    odDbHandles.add(id.getHandle());
                }
                // The rest of this model space entity needs no test.
                return kSkipDrawable;
            }
        }, 0);
        return odDbHandles;
    }
}
