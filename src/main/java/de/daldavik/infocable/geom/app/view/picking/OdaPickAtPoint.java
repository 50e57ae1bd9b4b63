/*
 * Turns a world-space pick point in a scene view into a list of picked objects, each paired with a
 * point on it near the pick. pickOdaSceneObjects converts the point to view pixels and asks the
 * panel's picking service for hits. pickAtPoint then maps each hit through a chain that branches
 * first on the scene type (Net, or Rack and Schacht) and then on the object's class, choosing a
 * fixed snap point or an orthogonal projection. Hits that no branch handles become null and are
 * filtered out. In precise Net picking, hits whose intersection height lies too far from the pick
 * point are filtered out as well.
 */
package de.daldavik.infocable.geom.app.view.picking;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.app.view.picking.PickedSceneObject;
import de.daldavik.cafm.geom.oda.model.object.core.OdaLine;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.model.object.primitive.OdaReferenceSymbol;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.picking.OdaPickMode;
import de.daldavik.cafm.geom.oda.view.picking.OdaPickType;
import de.daldavik.cafm.geom.oda.view.picking.OdaPicking;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.geom.oda.model.object.core.front.OdaFrontSymbol;
import de.daldavik.infocable.geom.oda.model.object.tkn.OdaTkn;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.oda.core.db.math.OdaOrthogonalProjection;
import de.daldavik.oda.core.db.util.OdaConverter;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

public class OdaPickAtPoint {

    private OdaPickAtPoint() {
    }

    public static  List<PickedSceneObject> pickAtPoint(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, OdaPickMode odaPickMode, Point3d worldPoint3d) {
        List<SceneObject> sceneObjects = pickOdaSceneObjects(jOdaSceneViewPanel, odaPickMode, worldPoint3d);
        // Hit detection runs before the memory transaction opens, and the mapping, which may open
        // database objects for read, runs inside it. collect is the terminal step, so the lazy
        // stream is fully evaluated before try-with-resources closes the transaction.
        try(OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            Predicate<PickedSceneObject> predicate = predicatePickedSceneObject(jOdaSceneViewPanel, worldPoint3d);
            return sceneObjects.stream()
                    .map(sceneObject -> getPickedSceneObject(jOdaSceneViewPanel, sceneObject, worldPoint3d))
                    .filter(predicate)
                    .collect(Collectors.toList());
        }
    }

    private static Predicate<PickedSceneObject> predicatePickedSceneObject(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, Point3d worldPoint3d) {
        Predicate<PickedSceneObject> predicate = Objects::nonNull;
        // Nulls are always rejected. The height check is added only in a Net scene whose tentativ
        // is in precision mode. An object passes if it has no intersection point or its Z is
        // within the world pick tolerance of the pick Z. For example, with pick Z 10 and tolerance
        // 0.5, 10.3 passes and 10.6 fails.
        if((jOdaSceneViewPanel.getSceneType() == SceneType.Net) && jOdaSceneViewPanel.getTentativ().isPrecision()) {
            double worldPickTolerance = SceneViewConstants.getWorldPickTolerance(jOdaSceneViewPanel);
            predicate = predicate.and(pickedSceneObject -> {
                Point3d geometryIntersectionPoint3d = pickedSceneObject.getGeometryIntersectionPoint3d();
                return Objects.isNull(geometryIntersectionPoint3d) || (Math.abs(geometryIntersectionPoint3d.getZ() - worldPoint3d.getZ()) <= worldPickTolerance);
            });
        }
        return predicate;
    }

    public static List<SceneObject> pickOdaSceneObjects(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, OdaPickMode odaPickMode, Point3d worldPoint3d) {
        OdaPicking odaPicking = jOdaSceneViewPanel.getOdaPicking();
        Point2D viewPoint2D = jOdaSceneViewPanel.cnvWorldToView(worldPoint3d);
        // The pick radius is half the configured pixel tolerance, using integer division, so 5 px
        // gives 2 px.
        int tolerancePx = SceneViewConstants.getPixelPickTolerance(jOdaSceneViewPanel) / 2;
        // View coordinates are rounded to the nearest pixel with Math.rint, which rounds ties to
        // even, before the integer pick call.
        int mouseX = (int) Math.rint(viewPoint2D.getX());
        int mouseY = (int) Math.rint(viewPoint2D.getY());
        // The same rounded pixel is used for hit testing and for resolving the returned handles
        // into scene objects.
        List<OdDbHandle> odDbHandles = odaPicking.pickAtPointWithTolerancePx(getOdaPickMode(odaPickMode), mouseX, mouseY, tolerancePx);
        return odaPicking.getOdaSceneSymbols(jOdaSceneViewPanel, odDbHandles, mouseX, mouseY);
    }

