/*
 * Projects a model point onto the geometry of a picked reference symbol and returns an
 * OdaProjection3d, which is flagged false and keeps the input point when no projection is found.
 * orthogonalProjection opens the symbol's database object for reading and collects its path node's
 * transformation matrices. createOdaProjection3d then turns the object into a path of world
 * points. Points, lines, polylines, faces, circles, arcs and ellipses are read directly; other
 * supported entities are exploded, and the projection of the piece that sorts first wins.
 * Projection onto a path, the comparator and point conversion are inherited from
 * OdaLineMathAdapter.
 */
package de.daldavik.infocable.geom.app.view.picking;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdRxClass;
import com.opendesign.core.OdRxObject;
import com.opendesign.core.OdRxObjectPtrArray;
import com.opendesign.td.OdDbArc;
import com.opendesign.td.OdDbAttribute;
import com.opendesign.td.OdDbCircle;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEllipse;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbFace;
import com.opendesign.td.OdDbHatch;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbMText;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbPoint;
import com.opendesign.td.OdDbPolyline;
import com.opendesign.td.OdDbText;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.model.object.primitive.OdaReferenceSymbol;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.core.util.debug.DebugUtil;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.oda.core.db.math.OdaLineMathAdapter;
import de.daldavik.oda.core.db.math.OdaProjection3d;
import de.daldavik.oda.core.db.util.OdaGeomUtil;
import de.daldavik.oda.core.picking.OdGiPathNodeWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

/**
 * Erstellung einer orthogonalen Projektion eines Koordinatenpunkt
 * auf die Geometrie von einem Symbol.
 */
class OdaReferenceOrthogonalProjection extends OdaLineMathAdapter {
	
	/**
	 * The handler is added once, in the static initializer, so the debug INFO messages below go
	 * through LoggingHandler.
	 */
	private static final Logger LOG = Logger.getLogger(OdaReferenceOrthogonalProjection.class.getName());

	static {
		LOG.addHandler(LoggingHandler.getInstance());
	}

	/**
	 * Erstellt die orthogonale Projektion mit einem {@link JOdaSceneViewPanel}
	 * um die Picksensitivity eines Punktes zu bestimmen.
	 * 
	 * @param jOdaSceneViewPanel zur Bestimmung der Picksensitivity 
	 */
	OdaReferenceOrthogonalProjection(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
		// The pick tolerances are read from the panel once, here, while the world-to-view lambda
		// asks the panel again on every use.
		super(modelPoint3d -> jOdaSceneViewPanel.cnvWorldToView(modelPoint3d), 
				SceneViewConstants.getPixelPickTolerance(jOdaSceneViewPanel), 
				SceneViewConstants.getWorldPickTolerance(jOdaSceneViewPanel));
	}

	
	
	/**
	 * Orthogoanle Projektion auf die Geometrie von einem Symbol.
	 * 
	 * @param odaReferenceSymbol vom Symbol
	 * @param modelPoint3d       auf den eine orthogonale Projektion auf die Geometrie vom Symbol erstellt werden soll
	 * @return die ortogonale Projektion auf die Geometrie vom Symbol
	 */
	OdaProjection3d orthogonalProjection(OdaReferenceSymbol odaReferenceSymbol, Point3d modelPoint3d) {
		var odDbDatabase = odaReferenceSymbol.getOdDbDatabase();
		var odGiPathNodeWrapper = odaReferenceSymbol.getOdGiPathNodeWrapper();

		// The path node only carries a handle, so it is resolved to an object id in the symbol's
		// own database before opening.
		var odDbObjectId = odDbDatabase.getOdDbObjectId(odGiPathNodeWrapper.getOdDbHandle());
		OdDbObject odDbObject = odDbObjectId.safeOpenObject(OpenMode.kForRead);
		// These matrices are applied to every sampled vertex in array order by
		// transformOdGePoint3dBy, which brings block-local geometry into world coordinates.
		var transformations = odaReferenceSymbol.getOdGiPathNodeWrapper().getTransformations(odDbDatabase);

		return createOdaProjection3d(odaReferenceSymbol, transformations, odDbObject, modelPoint3d);
	}

