/*
 * Finds a snap point on a picked scene object by cutting its drawing geometry into equal parts and
 * choosing among the division points against the pick point. divideGeometry is the single entry
 * point: it takes a write lock and a memory transaction, dispatches on the kind of scene object,
 * and falls back to the pick point when no branch matches or anything is thrown. Each branch opens
 * the object's database entity by handle and collects candidate points per entity kind. It maps
 * them into world space with path or block transforms and hands the list with the pick point to
 * Point3dDistanceComparator.closestPoint. Nested helpers return one point each, and those points
 * become the candidates at the outer level.
 */
package de.daldavik.infocable.geom.app.view.controller.snappoints;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdRxObject;
import com.opendesign.core.OdRxObjectPtrArray;
import com.opendesign.td.OdDbArc;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbCircle;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEllipse;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbFace;
import com.opendesign.td.OdDbHatch;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbMText;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OdDbPoint;
import com.opendesign.td.OdDbPolyline;
import com.opendesign.td.OdDbText;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.app.view.picking.PickedSceneObject;
import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.primitive.OdaReferenceSymbol;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.core.util.debug.DebugUtil;
import de.daldavik.infocable.geom.app.view.picking.Point3dDistanceComparator;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaLineSymbol;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaNetInstance;
import de.daldavik.infocable.geom.oda.model.object.tkn.OdaTkn;
import de.daldavik.oda.core.db.util.OdaConverter;
import de.daldavik.oda.core.db.util.OdaGeomUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.core.exception.OdaException;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

/**
 * Has only a private constructor and no instance state; divideGeometry creates a throwaway
 * instance per call because the helpers are instance methods, so those instances share nothing.
 */
public class OdaKeySnapPointUtil implements OdaKeySnap{


    private static final Logger LOG =
            Logger.getLogger(OdaKeySnapPointUtil.class.getName());
    
    private OdaKeySnapPointUtil() {
    }
    