    private static OdaPickMode getOdaPickMode(OdaPickMode odaPickMode) {
        // A null mode falls back to a mode whose single method returns GEOMETRY. The inner lambda
        // implements that method.
        return Optional.ofNullable(odaPickMode).orElseGet(() -> () -> OdaPickType.GEOMETRY);
    }

    /**
     * Only Net, Rack and Schacht scenes produce results. Any other scene type gives null, which
     * pickAtPoint filters out.
     */
    private static PickedSceneObject getPickedSceneObject(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, SceneObject sceneObject, Point3d worldPoint3d) {
        if(jOdaSceneViewPanel.getSceneType() == SceneType.Net) {
            return getPickedNetSceneObject(jOdaSceneViewPanel, sceneObject, worldPoint3d);
        } else if(Stream.of(SceneType.Rack, SceneType.Schacht).anyMatch(sceneType -> sceneType == jOdaSceneViewPanel.getSceneType())) {
            return getPickedFrontSceneObject(jOdaSceneViewPanel, sceneObject, worldPoint3d);
        }
        return null;
    }

    private static PickedSceneObject getPickedNetSceneObject(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, SceneObject sceneObject, Point3d worldPoint3d) {
        // The types are tested in this order and the first match wins, so an object that matches
        // more than one type takes the earliest branch. Objects that match none give null.
        if(sceneObject instanceof OdaTkn) {
            return getOdaTknPickedSceneObject((OdaTkn) sceneObject);
        } else if(sceneObject instanceof OdaLine) {
            return getOdaLinePickedSceneObject(jOdaSceneViewPanel, (OdaLine<?>) sceneObject, worldPoint3d);
        } else if(sceneObject instanceof OdaSceneSymbol) {
            return getOdaSceneSymbolPickedSceneObject(jOdaSceneViewPanel, (OdaSceneSymbol<?>) sceneObject, worldPoint3d);
        } else if(sceneObject instanceof OdaReferenceSymbol) {
            return getOdaReferenceSymbolPickedSceneObject(jOdaSceneViewPanel, (OdaReferenceSymbol) sceneObject, worldPoint3d);
        }
        return null;
    }

    private static PickedSceneObject getOdaTknPickedSceneObject(OdaTkn odaTkn) {
        // The node's translation fills both point arguments, so a pick anywhere on it snaps to
        // that single location.
        Point3d closetPoint3d = odaTkn.getTranslation();
        return new PickedSceneObject(odaTkn, closetPoint3d, closetPoint3d);
    }

    private static PickedSceneObject getOdaLinePickedSceneObject(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, OdaLine<?> odaLine, Point3d worldPoint3d) {
        // A new projection helper is built for each line, and this also reads the panel's locality
        // again. When the line yields no projections, createOrthogonalProjection returns the pick
        // point, so the closest point then equals the pick point.
        OdaLineOrthogonalProjection odaLineOrthogonalProjection = new OdaLineOrthogonalProjection(jOdaSceneViewPanel);
        return Optional.ofNullable(odaLineOrthogonalProjection.createOrthogonalProjection(odaLine, worldPoint3d))
                .map(closetPoint3d -> new PickedSceneObject(odaLine, worldPoint3d, closetPoint3d))
                .orElse(null);
    }

    private static PickedSceneObject getPickedFrontSceneObject(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, SceneObject sceneObject, Point3d worldPoint3d) {
        // Front scenes handle only scene symbols. Any other object gives null here.
        if(sceneObject instanceof OdaSceneSymbol) {
            return getOdaSceneSymbolPickedSceneObject(jOdaSceneViewPanel, (OdaSceneSymbol<?>) sceneObject, worldPoint3d);
        }
        return null;
    }

    private static PickedSceneObject getOdaSceneSymbolPickedSceneObject(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, OdaSceneSymbol<?> odaSceneSymbol, Point3d worldPoint3d) {
        Point3d closetPoint3d = getClosestPointToOdaSceneSymbol(jOdaSceneViewPanel, odaSceneSymbol, worldPoint3d);
        return new PickedSceneObject(odaSceneSymbol, worldPoint3d, closetPoint3d);
    }