	private OdaProjection3d createOdaProjection3d(OdaReferenceSymbol odaReferenceSymbol, OdGeMatrix3d[] transformations,
			OdDbObject odDbObject, Point3d modelPoint3d) {
		// Unsupported kinds stop here, before any path is built or any entity is exploded.
		if (!isSupportedOdDbObject(odaReferenceSymbol, odDbObject))
			return new OdaProjection3d(modelPoint3d, false);

		// A null path means the object is none of the seven directly handled kinds, so it is
		// exploded into pieces instead.
		var geometryPath = getOdDbObjectPath(transformations, odDbObject);

		if (Objects.isNull(geometryPath))
			return explodedGeometryProjection(transformations, odDbObject, modelPoint3d);

		// When the inherited projection returns null, the caller still gets a flagged-false
		// projection of the unchanged model point.
		return Optional
				.ofNullable(getOrthogonalProjection(geometryPath, modelPoint3d))
				.filter(Objects::nonNull)
				.orElseGet(() -> new OdaProjection3d(modelPoint3d, false));
	}

	/**
	 * isKindOf also matches subclasses, so any entity derived from attribute, hatch, text or mtext
	 * is rejected as well; the reason is logged only in debug mode.
	 */
	private boolean isSupportedOdDbObject(OdaReferenceSymbol odaReferenceSymbol, OdDbObject odDbObject) {
		//@formatter:off
		var valid = odDbObject.isKindOf(OdDbEntity.desc())
				&& Stream.of(
						OdDbAttribute.desc(), OdDbHatch.desc(), 
						OdDbText.desc(), OdDbMText.desc()).
					noneMatch(odDbObject::isKindOf);
		//@formatter:on

		if (!valid && DebugUtil.isDebug()) {
			// The log label falls back to the block table record name when the drawing name is
			// null.
			var referenceName = Optional.ofNullable(odaReferenceSymbol.getDrawingName())
					.orElseGet(() -> odaReferenceSymbol.getBlockTablerecordName());

			LOG.log(Level.INFO, "{0} unsupported OdDbObject {1}", new Object[] { referenceName,
					odDbObject.getClass().getName() });
		}

		return valid;
	}

	//@formatter:off
	private OdaProjection3d explodedGeometryProjection(
					OdGeMatrix3d[] transformations, 
					OdDbObject odDbObject,
					Point3d modelPoint3d) {
	//@formatter:on
		OdaProjection3d projectionPoint3d = null;

		// Repeats the support test of isSupportedOdDbObject without logging; only entities pass
		// it, which the cast below relies on.
		if (odDbObject.isKindOf(OdDbEntity.desc()) && Stream.of(OdDbAttribute.desc(), OdDbHatch.desc(), OdDbText.desc(), //
				OdDbMText.desc()).noneMatch(odDbObject::isKindOf)) {

			var odRxObjectPtrArray = new OdRxObjectPtrArray();
			// The pieces are collected in the array; pieces of an unknown kind get a null path and
			// are dropped by the first filter. The parent's transformations are applied to every
			// piece.
			OdDbEntity.cast(odDbObject).explode(odRxObjectPtrArray);
			// The comparator is built around the model point, and only the projection that sorts
			// first is kept; with no usable piece the result falls back below.
			Comparator<OdaProjection3d> comparator = createComparator(modelPoint3d);

			//@formatter:off
			projectionPoint3d = IntStream.	range(0, odRxObjectPtrArray.size())
											.mapToObj(odRxObjectPtrArray::get)
											.map(odRxObject -> getOdRxObjectPath(transformations, odRxObject))
											.filter(Objects::nonNull)
											.map(geometryPath -> getOrthogonalProjection(geometryPath, modelPoint3d))
											.filter(Objects::nonNull)
											.sorted(comparator)
											.findFirst()
											.orElse(null);
			//@formatter:on
		}

		return Optional.ofNullable(projectionPoint3d).orElseGet(() -> new OdaProjection3d(modelPoint3d, false));
	}

	/**
	 * Mirrors getOdDbObjectPath for exploded pieces; the first matching isKindOf check decides the
	 * path builder.
	 */
	private Point3d[] getOdRxObjectPath(OdGeMatrix3d[] transformations, OdRxObject odRxObject) {

		if (odRxObject.isKindOf(OdDbPoint.desc()))
			return getOdDbPointGeometryPath(transformations, OdDbPoint.cast(odRxObject));

		if (odRxObject.isKindOf(OdDbLine.desc()))
			return getOdDbLineGeometryPath(transformations, OdDbLine.cast(odRxObject));

		if (odRxObject.isKindOf(OdDbPolyline.desc()))
			return getOdDbPolylineGeometryPath(transformations, OdDbPolyline.cast(odRxObject));

		if (odRxObject.isKindOf(OdDbFace.desc()))
			return getOdDbFaceGeometryPath(transformations, OdDbFace.cast(odRxObject));

		if (odRxObject.isKindOf(OdDbCircle.desc()))
			return getOdDbCircleGeometryPath(transformations, OdDbCircle.cast(odRxObject));

		if (odRxObject.isKindOf(OdDbArc.desc()))
			return getOdDbArcGeometryPath(transformations, OdDbArc.cast(odRxObject));

		if (odRxObject.isKindOf(OdDbEllipse.desc()))
			return getOdDbEllipseGeometryPath(transformations, OdDbEllipse.cast(odRxObject));

		// Unknown kinds are logged only in debug mode, and the null return tells callers there is
		// no path.
		if (DebugUtil.isDebug())
			LOG.log(Level.INFO, "unknown geometry {0}", odRxObject.getClass().getName());

		return null;
	}

