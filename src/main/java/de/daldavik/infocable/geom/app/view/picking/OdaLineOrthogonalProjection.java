/*
 * Projects a world pick point onto a line geometry in one scene view panel and picks the candidate
 * nearest in the XY plane. The constructor caches the panel's locality once, while the conversion
 * and tolerance getters read the panel on each call. createOrthogonalProjection gets candidates
 * from getOdaProjection3ds, sorts them with the 2D distance comparator and returns the first, or
 * the input point when there are none.
 */
package de.daldavik.infocable.geom.app.view.picking;

import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.properties.LineGeometry;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.oda.core.db.math.OdaLineMath;
import de.daldavik.oda.core.db.math.OdaProjection3d;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

public class OdaLineOrthogonalProjection implements TknLocationSupport, OdaLineMath {
    private final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel;
    private final Locality locality;

    public OdaLineOrthogonalProjection(JOdaSceneViewPanel<?,?> jOdaSceneViewPanel) {
        // Every other method delegates to the panel, so it must not be null. The locality is read
        // only here, and getLocality returns this cached value instead of asking the panel again.
        this.jOdaSceneViewPanel = Objects.requireNonNull(jOdaSceneViewPanel);
        locality = LocalityUtil.getViewLocality(jOdaSceneViewPanel);
    }

    public Point2D modelToView(Point3d worldPoint3d) {
        return jOdaSceneViewPanel.cnvWorldToView(worldPoint3d);
    }

    public int getPixelPickTolerance() {
        return SceneViewConstants.getPixelPickTolerance(jOdaSceneViewPanel);
    }

    public double getWorldPickTolerance() {
        return SceneViewConstants.getWorldPickTolerance(jOdaSceneViewPanel);
    }

    @Override
    public Locality getLocality() {
        return locality;
    }

    public Point3d createOrthogonalProjection(LineGeometry lineGeometry, Point3d worldPoint3d) {
        List<OdaProjection3d> orthogonalProjectionPoints = getOdaProjection3ds(lineGeometry.getLinePath(), worldPoint3d);
        // An empty candidate list returns the unchanged pick point instead of null.
        if (!orthogonalProjectionPoints.isEmpty()) {
            Collections.sort(orthogonalProjectionPoints, getDistanceComparator2D(worldPoint3d));
            worldPoint3d = orthogonalProjectionPoints.get(0);
        }
        return worldPoint3d;
    }

    private Comparator<Point3d> getDistanceComparator2D(Point3d modelPointMM) {
        // Orders by distance in the plane to the pick point and ignores Z. The difference is
        // multiplied by 1000 and cast to int, which truncates it: distances 2.5 and 2.5004 give
        // -0.4, then 0, so they compare equal. Collections.sort is stable, so such ties keep their
        // original order.
        return (p1, p2) -> (int) ((Point2D.distance(p1.getX(), p1.getY(), modelPointMM.getX(), modelPointMM.getY()) -
                Point2D.distance(p2.getX(), p2.getY(), modelPointMM.getX(), modelPointMM.getY())) * 1000);
    }
}