    /**
     * divide is the number of equal parts that a segment, circle or arc is cut into; for a circle
     * with divide 4 the candidates sit at 0, 90, 180 and 270 degrees. OdaTkn ignores both divide
     * and the pick point and yields its own position. Scene object kinds other than the four
     * handled ones return geometryIntersectionPoint3d unchanged. Any Throwable is logged instead
     * of rethrown, and the pick point is returned in that case as well.
     */
    public static Point3d divideGeometry(final OdDbDatabase odDbDatabase, final PickedSceneObject pickedSceneObject, final Point3d geometryIntersectionPoint3d, final int divide) {
        SceneObject sceneObject = pickedSceneObject.getSceneObject();
        // Resources close in reverse order, the memory transaction first and then the lock. The
        // lock comes from writeLock below, so a lock the caller already holds is not released
        // here.
        try (AutoCloseable writeLock = OdaKeySnapPointUtil.writeLock(odDbDatabase);AutoCloseable autoCloseableMemoryTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
            if (sceneObject instanceof OdaTkn) {
                return OdaConverter.cnvTo(((OdaTkn) sceneObject).position());
            } else if (sceneObject instanceof OdaNetInstance) {
                return new OdaKeySnapPointUtil().keySnapOdaInstance(odDbDatabase, (OdaNetInstance) sceneObject, geometryIntersectionPoint3d,divide);
            } else if (sceneObject instanceof AbstractOdaLineSymbol) {
                return new OdaKeySnapPointUtil().keySnapOdaLineSymbol(odDbDatabase, (AbstractOdaLineSymbol<?>) sceneObject, geometryIntersectionPoint3d,divide);
            } else if (sceneObject instanceof OdaReferenceSymbol) {
                return new OdaKeySnapPointUtil().keySnapOdaReferenceSymbol(odDbDatabase, (OdaReferenceSymbol) sceneObject, geometryIntersectionPoint3d,divide);
            }
            
        } catch (Throwable ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return geometryIntersectionPoint3d;
    }

    /**
     * Returns a no-op AutoCloseable when the database is already write-locked, so closing it in
     * divideGeometry leaves the outer lock in place; otherwise returns the lock obtained from
     * OdaLock.writeLock, which the try block then closes.
     */
    private static AutoCloseable writeLock(final OdDbDatabase odDbDatabase)throws OdaException{
        if(OdaLock.isWriteLocked(odDbDatabase)){
            return ()->{
            //Do nothing;
            };
        }else {
            return OdaLock.writeLock(odDbDatabase);
        }
    }

    /**
     * Block references, hatches, text and mtext are not divided, and for them the pick point comes
     * back unchanged. All other kinds are mapped with the transformations of the symbol's path
     * node. Any kind not matched by the explicit branches is exploded into pieces.
     */
    private Point3d keySnapOdaReferenceSymbol(final OdDbDatabase odDbDatabase, final OdaReferenceSymbol odaReferenceSymbol, final Point3d geometryIntersectionPoint3d,final int divide) {
        OdDbObject odDbObject = odDbDatabase.getOdDbObjectId(odaReferenceSymbol.getOdDbHandle()).safeOpenObject(OpenMode.kForRead);
        if (Stream.of(OdDbBlockReference.desc(), OdDbHatch.desc(), OdDbText.desc(), OdDbMText.desc()).noneMatch(odDbObject::isKindOf)) {
            // transformOdGePoint3dBy applies this array to each point in order, first matrix
            // first.
            final OdGeMatrix3d[] transformations = odaReferenceSymbol.getOdGiPathNodeWrapper().getTransformations(odDbDatabase);
            if (odDbObject.isKindOf(OdDbLine.desc())) {
                return this.devideOdDbLine(OdDbLine.cast(odDbObject), transformations, geometryIntersectionPoint3d,divide);
            } else if (odDbObject.isKindOf(OdDbPolyline.desc())) {   
                return this.devideOdDbPolyineForReference(OdDbPolyline.cast(odDbObject), transformations, geometryIntersectionPoint3d,divide);
            } else if (odDbObject.isKindOf(OdDbCircle.desc())) {
                return this.devideOdDbCircleForReference(OdDbCircle.cast(odDbObject), transformations, geometryIntersectionPoint3d,divide);
            } else if (odDbObject.isKindOf(OdDbArc.desc())) {
                return this.devideOdDbArcForReference(OdDbArc.cast(odDbObject), transformations, geometryIntersectionPoint3d,divide);
            } else if (odDbObject.isKindOf(OdDbFace.desc())) {
                return this.devideOdDbFaceForReference(OdDbFace.cast(odDbObject), transformations, geometryIntersectionPoint3d,divide);
            } else if (odDbObject.isKindOf(OdDbPoint.desc())) {
                // A point entity has nothing to divide, so its transformed position is the snap
                // point, whatever the pick point or divide.
                return this.devideOdDbPointForReference(OdDbPoint.cast(odDbObject), transformations);
            } else {
                return this.explodeOdaReferenceSymbol(odDbObject, transformations, geometryIntersectionPoint3d,divide);
            }    
        }
        return geometryIntersectionPoint3d;
    }

    /**
     * Each exploded line yields its own best division point, and the final choice is made among
     * those per-line points. If the explosion yields no lines, the list passed to closestPoint is
     * empty.
     */
    private Point3d explodeOdaReferenceSymbol(final OdDbObject odDbObject, final OdGeMatrix3d[] transformations, final Point3d geometryIntersectionPoint3d,final int divide) {
        
        final List< Point3d> point3ds = new ArrayList< >(2);
        final OdDbEntity odDbEntity = OdDbEntity.cast(odDbObject);
        final OdRxObjectPtrArray odRxObjectPtrArray = new OdRxObjectPtrArray();
        if (DebugUtil.isDebug()) {
            LOG.log(Level.INFO, "explodeGeometry {0}", odDbEntity.getClass().getName());
        }
        // explodeGeometry fills odRxObjectPtrArray with the entity's component pieces, which are
        // only read afterwards.
        odDbEntity.explodeGeometry(odRxObjectPtrArray);
        odRxObjectPtrArray.forEach(explodedEntity -> this.snapOnExplodedGeometry(explodedEntity, point3ds, geometryIntersectionPoint3d, transformations,divide));
        return Point3dDistanceComparator.closestPoint(point3ds, geometryIntersectionPoint3d);
    }

    /**
     * Pieces of any kind other than OdDbLine are skipped silently, so arcs or circles inside an
     * exploded entity contribute no candidate.
     */
    private void snapOnExplodedGeometry(final OdRxObject explodedEntity, final List< Point3d> point3dCollection, final Point3d geometryIntersectionPoint3d, final OdGeMatrix3d[] transformations,final int divide) {
        if (explodedEntity.isKindOf(OdDbLine.desc())) {
            final OdDbLine odDbLine = OdDbLine.cast(explodedEntity);
            final Point3d  point3d = this.devideOdDbExplodedLine(odDbLine, transformations, geometryIntersectionPoint3d,divide);
            addPoint(point3dCollection, point3d);
        }
    }


    /**
     * Both end points pass through the parent's transformations before division, so the division
     * points are computed from the transformed end points.
     */
    private Point3d devideOdDbExplodedLine(final OdDbLine odDbLine, final OdGeMatrix3d[] transformations, final Point3d geometryIntersectionPoint3d,final int divide) {
        final List< Point3d> point3ds = new ArrayList<>(2);
        OdGePoint3d startOdGePoint3d = new OdGePoint3d();
        OdGePoint3d endOdGePoint3d = new OdGePoint3d();
        odDbLine.getStartPoint(startOdGePoint3d);
        odDbLine.getEndPoint(endOdGePoint3d);
        startOdGePoint3d=this.transformOdGePoint3dBy(startOdGePoint3d, transformations);
        endOdGePoint3d=this.transformOdGePoint3dBy(endOdGePoint3d, transformations);
        this.devideOdDbLinePoint3d(startOdGePoint3d, endOdGePoint3d, point3ds,divide);
        return Point3dDistanceComparator.closestPoint(point3ds, geometryIntersectionPoint3d);
    }

    private Point3d devideOdDbCircleForReference(final OdDbCircle odDbCircle, final OdGeMatrix3d[] transformations, final Point3d geometryIntersectionPoint3d,final int divide) {
        final List< Point3d> point3ds = new ArrayList<>(2);
        OdGePoint3d pointOnCurve = new OdGePoint3d();
        // step is in degrees; with divide 6 it is 60, giving samples at 0, 60, 120, 180, 240 and
        // 300. The strict bound below 360 keeps a sample that would repeat 0. With divide 0 the
        // step is infinite, and only the sample at 0 is taken.
        double step = 360d / (double)divide;
        for (double degree = 0.0d; degree < 360.0d; degree += step) {
            // A circle's parameter is its angle in radians, hence the conversion. pointOnCurve
            // serves as the output buffer and is then reassigned to the transformed result.
            odDbCircle.getPointAtParam(Math.toRadians(degree), pointOnCurve);
            pointOnCurve = transformOdGePoint3dBy(pointOnCurve, transformations);
            addPoint(point3ds, OdaGeomUtil.cnvToPoint3d(pointOnCurve));
        }
        return Point3dDistanceComparator.closestPoint(point3ds, geometryIntersectionPoint3d);
    }
    
    /**
     * Samples the start angle plus i times the step, for i from 0 up to divide minus 1. The end
     * point itself is never a candidate. For example, an arc from 0 to 90 degrees with divide 3
     * gives the samples 0, 30 and 60. If the end angle is smaller than the start angle, the arc
     * crosses zero and a full turn is added to the span.
     */
    private Point3d devideOdDbArcForReference(final OdDbArc arc, final OdGeMatrix3d[] transformations, final Point3d geometryIntersectionPoint3d,final int divide) {
        final List< Point3d> point3ds = new ArrayList<>(2);
        final double startAngle = arc.startAngle();
        final double endAngle = arc.endAngle();
        final double angle = endAngle >= startAngle ? endAngle - startAngle : endAngle - startAngle + 2 * Math.PI;
        // Angles are in radians, as returned by startAngle and endAngle. For divide 0 or less the
        // loop below does not run and no candidate is collected.
        final double step = angle / divide;
        OdGePoint3d pointOnCurve = new OdGePoint3d();
        
        for (int i = 0; i < divide; i++) {
            arc.getPointAtParam(startAngle + step * i, pointOnCurve);
            final OdGePoint3d pointOnCurveTransformed = this.transformOdGePoint3dBy(pointOnCurve, transformations);
            addPoint(point3ds, OdaGeomUtil.cnvToPoint3d(pointOnCurveTransformed));
        }
        return Point3dDistanceComparator.closestPoint(point3ds, geometryIntersectionPoint3d);
    }

    /**
     * The last vertex is joined back to vertex 0 only when the polyline is closed. Bulges are
     * ignored, so every segment is divided as a straight chord.
     */
    private Point3d devideOdDbPolyineForReference(final OdDbPolyline odDbPolyline, final OdGeMatrix3d[] transformations, final Point3d geometryIntersectionPoint3d,final int divide) {
        final List< Point3d> point3ds = new ArrayList<>(2);
        // Segment i runs from vertex i to vertex i + 1. An open polyline with 3 vertices gives 2
        // segments and a closed one gives 3. A polyline with no vertices gives none. All segments
        // write into the shared list, so the final choice is made over the division points of the
        // whole polyline.
        for (int i = 0; i < odDbPolyline.numVerts(); i++) {
            // New output points are created per segment because getPointAt writes into the object
            // it is given.
            OdGePoint3d polyLinePoint1 = new OdGePoint3d();
            OdGePoint3d polyLinePoint2 = new OdGePoint3d();
            if (i == odDbPolyline.numVerts() - 1) {
                if (!odDbPolyline.isClosed()) {
                    continue;
                }
                odDbPolyline.getPointAt(i, polyLinePoint1);
                odDbPolyline.getPointAt(0, polyLinePoint2);
            } else {
                odDbPolyline.getPointAt(i, polyLinePoint1);
                odDbPolyline.getPointAt(i + 1, polyLinePoint2);
            }
            this.devideOdDbLinePoint3d(this.transformOdGePoint3dBy(polyLinePoint1, transformations),
                                       this.transformOdGePoint3dBy(polyLinePoint2, transformations), point3ds,divide);
        }
        return Point3dDistanceComparator.closestPoint(point3ds, geometryIntersectionPoint3d);
    }

    /**
     * A face has four vertex slots, and a triangle repeats one corner. Duplicates found by
     * List.contains, that is by OdGePoint3d.equals on the transformed points, are dropped, so only
     * distinct corners form edges.
     */
    private Point3d devideOdDbFaceForReference(final OdDbFace odDbFace, final OdGeMatrix3d[] transformations, final Point3d geometryIntersectionPoint3d,final int divide) {
        final List< Point3d> point3ds = new ArrayList<>(2);
        final List<OdGePoint3d> corners=new ArrayList<>(2);
        for( int i = 0; i <= 3; i++){
            OdGePoint3d odGePoint3d=new OdGePoint3d();
            odDbFace.getVertexAt(i, odGePoint3d);
            odGePoint3d=this.transformOdGePoint3dBy(odGePoint3d, transformations);
            if(!corners.contains(odGePoint3d)){
                corners.add(odGePoint3d);
            }
        }
        // Corners are joined in order and the last one back to the first, so 4 distinct corners
        // give edges 0-1, 1-2, 2-3 and 3-0. With a single distinct corner, the one edge runs from
        // that corner to itself.
        for( int i = 0; i < corners.size(); i++){
            if(i+1< corners.size()){
                this.devideOdDbLinePoint3d(corners.get(i), corners.get(i + 1), point3ds,divide);
            }else{
                this.devideOdDbLinePoint3d(corners.get(i), corners.get(0), point3ds,divide);
            }
       }
        return Point3dDistanceComparator.closestPoint(point3ds, geometryIntersectionPoint3d);
    }

    private Point3d devideOdDbPointForReference(final OdDbPoint odDbPoint, final OdGeMatrix3d[] transformations) {
        OdGePoint3d position=this.transformOdGePoint3dBy(odDbPoint.position(), transformations);
        return OdaGeomUtil.cnvToPoint3d(position);
    }

    /**
     * Only a line symbol stored as a block reference is divided. Any other entity kind returns the
     * pick point unchanged.
     */
    private Point3d keySnapOdaLineSymbol(final OdDbDatabase odDbDatabase, final AbstractOdaLineSymbol<?> odaLineSymbol, final Point3d geometryIntersectionPoint3d,final int divide) {
        Point3d snapPoint3d;
        OdDbObject odDbObject = odDbDatabase.getOdDbObjectId(odaLineSymbol.getOdDbHandle()).safeOpenObject(OpenMode.kForRead);
        if (odDbObject.isKindOf(OdDbBlockReference.desc())) {
            snapPoint3d = this.devideOdaLineSymbol(OdDbBlockReference.cast(odDbObject), geometryIntersectionPoint3d,divide);
        } else {
            snapPoint3d = geometryIntersectionPoint3d;
        }
        return snapPoint3d;
    }
    
    /**
     * Only block references are divided. The chosen point is then passed to addRefenceDistance,
     * which writes new coordinates into that same Point3d object via set.
     */
    private Point3d keySnapOdaInstance(final OdDbDatabase odDbDatabase, final OdaNetInstance odaFrontInstance, final Point3d geometryIntersectionPoint3d,final int divide) {
        Point3d snapPoint3d;
        OdDbObject odDbObject = odDbDatabase.getOdDbObjectId(odaFrontInstance.getOdDbHandle()).safeOpenObject(OpenMode.kForRead);
        if (odDbObject.isKindOf(OdDbBlockReference.desc())) {
            snapPoint3d = this.devideOdaInstanceReference(OdDbBlockReference.cast(odDbObject), geometryIntersectionPoint3d,divide);
            this.addRefenceDistance(OdDbBlockReference.cast(odDbObject), snapPoint3d);
        } else {
            snapPoint3d = geometryIntersectionPoint3d;
        }
        return snapPoint3d;
    }
    
    /**
     * Only the lines inside the block definition are used. They are transformed by the
     * reference's block transform, so the candidates lie in world space.
     */
    private Point3d devideOdaLineSymbol(final OdDbBlockReference reference, final Point3d geometryIntersectionPoint3d,final int divide) {
        final List< Point3d> point3ds = new ArrayList<>(2);        
        // Each line of the definition contributes its own best division point, computed with the
        // block transform as the only matrix. The final choice is made among those per-line
        // points, and a definition without lines leaves the candidate list empty.
        OdDbBlockTableRecord odDbBlockTableRecord = (OdDbBlockTableRecord) reference.blockTableRecord().safeOpenObject(OpenMode.kForRead);
        OdDbObjectIterator odDbObjectIterator = odDbBlockTableRecord.newIterator();
        odDbObjectIterator.start();
        while (!odDbObjectIterator.done()) {
            if (odDbObjectIterator.entity(OpenMode.kForRead).isKindOf(OdDbLine.desc())) {
                OdDbLine currentline = OdDbLine.cast(odDbObjectIterator.entity(OpenMode.kForRead));
                Point3d p=this.devideOdDbLine(currentline, new OdGeMatrix3d[]{reference.blockTransform()},geometryIntersectionPoint3d,divide);
                addPoint(point3ds, p);
            }
            odDbObjectIterator.step();
        }
        return Point3dDistanceComparator.closestPoint(point3ds, geometryIntersectionPoint3d);
    }

    /**
     * Text and mtext in the block definition are skipped. Lines, polylines, arcs and ellipses are
     * each divided by their ForInstance helper with the reference's block transform, and each
     * contributes one candidate. Other entity kinds add nothing and are logged only in debug mode.
     */
    private Point3d devideOdaInstanceReference(final OdDbBlockReference reference, final Point3d geometryIntersectionPoint3d,final int divide) {
        final List< Point3d> point3ds = new ArrayList<>(2);
        OdDbBlockTableRecord record = (OdDbBlockTableRecord) reference.blockTableRecord().safeOpenObject(OpenMode.kForRead);
        // Open iterator for the record.
        OdDbObjectIterator odDbObjectIterator = record.newIterator();
        for (odDbObjectIterator.start(); !odDbObjectIterator.done(); odDbObjectIterator.step()) {
            OdDbEntity odDbEntity = odDbObjectIterator.entity(OpenMode.kForRead);
            if (!Stream.of(OdDbText.desc(), OdDbMText.desc()).anyMatch(odDbEntity::isKindOf)) {
                if (odDbEntity.isKindOf(OdDbLine.desc())) {
                    OdDbLine odDbLine = OdDbLine.cast(odDbEntity);
                    Point3d p=this.devideOdDbLineForInstance(geometryIntersectionPoint3d, odDbLine, reference.blockTransform(),divide);
                    addPoint(point3ds, p);
                } else if (odDbEntity.isKindOf(OdDbPolyline.desc())) {
                    OdDbPolyline odDbPolyline = OdDbPolyline.cast(odDbEntity);
                    Point3d p=this.devideOdDbPolylineForInstance(geometryIntersectionPoint3d, odDbPolyline, reference.blockTransform(),divide);
                    addPoint(point3ds, p);
                } else if (odDbEntity.isKindOf(OdDbArc.desc())) {
                    OdDbArc odDbArc = OdDbArc.cast(odDbEntity);
                    Point3d p=this.devideOdDbArcForInstance(geometryIntersectionPoint3d, odDbArc, reference.blockTransform(),divide);
                    addPoint(point3ds, p);
                } else if (odDbEntity.isKindOf(OdDbEllipse.desc())) {
                    OdDbEllipse odDbEllipse = OdDbEllipse.cast(odDbEntity);
                    Point3d p=this.devideOdDbEllipseForInstance(geometryIntersectionPoint3d, odDbEllipse, reference.blockTransform(),divide);
                    addPoint(point3ds, p);
                } else if (DebugUtil.isDebug()) {
                    LOG.log(Level.INFO, "unknown geometry {0}", odDbEntity.getClass().getName());
                }
            }
        }
        return Point3dDistanceComparator.closestPoint(point3ds, geometryIntersectionPoint3d);
    }

    /**
     * The transformed end points and the shared list go to devideOdDbLinePoint3d. The point
     * returned is the one closestPoint picks from that list against the pick point.
     */
    private Point3d devideOdDbLine(final OdDbLine odDbLine, final OdGeMatrix3d[] transformations, final Point3d geometryIntersectionPoint3d,final int divide) {
        final List< Point3d> point3ds = new ArrayList<>(2);
        OdGePoint3d startOdGePoint3d = new OdGePoint3d();
        OdGePoint3d endOdGePoint3d = new OdGePoint3d();
        odDbLine.getStartPoint(startOdGePoint3d);
        odDbLine.getEndPoint(endOdGePoint3d);
        startOdGePoint3d=this.transformOdGePoint3dBy(startOdGePoint3d, transformations);
        endOdGePoint3d=this.transformOdGePoint3dBy(endOdGePoint3d, transformations);
        this.devideOdDbLinePoint3d(startOdGePoint3d, endOdGePoint3d, point3ds,divide);
        return Point3dDistanceComparator.closestPoint(point3ds, geometryIntersectionPoint3d);
    }

    /**
     * Applies the matrices in array order, so with {A, B} the result is B applied to the result of
     * A applied to the point. With an empty array the point is returned as given.
     */
    private OdGePoint3d transformOdGePoint3dBy(OdGePoint3d odGePoint3d, final OdGeMatrix3d... transformations) {
        for (final OdGeMatrix3d odGeMatrix3d : transformations) {
            odGePoint3d = odGePoint3d.transformBy(odGeMatrix3d);
        }
        return odGePoint3d;
    }

  

    private OdGeMatrix3d getMainTransformationMatrixRecursive(final OdDbObject oddbObject, final OdGeMatrix3d transformationsMatrix) {
        final OdDbObject ownerOdDbObject = oddbObject.ownerId().safeOpenObject(OpenMode.kForRead);
        final OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecord.cast(ownerOdDbObject);
        OdDbObjectIdArray odDbObjectIdArray = new OdDbObjectIdArray();
        odDbBlockTableRecord.getBlockReferenceIds(odDbObjectIdArray);
        if (odDbObjectIdArray.size() > 0) {
            OdDbBlockReference odDbBlockReference = (OdDbBlockReference) odDbObjectIdArray.get(0).safeOpenObject(OpenMode.kForRead);
            if (odDbBlockReference.layer().equals(OdaLayer.ReferenceLayer.name())) {
                if (odDbBlockReference.blockTransform().isEqual(transformationsMatrix)) {
                    return OdGeMatrix3d.getKIdentity();
                } else {
                    return odDbBlockReference.blockTransform();
                }
            }
            return this.getMainTransformationMatrixRecursive(odDbBlockReference, transformationsMatrix);
        }
        return OdGeMatrix3d.getKIdentity();
    }
    
    private OdGeMatrix3d getTransformationMatrixForReference(final OdDbObject oddbObject, final OdDbBlockReference wrapperReference) {
        if (Objects.nonNull(wrapperReference)) {
            return wrapperReference.blockTransform();
        }
        final OdDbObject ownerOdDbObject = oddbObject.ownerId().safeOpenObject(OpenMode.kForRead);
        final OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecord.cast(ownerOdDbObject);
        OdDbObjectIdArray odDbObjectIdArray = new OdDbObjectIdArray();
        odDbBlockTableRecord.getBlockReferenceIds(odDbObjectIdArray);
        if (odDbObjectIdArray.size() > 0) {
            OdDbBlockReference reference = (OdDbBlockReference) odDbObjectIdArray.get(0).safeOpenObject(OpenMode.kForRead);
            return reference.blockTransform();
        }
        return OdGeMatrix3d.getKIdentity();
    }
    
    private void addRefenceDistance(final OdDbBlockReference odDbBlockReference, final Point3d snapPoint3d) {
        Optional.ofNullable(odDbBlockReference.position()).ifPresent(referenceOrigin -> {
              double x = referenceOrigin.getX() - (referenceOrigin.getX() - snapPoint3d.getX());
              double y = referenceOrigin.getY() - (referenceOrigin.getY() - snapPoint3d.getY());
              double z = referenceOrigin.getZ() - (referenceOrigin.getZ() - snapPoint3d.getZ());
              snapPoint3d.set(x, y, z);
        });
    }

    
}
