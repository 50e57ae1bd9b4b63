/*
 * Computes rotation angles, 2D bounding rectangles and a position-based sort order for scene
 * objects that come from either the ODA or the J2D scene model. Each method checks the runtime
 * type of the given object and returns a neutral value (0.0, null or a compare result of 0) when
 * the type is not handled. ODA bounds come from extents read inside an ODA memory transaction and
 * are made relative to the node position. J2D symbol bounds come from the symbol itself or, when
 * present, from its attached DXF document. The class holds no state and only has static entry
 * points besides one private instance method.
 */
package de.daldavik.infocable.geom.util;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint3d;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.oda.model.object.core.OdaNode;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.properties.Rotatable;
import de.daldavik.cafm.geom.scene.properties.Translatable;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfcaSymbol;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.j2d.J2DDXFDocument;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.Objects;

import javax.vecmath.Point3d;

public class SceneGeometryWizard {

    private SceneGeometryWizard() {
    }

    /**
     * Objects that are not Rotatable count as unrotated, so callers get 0.0 instead of a cast
     * failure.
     */
    public static double getAngle(SceneObject sceneObject) {
        if (sceneObject instanceof Rotatable) {
            return ((Rotatable) sceneObject).getAngle();
        }
        return 0.0;
    }

    public static Rectangle2D getBounds2DPort(SceneObject sceneObject) {
        // ODA nodes take the same path as getBounds2D, giving extents relative to the node
        // position.
        if (sceneObject instanceof OdaNode) {
            return getOdaSceneSymbolBounds((OdaNode<?>) sceneObject);
        }
        if (sceneObject instanceof J2DIfcaSymbol) {
            // The symbol is also cast to J2DPortInstance to reach its scene-graph parent. Its
            // bounds are then shifted by the parent's translation only, with width and height
            // kept; e.g. bounds at (120, 80) under a parent translated by (100, 50) become (20,
            // 30).
            J2DIfcaSymbol<?> ownerSymbol = (J2DIfcaSymbol<?>) sceneObject;
            AffineTransform parentTransform = getAffineTransform(((J2DPortInstance) sceneObject).getSceneGraphParent());
            Rectangle2D bounds = new Rectangle2D.Double();
            bounds.setRect(ownerSymbol.getBounds2D(false).getX() - parentTransform.getTranslateX(),
                    ownerSymbol.getBounds2D(false).getY() - parentTransform.getTranslateY(),
                    ownerSymbol.getBounds2D(false).getWidth(),
                    ownerSymbol.getBounds2D(false).getHeight());
            return bounds;
        }
        // Any other scene object yields null, so callers must handle a missing rectangle.
        return null;
    }

    /**
     * Symbol in ein anderes Koordinatensystem transportieren
     */
    @Deprecated
    private Rectangle2D getJ2DIfcaSymbolBounds(SceneObject sceneObject) {
        // Same shift as in getBounds2DPort: only the parent's translation is subtracted from the
        // symbol's own bounds, while rotation or scale in the parent transform has no effect.
        J2DIfcaSymbol<?> ownerSymbol = (J2DIfcaSymbol<?>) sceneObject;
        AffineTransform parentTransform = getAffineTransform(((J2DPortInstance) sceneObject).getSceneGraphParent());
        Rectangle2D bounds = new Rectangle2D.Double();
        bounds.setRect(ownerSymbol.getBounds2D(false).getX() - parentTransform.getTranslateX(),
                ownerSymbol.getBounds2D(false).getY() - parentTransform.getTranslateY(),
                ownerSymbol.getBounds2D(false).getWidth(),
                ownerSymbol.getBounds2D(false).getHeight());
        return bounds;
    }

    @Deprecated
    private static AffineTransform getAffineTransform(SceneObject sceneObject) {
        // Only J2DNode instances provide an AffineTransform here; any other object, including
        // null, gives null.
        if (sceneObject instanceof J2DNode) {
            return ((J2DNode) sceneObject).getAffineTransform();
        }
        return null;
    }