    /**
     * Net scenes take the first branch, Rack and Schacht scenes the second; other scene types
     * return the pick point unchanged.
     */
    private static Point3d getClosestPointToOdaSceneSymbol(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, OdaSceneSymbol<?> odaSceneSymbol, Point3d worldPoint3d) {
        if(jOdaSceneViewPanel.getSceneType() == SceneType.Net) {
            return getClosestPointToOdaNetSymbol(jOdaSceneViewPanel, odaSceneSymbol, worldPoint3d);
        } else if(Stream.of(SceneType.Rack, SceneType.Schacht).anyMatch(sceneType -> sceneType == jOdaSceneViewPanel.getSceneType())) {
            return getClosestPointToOdaRackSymbol(jOdaSceneViewPanel, odaSceneSymbol, worldPoint3d);
        }
        return worldPoint3d;
    }

    private static Point3d getClosestPointToOdaNetSymbol(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, OdaSceneSymbol<?> odaSceneSymbol, Point3d worldPoint3d) {
        // Symbols whose instance is a Tkn snap to the symbol's position, converted from ODA to
        // vecmath. All other symbols are projected onto their block geometry.
        if(odaSceneSymbol.getInstance() instanceof Tkn) {
            return OdaConverter.cnvTo(odaSceneSymbol.position());
        } else {
            return orthogonalProjection(jOdaSceneViewPanel, odaSceneSymbol, worldPoint3d);
        }
    }

    private static Point3d getClosestPointToOdaRackSymbol(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, OdaSceneSymbol<?> odaSceneSymbol, Point3d worldPoint3d) {
        if(odaSceneSymbol.getInstance() instanceof SlotInstance) {
            // Slot instances snap to the centre of their front symbol. The cast requires that any
            // symbol carrying a SlotInstance is an OdaFrontSymbol, and throws ClassCastException
            // otherwise.
            return OdaConverter.cnvTo(((OdaFrontSymbol) odaSceneSymbol).center());
        } else {
            return orthogonalProjection(jOdaSceneViewPanel, odaSceneSymbol, worldPoint3d);
        }
    }

    private static Point3d orthogonalProjection(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, OdaSceneSymbol<?> odaSceneSymbol, Point3d worldPoint3d) {
        // A symbol without a block reference passes null on to the projection.
        OdDbBlockReference odDbBlockReference = odaSceneSymbol.getOdDbBlockReference(OpenMode.kForRead).orElse(null);
        OdaOrthogonalProjection odaOrthogonalProjection = createOdaOrthogonalProjection(jOdaSceneViewPanel);
        return odaOrthogonalProjection.orthogonalProjection(odDbBlockReference, worldPoint3d, Optional.empty());
    }

    private static OdaOrthogonalProjection createOdaOrthogonalProjection(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
        // Rack and Schacht scenes get the rack variant, which has its own
        // explodeOdDbBlockReference that searches inside the referenced block. Other scenes get
        // the base projection. Both receive the panel's world-to-view conversion and its pixel and
        // world tolerances.
        if(Stream.of(SceneType.Rack, SceneType.Schacht).anyMatch(sceneType -> sceneType == jOdaSceneViewPanel.getSceneType())) {
            return new OdaRackOrthogonalProjection((worldPoint3d)-> jOdaSceneViewPanel.cnvWorldToView(worldPoint3d),
                    SceneViewConstants.getPixelPickTolerance(jOdaSceneViewPanel), SceneViewConstants.getWorldPickTolerance(jOdaSceneViewPanel));
        } else {
            return new OdaOrthogonalProjection((worldPoint3d) -> jOdaSceneViewPanel.cnvWorldToView(worldPoint3d),
                    SceneViewConstants.getPixelPickTolerance(jOdaSceneViewPanel), SceneViewConstants.getWorldPickTolerance(jOdaSceneViewPanel));
        }
    }

    private static PickedSceneObject getOdaReferenceSymbolPickedSceneObject(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, OdaReferenceSymbol odaReferenceSymbol, Point3d worldPoint3d) {
        // Reference symbols use a separate projection type, built from the panel on each call.
        OdaReferenceOrthogonalProjection referenceOrthogonalProjection = createOdaReferenceOrthogonalProjection(jOdaSceneViewPanel);
        Point3d closetPoint3d = referenceOrthogonalProjection.orthogonalProjection(odaReferenceSymbol, worldPoint3d);
        return new PickedSceneObject(odaReferenceSymbol, worldPoint3d, closetPoint3d);
    }

    private static OdaReferenceOrthogonalProjection createOdaReferenceOrthogonalProjection(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
        return new OdaReferenceOrthogonalProjection(jOdaSceneViewPanel);
    }
}