	private Point3d[] getOdDbObjectPath(OdGeMatrix3d[] transformations, OdDbObject odDbObject) {

		if (odDbObject.isKindOf(OdDbPoint.desc()))
			return getOdDbPointGeometryPath(transformations, OdDbPoint.cast(odDbObject));

		if (odDbObject.isKindOf(OdDbLine.desc()))
			return getOdDbLineGeometryPath(transformations, OdDbLine.cast(odDbObject));

		if (odDbObject.isKindOf(OdDbPolyline.desc()))
			return getOdDbPolylineGeometryPath(transformations, OdDbPolyline.cast(odDbObject));

		if (odDbObject.isKindOf(OdDbFace.desc()))
			return getOdDbFaceGeometryPath(transformations, OdDbFace.cast(odDbObject));

		if (odDbObject.isKindOf(OdDbCircle.desc()))
			return getOdDbCircleGeometryPath(transformations, OdDbCircle.cast(odDbObject));

		if (odDbObject.isKindOf(OdDbArc.desc()))
			return getOdDbArcGeometryPath(transformations, OdDbArc.cast(odDbObject));

		if (odDbObject.isKindOf(OdDbEllipse.desc()))
			return getOdDbEllipseGeometryPath(transformations, OdDbEllipse.cast(odDbObject));

		if (DebugUtil.isDebug())
			LOG.log(Level.INFO, "unknown geometry {0}", odDbObject.getClass().getName());

		return null;
	}

	/**
	 * A point entity gives a path of exactly one point.
	 */
	private Point3d[] getOdDbPointGeometryPath(OdGeMatrix3d[] transformations, OdDbPoint odDbPoint) {
		var position = transformOdGePoint3dBy(odDbPoint.position(), transformations);
		return new Point3d[] { OdaGeomUtil.cnvToPoint3d(position) };
	}

	/**
	 * A line gives a two-point path from start to end, both transformed.
	 */
	private Point3d[] getOdDbLineGeometryPath(OdGeMatrix3d[] transformations, OdDbLine odDbLine) {
		var startOdGePoint3d = new OdGePoint3d();
		var endOdGePoint3d = new OdGePoint3d();
		odDbLine.getStartPoint(startOdGePoint3d);
		odDbLine.getEndPoint(endOdGePoint3d);

		startOdGePoint3d = transformOdGePoint3dBy(startOdGePoint3d, transformations);
		endOdGePoint3d = transformOdGePoint3dBy(endOdGePoint3d, transformations);

		return new Point3d[] { cnvToPoint3d(startOdGePoint3d), cnvToPoint3d(endOdGePoint3d) };
	}

	/**
	 * Vertices are taken in index order. A closed polyline with more than two vertices gets its
	 * first vertex appended, so four vertices give a path of five points.
	 */
	private Point3d[] getOdDbPolylineGeometryPath(OdGeMatrix3d[] transformations, OdDbPolyline odDbPolyline) {
		List<Point3d> point3ds = new ArrayList<>(2);

		for (int i = 0; i < odDbPolyline.numVerts(); i++) {
			var odGePoint3d = new OdGePoint3d();
			odDbPolyline.getPointAt(i, odGePoint3d);
			odGePoint3d = transformOdGePoint3dBy(odGePoint3d, transformations);
			point3ds.add(cnvToPoint3d(odGePoint3d));
		}
		if (odDbPolyline.isClosed() && point3ds.size() > 2)
			point3ds.add(point3ds.get(0));

		return point3ds.toArray(new Point3d[point3ds.size()]);
	}

