package de.daldavik.cafm.geom.app.view.picking;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * A scene object hit by a pick: the world point picked and the point of the object's geometry
 * nearest to it.
 */
public class PickedSceneObject {

    /**
     * Shared and unmodifiable: adding to it throws.
     */
    public static final List<PickedSceneObject> EMPTY_LIST = Collections.emptyList();

    private final SceneObject sceneObject;
    private final Point3d worldPoint3d;
    private final Point3d geometryIntersectionPoint3d;

    /**
     * @param geometryIntersectionPoint3d the point of the geometry hit, may be null
     */
    public PickedSceneObject(SceneObject sceneObject, Point3d worldPoint3d, Point3d geometryIntersectionPoint3d) {
        // Only the scene object is required, and both points may be null.
        this.sceneObject = Objects.requireNonNull(sceneObject);
        // The points are stored as given, not copied, so later changes to them show here.
        this.worldPoint3d = worldPoint3d;
        this.geometryIntersectionPoint3d = geometryIntersectionPoint3d;
    }

    public SceneObject getSceneObject() {
        return sceneObject;
    }

    public SceneType getSceneType() {
        return sceneObject.getSceneType();
    }

    public Point3d getWorldPoint3d() {
        return worldPoint3d;
    }

    public Point3d getGeometryIntersectionPoint3d() {
        return geometryIntersectionPoint3d;
    }

    /**
     * @return the distance between the point picked and the geometry hit; 0 without either
     */
    public double distanceToWorld() {
        // Picked (0, 0, 0) and hit (3, 4, 0) give 5.
        return worldPoint3d == null || geometryIntersectionPoint3d == null ? 0.0
                : worldPoint3d.distance(geometryIntersectionPoint3d);
    }

    public boolean isNodeg() {
        // False unless the hit point is a Hoehenknoten3d with that name; plain points never count.
        return geometryIntersectionPoint3d instanceof Hoehenknoten3d
                && ((Hoehenknoten3d) geometryIntersectionPoint3d).isNodeg();
    }

    public boolean isNodeo() {
        return geometryIntersectionPoint3d instanceof Hoehenknoten3d
                && ((Hoehenknoten3d) geometryIntersectionPoint3d).isNodeo();
    }

    @Override
    public String toString() {
        return "Picked[" + sceneObject + " at " + geometryIntersectionPoint3d + "]";
    }
}
