/*
 * Static helpers that compare zones by the region they cover and find zone scene objects in a
 * scene. A zone's Tkn locations become a closed polygon in x and y and then an Area. Lookups first
 * resolve the scene's ZONES category, either the Oda category or the J2D category node. They then
 * gather the zone objects beneath it with IfcaSceneObjectCollector and map them to Zone through
 * SceneObjectWizard.
 */
package de.daldavik.infocable.geom.util;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.j2d.model.node.J2DCategoryBranch;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.tkn.TknLocation;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.vecmath.Point3d;

public class ZoneUtil {
    /**
     * No instances; every member is static.
     */
    private ZoneUtil() {

    }

    /**
     * Equal zones match at once. Otherwise Area.equals compares the enclosed regions, so the same
     * polygon listed from another starting vertex still matches, while a shifted copy does not.
     */
    public static boolean congruentZoneAreas(Zone zone1, Zone zone2) {
        if (Objects.equals(zone1, zone2)) return true;
        return getZoneArea(zone1).equals(getZoneArea(zone2));
    }

    public static Area getZoneArea(Zone zone) {
        Point3d[] polygonePoints = getZonePolygonPoint3ds(zone);
        Path2D path2D = getPolygonPath2D(polygonePoints);
        return new Area(path2D);
    }

    /**
     * Vertex order follows getTknLocations; z is carried along but dropped when the path is built.
     */
    public static Point3d[] getZonePolygonPoint3ds(Zone zone) {
        return zone.getTknLocations().stream().map(TknLocation::getLocation).toArray(Point3d[]::new);
    }

    /**
     * Needs at least one point, since index 0 is read first. For example, (0,0), (2,0), (2,2) and
     * (0,2) give a 2x2 square, and closePath adds the edge back to (0,0). With even-odd winding,
     * overlapping loops of a self-crossing polygon cancel.
     */
    public static Path2D getPolygonPath2D(Point3d[] polygonePoints) {
        Path2D path2D = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        path2D.moveTo(polygonePoints[0].getX(), polygonePoints[0].getY());
        IntStream.range(1, polygonePoints.length).forEach(i -> {
            path2D.lineTo(polygonePoints[i].getX(), polygonePoints[i].getY());
        });
        path2D.closePath();
        return path2D;
    }

    /**
     * Every zone object under the ZONES category is mapped to its Zone before the predicate
     * filters them into a list.
     */
    public static Collection<Zone> getZones(SceneObject sceneObject, Predicate<Zone> predicateZone) {
        return getZoneSceneObjects(sceneObject).stream()
                .map(SceneObjectWizard::getZone)
                .filter(predicateZone)
                .collect(Collectors.toList());
    }

    /**
     * Matches zones with a different id whose zone type has an equal zone class, so the given zone
     * never matches itself.
     */
    public static Predicate<Zone> predicateZoneClass(Zone zone) {
        return otherZone -> otherZone.getId() != zone.getId()
                && Objects.equals(otherZone.getZoneType().getZoneClass(), zone.getZoneType().getZoneClass());
    }

    /**
     * Returns the first zone object whose Zone passes the predicate, or null when none does.
     */
    public static SceneObject getZoneSceneObject(SceneObject sceneObject, Predicate<Zone> predicateZone) {
        return getZoneSceneObjects(sceneObject).stream()
                .filter(zoneObject -> predicateZone.test(SceneObjectWizard.getZone(zoneObject)))
                .findFirst().orElse(null);
    }

    /**
     * The collector is set to gather ZONE objects and starts at the resolved zone category, not at
     * the given object.
     */
    public static Collection<SceneObject> getZoneSceneObjects(SceneObject sceneObject) {
        IfcaSceneObjectCollector ifcaSceneObjectCollector =
                new IfcaSceneObjectCollector(IfcaSceneObject.ZONE);
        ifcaSceneObjectCollector.collect(getZoneSceneCategory(sceneObject));
        return ifcaSceneObjectCollector.getZoneSceneObjects();
    }

    /**
     * A scene-graph node that is not already a category branch is swapped for its ZONES category
     * node, or kept when it has none. J2DCategoryBranch nodes and all other types are returned
     * unchanged, so the search starts at them.
     */
    public static SceneObject getZoneSceneCategory(SceneObject sceneObject) {
        if (sceneObject instanceof OdaIfcaSceneRootObject)
            return OdaSceneCategoryFactory
                    .getOdaSceneCategory((OdaIfcaSceneRootObject<?>) sceneObject, NetCategory.ZONES, true);
        if (sceneObject instanceof SceneGraphNode && !(sceneObject instanceof J2DCategoryBranch))
            return SceneViewUtil.getSceneCategoryNode((SceneGraphNode) sceneObject, NetCategory.ZONES)
                    .map(SceneObject.class::cast)
                    .orElse(sceneObject);
        return sceneObject;
    }

}
