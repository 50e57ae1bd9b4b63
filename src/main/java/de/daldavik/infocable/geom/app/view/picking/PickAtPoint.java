/*
 * Picks scene objects at a world coordinate. pickSceneObjects chooses the pick root, which is the
 * given root or the scene root, and passes it to a picker chosen by panel type. ODA panels use
 * OdaPickAtPoint, which ignores the root; J2DView panels use PickAtPoint2D with GEOMETRY as the
 * default mode; other panels get an empty list. The picks are then filtered by the caller's
 * predicate, plus a distance check in precision mode, and sorted by a comparator chosen from the
 * scene type.
 */
package de.daldavik.infocable.geom.app.view.picking;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.picking.PickedSceneObject;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.j2d.view.picking.J2DPickMode;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.picking.OdaPickMode;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.cafm.geom.scene.view.picking.PickMode;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

/**
 * Statische Methoden um nach GeometryPath Objekt(en) innerhalb eines SceneObjektbaum
 * oder Teilbaum zu suchen.
 */
public class PickAtPoint {

	/**
	 * Only the static methods are used; no instance is ever created.
	 */
	private PickAtPoint() {
	}

	/**
	 * Methode zum picken von {@link SceneObject} über die Geometrie im Modell mit
	 * einem Koordinatenpunkt als {@link Point3d} sowie einem Predicate zur Abfrage
	 * der {@link SceneObject}.
	 * 
	 * @param worldCoordinate Koordinatenpunkt als {@link Point3d}.
	 * @param optionalPickSceneRoot vom zu filternen SceneObjTree
	 * @param predicateSceneObject Filter für zu akzeptierende {@link SceneObject}
	 * @return Liste von gefunden {@link PickedSceneObject} berechnet aus dem
	 *         Pick.
	 */
	public static List<PickedSceneObject> pickSceneObjects(JSceneViewPanel<?, ?> jSceneViewPanel, PickMode pickMode, Point3d worldCoordinate,
			Optional<SceneObject> optionalPickSceneRoot, Predicate<SceneObject> predicateSceneObject) {

		// The root is used only by the 2D picker; the ODA branch picks without it.
		var pickRootNode = optionalPickSceneRoot.orElseGet(() -> jSceneViewPanel.getSceneModel().getSceneRoot());
		var pickedSceneObjects = pickAtPoint(jSceneViewPanel, pickMode, pickRootNode, worldCoordinate);
		return getDistanceSortedNodes(jSceneViewPanel, pickedSceneObjects, predicateSceneObject, worldCoordinate);
	}

	private static List<PickedSceneObject> pickAtPoint(JSceneViewPanel<?, ?> jSceneViewPanel, PickMode pickMode, SceneObject pickRoot, Point3d worldCoordinate) {
		// The ODA branch casts pickMode to OdaPickMode, so callers must pass an ODA mode or null
		// for ODA panels.
		if (jSceneViewPanel instanceof JOdaSceneViewPanel)
			return OdaPickAtPoint.pickAtPoint((JOdaSceneViewPanel) jSceneViewPanel, (OdaPickMode) pickMode, worldCoordinate);

		if (jSceneViewPanel instanceof J2DView)
			return PickAtPoint2D.pickAtPoint2D((J2DView) jSceneViewPanel, pickRoot, worldCoordinate, Optional.ofNullable(pickMode).orElse(J2DPickMode.GEOMETRY));

		// Any other panel type yields the shared EMPTY_LIST.
		return PickedSceneObject.EMPTY_LIST;
	}

	//@formatter:off
	private static List<PickedSceneObject> getDistanceSortedNodes(	JSceneViewPanel<?, ?> jSceneViewPanel, 
																	List<PickedSceneObject> pickedSceneObjects,
																	Predicate<SceneObject> predicateSceneObject, 
																	Point3d worldCoordinate) {
		// Filtering runs before sorting, so the comparator only sees accepted picks; the result is
		// a new list.
		var predicate = predicatePickedSceneObject(jSceneViewPanel, predicateSceneObject, worldCoordinate);
		var comparator = createComparator(jSceneViewPanel);
		
		return pickedSceneObjects.stream().
				filter(predicate).
				sorted(comparator).
				collect(Collectors.toList());
	}
	//@formatter:on

	private static Predicate<PickedSceneObject> predicatePickedSceneObject(JSceneViewPanel<?, ?> jSceneViewPanel, Predicate<SceneObject> predicateSceneObject, Point3d worldCoordinate) {
		Predicate<PickedSceneObject> predicate = pickedSceneObject -> predicateSceneObject.test(pickedSceneObject.getSceneObject());

		// In precision mode the tolerance test runs first and short-circuits, so the caller's
		// predicate is only tested on picks within range.
		if (SceneViewConstants.isPrecision(jSceneViewPanel))
			predicate = predicatePickTolerance(jSceneViewPanel, worldCoordinate).and(predicate);

		return predicate;
	}

	private static Predicate<PickedSceneObject> predicatePickTolerance(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d worldCoordinate) {
		// Half the world tolerance is the accepted radius: a tolerance of 0.4 accepts intersection
		// points up to 0.2 away. Picks without an intersection point are rejected.
		var worldPickTolerance = SceneViewConstants.getWorldPickTolerance(jSceneViewPanel) / 2.0;

		return pickedSceneObject -> Objects.nonNull(pickedSceneObject.getGeometryIntersectionPoint3d())
				&& pickedSceneObject.getGeometryIntersectionPoint3d().distance(worldCoordinate) <= worldPickTolerance;
	}

	/**
	 * Net scenes sort by PickedNetOrderComparator, Rack and Schacht by PickedFrontOrderComparator,
	 * and all other types by PickedSceneObjectComparator.
	 */
	private static Comparator<PickedSceneObject> createComparator(JSceneViewPanel<?, ?> jSceneViewPanel) {

		//@formatter:off
		if (jSceneViewPanel.getSceneType() == SceneType.Net) 
			return new PickedNetOrderComparator();
				
		if (Stream.of(SceneType.Rack, SceneType.Schacht).
				anyMatch(sceneType -> sceneType == jSceneViewPanel.getSceneType())) 
			return new PickedFrontOrderComparator();
		//@formatter:on

		return new PickedSceneObjectComparator();
	}
}