	//@formatter:off
	private Point3d[] getOdDbFaceGeometryPath(OdGeMatrix3d[] transformations, OdDbFace odDbFace)  {
		// A face always has four vertex slots. distinct() drops a repeated fourth vertex, so a
		// triangle face gives three corners. The first corner is repeated so the closing edge is part of the path.
		var point3ds = IntStream.range(0, 4).			
				       mapToObj(i ->  {
				    	   var odGePoint3d = new OdGePoint3d();
				    	   odDbFace.getVertexAt(i, odGePoint3d);
				    	   odGePoint3d = transformOdGePoint3dBy(odGePoint3d, transformations);
				    	   return cnvToPoint3d(odGePoint3d);
				       }).
				       distinct().
				       toArray(Point3d[]::new);
		// With two or fewer distinct corners the path is returned without the extra closing point;
		// four distinct corners give five points.
		return point3ds.length > 2 ? Stream.concat(Stream.of(point3ds), Stream.of(point3ds[0])).toArray(Point3d[]::new) : point3ds;
	} 

	/**
	 * The circle is sampled at integer degrees 0 to 359, so at most 360 points; the 360° sample is
	 * not added. A zero radius collapses all samples into one point through addPoint.
	 */
	private Point3d[] getOdDbCircleGeometryPath(OdGeMatrix3d[] transformations, OdDbCircle odDbCircle)  {
		List<Point3d> point3ds = new ArrayList<>(2);
		var pointOnCurve = new OdGePoint3d();
		double degrees = .0;
		
		while (degrees < 360.0) {
			odDbCircle.getPointAtParam(Math.toRadians(degrees), pointOnCurve);
			pointOnCurve = transformOdGePoint3dBy(pointOnCurve, transformations);
			addPoint(cnvToPoint3d(pointOnCurve), point3ds);
			degrees++;
		}

		return point3ds.toArray(new Point3d[point3ds.size()]);
	}
	//@formatter:on

	private Point3d[] getOdDbArcGeometryPath(OdGeMatrix3d[] transformations, OdDbArc odDbArc) {
		List<Point3d> point3ds = new ArrayList<>(2);
		// One degree in radians, about 0.01745; adding it repeatedly accumulates rounding error.
		var step = Math.toRadians(1.0);

		// Sampling runs in 1° steps and stops at or before endAngle, so the exact end point is
		// usually missed. If endAngle is less than startAngle, as with an arc crossing 0°, a
		// full turn is added to endAngle.
		var endAngle = odDbArc.endAngle() < odDbArc.startAngle() ? odDbArc.endAngle() + 2 * Math.PI : odDbArc.endAngle();
		// Example: start 350° and end 10° make the loop run from 350° to 370°, about 21 samples,
		// the last of which may be lost to rounding.
		for (var angle = odDbArc.startAngle(); angle <= endAngle; angle += step) {
			var pointOnCurve = new OdGePoint3d();
			odDbArc.getPointAtParam(angle, pointOnCurve);
			pointOnCurve = transformOdGePoint3dBy(pointOnCurve, transformations);
			addPoint(cnvToPoint3d(pointOnCurve), point3ds);
		}

		return point3ds.toArray(new Point3d[point3ds.size()]);
	}

	private Point3d[] getOdDbEllipseGeometryPath(OdGeMatrix3d[] transformations, OdDbEllipse odDbEllipse) {
		List<Point3d> point3ds = new ArrayList<>(2);
		var step = Math.toRadians(1.0);

		// This uses the same 1° stepping as arcs. Each angle is turned into the curve parameter
		// of the point at that angle.
		for (var angle = odDbEllipse.startAngle(); angle <= odDbEllipse.endAngle(); angle += step) {
			var pointOnCurve = new OdGePoint3d();
			odDbEllipse.getPointAtParam(odDbEllipse.paramAtAngle(angle), pointOnCurve);
			pointOnCurve = transformOdGePoint3dBy(pointOnCurve, transformations);
			addPoint(cnvToPoint3d(pointOnCurve), point3ds);
		}

		return point3ds.toArray(new Point3d[point3ds.size()]);
	}

	/**
	 * Each transformBy result feeds the next matrix, so the order of the array matters; an empty
	 * array returns the input point unchanged.
	 */
	private OdGePoint3d transformOdGePoint3dBy(OdGePoint3d odGePoint3d, OdGeMatrix3d... transformationsMatrix3ds) {
		for (OdGeMatrix3d odGeMatrix3d : transformationsMatrix3ds) {
			odGePoint3d = odGePoint3d.transformBy(odGeMatrix3d);
		}

		return odGePoint3d;
	}

	/**
	 * contains compares with Point3d equality, so only exactly equal coordinates are dropped; the
	 * linear scan costs quadratic time, for example about 65,000 comparisons for 360 circle
	 * samples.
	 */
	private void addPoint(Point3d point, Collection<Point3d> point3dCollection) {
		if (!point3dCollection.contains(point))
			point3dCollection.add(point);
	}
}