    public static Rectangle2D getBounds2D(SceneObject sceneObject) {
        if (sceneObject instanceof OdaNode) {
            return getOdaSceneSymbolBounds((OdaNode<?>) sceneObject);
        }
        if (sceneObject instanceof J2DIfcaSymbol) {
            // The argument's static type is J2DIfcaSymbol and this method is static, so the call
            // resolves to the static getJ2DIfcaSymbolBounds(J2DIfcaSymbol). A symbol with a DXF
            // document therefore reports the document's bounds.
            return getJ2DIfcaSymbolBounds((J2DIfcaSymbol<?>) sceneObject);
        }
        return null;
    }

    /**
     * Abbau der Verschiebebeträge bei Oda-Objekten...
     */
    public static Rectangle2D getOdaSceneSymbolBounds(OdaNode<?> odaSceneSymbol) {
        // The ODA memory transaction wraps the extents query, and try-with-resources closes it on
        // every path, including the early return.
        try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
            OdGeExtents3d odGeExtents3d = OdaCollectorUtil.getOdaSceneSymbolExtents3d(odaSceneSymbol);
            OdGePoint3d position = odaSceneSymbol.position();
            if (Objects.nonNull(odGeExtents3d)) {
                Rectangle2D rectangle2D = new Rectangle2D.Double();
                OdGePoint3d minOdGePoint3d = odGeExtents3d.minPoint();
                OdGePoint3d maxOdGePoint3d = odGeExtents3d.maxPoint();
                // Extents are made relative to the node position and Z is dropped; e.g. min (10,
                // 20), max (30, 50) and position (10, 20) give a rectangle at (0, 0) of size 20 by
                // 30.
                rectangle2D.setFrameFromDiagonal(minOdGePoint3d.getX() - position.getX(),
                        minOdGePoint3d.getY() - position.getY(),
                        maxOdGePoint3d.getX() - position.getX(),
                        maxOdGePoint3d.getY() - position.getY());
                return rectangle2D;
            }

        } catch (Exception ex) {
            // Any exception, including one from closing the transaction, is logged and becomes a
            // null result, the same as null extents.
            OdErrorLogger.logThrowable(ex);
        }
        return null;
    }

    /**
     * Liefert die Bounds eines Symbols, bei vorhandenem DXF-Dokument dessen Bounds.
     */
    @Deprecated
    public static Rectangle2D getJ2DIfcaSymbolBounds(J2DIfcaSymbol<?> j2DIfcaSymbol) {
        // The symbol's own bounds are the fallback; an attached DXF document's bounds replace them
        // entirely.
        Rectangle2D bounds2D = j2DIfcaSymbol.getBounds2D(false);
        if (Objects.nonNull(j2DIfcaSymbol.getJ2DDXFDocument())) {
            J2DDXFDocument dxfDocument = j2DIfcaSymbol.getJ2DDXFDocument();
            bounds2D = dxfDocument.getBounds2D(false);
        }
        return bounds2D;
    }

    public static Comparator<SceneObject> getSceneObjectByBoundsComparator(boolean xFirst,
            int xSign, int ySign) {
        return (SceneObject object1, SceneObject object2) -> {
            int rc = 0;
            // --> ermitteln der Positionen
            Point3d p1 = null;
            Point3d p2 = null;
            // Only Translatable objects supply a position; if either side lacks one, rc stays 0
            // and the pair compares as equal.
            if (object1 instanceof Translatable) {
                p1 = ((Translatable) object1).getTranslation();
            }
            if (object2 instanceof Translatable) {
                p2 = ((Translatable) object2).getTranslation();
            }

            if (Objects.nonNull(p1) && Objects.nonNull(p2)) {
                // xFirst picks the primary axis, and the other axis only breaks ties. xSign and
                // ySign multiply each result, so -1 sorts that axis in descending order.
                if (xFirst) {
                    // Coordinates are compared in rounded tenths, so close values tie; e.g. x 1.04
                    // and 1.01 both round to 10, and the y order then decides.
                    rc = Long.compare(Math.round(p1.getX() * 10), Math.round(p2.getX() * 10)) * xSign;
                    if (rc == 0) {
                        rc = Long.compare(Math.round(p1.getY() * 10), Math.round(p2.getY() * 10)) * ySign;
                    }

                } else {
                    rc = Long.compare(Math.round(p1.getY() * 10), Math.round(p2.getY() * 10)) * ySign;
                    if (rc == 0) {
                        rc = Long.compare(Math.round(p1.getX() * 10), Math.round(p2.getX() * 10)) * xSign;
                    }
                }
            }
            return rc;
        };
    }
}
