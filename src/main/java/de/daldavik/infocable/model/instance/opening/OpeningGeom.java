/*
 * Provides default geometry methods for openings: finding the zone and the nearest zone segment
 * around a point, deriving directions, angles and rotated or rescaled points, and classifying a
 * point against a run of segments. Database lookups go through ZoneMethods and ZoneSegmentMethods
 * built from getDatabase(). The default getDatabase() throws, so those lookups work only where an
 * implementor overrides it. The static getSquare3dMM builds the four-corner outline that
 * Opening.getSquare3dMM returns.
 */
package de.daldavik.infocable.model.instance.opening;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.math.Math2D;
import de.daldavik.cafm.math.Math3D;
import de.daldavik.cafm.math.PointStatus;
import de.daldavik.cafm.math.j3d.Transform3D;
import de.daldavik.cafm.math.model.Square3d;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.infrastructure.ZoneMethods;
import de.daldavik.infocable.database.methods.infrastructure.ZoneSegmentMethods;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.infrastructure.zone.ZoneSegment;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.TknArt;

import java.awt.geom.Dimension2D;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * Mixin Interface für Geometrieeigenschaften und Methoden von Öffnungen.
 */
public interface OpeningGeom extends IfcaDatabaseCompound {

  /**
   * Returns the vector from start to end, rescaled to a length of BAUELM_ABST_TEST_MM. Example:
   * start (0,0,0) and end (0,1000,0) give length 1000 and scale 0.5, so the result is (0,500,0).
   */
  default Point3d getDirection(Point3d startPoint3d, Point3d endPoint3d) {
    Point3d dirPoint3d = Math3D.sub(endPoint3d, startPoint3d);
    double scale = Opening.BAUELM_ABST_TEST_MM / Math3D.length(dirPoint3d);
    dirPoint3d.scale(scale);
    return dirPoint3d;
  }

  default ZoneSegment getClosestZoneSegment(JSceneViewPanel<?, ?> jSceneViewPanel,
                                            Point3d testPointMM,
                                            double dxMM,
                                            double dyMM) throws SQLException {
    // The test point is shifted by dxMM/dyMM before the zone search; see getZone.
    Zone zone = getZone(jSceneViewPanel, testPointMM, dxMM, dyMM);
    return getClosestZoneSegment(zone, testPointMM).orElse(null);
  }

  default Zone getZone(JSceneViewPanel<?, ?> jSceneViewPanel,
                       Point3d testPointMM,
                       double dxMM,
                       double dyMM) throws SQLException {
    // The search covers the locality shown in the given view panel.
    Locality locality = LocalityUtil.getViewLocality(jSceneViewPanel);
    double xPosMM = testPointMM.getX() + dxMM;
    double yPosMM = testPointMM.getY() + dyMM;
    // Example: a test point at (1000,2000) with dx 50 and dy -50 is looked up at (1050,1950). Only
    // the first zone found is used, and null is returned when none contains the point.
    return containsFlat(locality, xPosMM, yPosMM).stream()
                                                 .findFirst()
                                                 .orElse(null);
  }

  default Collection<Zone> containsFlat(Locality locality,
                                        double xPosMM,
                                        double yPosMM) throws SQLException {
    ZoneMethods zoneMethods = ZoneMethods.getInstance(getDatabase());
    return zoneMethods.containsFlat(xPosMM, yPosMM, locality, 1000L);
  }

  /**
   * Ermittelt die Zonensegmente zu einem Netzobjekt: bei einer Zone das dem
   * Punkt nächste Segment, bei einem Zonen-Tkn dessen Segmente.
   *
   * @param jSceneViewPanel
   * @param netObject
   * @param worldCoordinates
   * @return gefundene Zonensegmente, sonst ein leeres Array.
   * @throws SQLException
   */
  default ZoneSegment[] getZoneSegments(JSceneViewPanel<?, ?> jSceneViewPanel, NetObject netObject, Point3d worldCoordinates) throws SQLException {
    // A null netObject, or an object that is neither a Zone nor a ZONE-type Tkn, falls through to
    // an empty array.
    if (Objects.nonNull(netObject)) {
      if (netObject instanceof Zone) {
        // World coordinates are converted to millimetres first because the segment search works on
        // model millimetres.
        Point3d modelPoint3dMM = jSceneViewPanel.cnvWorldToMillimeter(worldCoordinates);
        // The search gives at most one segment, wrapped in a one-element array, or an empty array
        // when there is no result.
        return getClosestZoneSegment((Zone) netObject, modelPoint3dMM)
                .map(zs -> new ZoneSegment[]{zs})
                .orElseGet(() -> new ZoneSegment[0]);
      } else if (netObject instanceof Tkn && ((Tkn) netObject).getTknArt() == TknArt.ZONE) {
        // Only a Tkn whose TknArt is ZONE gets its segments; other Tkn kinds fall through to the
        // empty array below.
        return getZonTknSegments((Tkn) netObject);
      }
    }
    return new ZoneSegment[0];
  }

  default Optional<ZoneSegment> getClosestZoneSegment(Zone zone, Point3d modelPoint3dMM) throws SQLException {
    ZoneSegmentMethods zoneSegmentMethods = ZoneSegmentMethods.getInstance(getDatabase());
    // Passes BAUELM_ABST_TEST_MM (500 mm) as the distance argument of the segment search.
    return zoneSegmentMethods.getClosestZoneSegment(zone, modelPoint3dMM, Opening.BAUELM_ABST_TEST_MM);
  }

  default ZoneSegment[] getZonTknSegments(Tkn tkn) throws SQLException {
    ZoneSegmentMethods zoneSegmentMethods = ZoneSegmentMethods.getInstance(getDatabase());
    return zoneSegmentMethods.getZonTknSegments(tkn);
  }

  /**
   * Corners go start-minus, start-plus, end-plus, end-minus, so consecutive points run around the
   * outline. Each corner keeps the z of its own endpoint. Example: width 200, angle 0, start
   * (0,0,0), end (0,1000,0) gives dX 100, dY 0 and corners (-100,0), (100,0), (100,1000),
   * (-100,1000). A missing Tkn puts that endpoint at the origin.
   */
  public static Square3d getSquare3dMM(Opening opening) {
    Point3d startPoint3d = opening.getStartPointMM();
    Point3d endPoint3d = opening.getEndPointMM();
    double dX = getDeltaXMM(opening);
    double dY = getDeltaYMM(opening);
    return new Square3d(
            new Point3d(startPoint3d.getX() - dX,
                        startPoint3d.getY() - dY,
                        startPoint3d.getZ()),
            new Point3d(startPoint3d.getX() + dX,
                        startPoint3d.getY() + dY,
                        startPoint3d.getZ()),
            new Point3d(endPoint3d.getX() + dX,
                        endPoint3d.getY() + dY,
                        endPoint3d.getZ()),
            new Point3d(endPoint3d.getX() - dX,
                        endPoint3d.getY() - dY,
                        endPoint3d.getZ())
    );
  }

  static double getDeltaXMM(Opening t) {
    // Half the width, projected onto X by the cosine of the angle in degrees. At 90 degrees the X
    // offset is about 0.
    double dX = 0.5 * getWidthMM(t);
    return dX * Math.cos(Math.toRadians(t.getAngle()));
  }

  static double getDeltaYMM(Opening t) {
    // Half the width, projected onto Y by the sine of the angle. Example: width 200 at 90 degrees
    // gives 100.
    double dY = 0.5 * getWidthMM(t);
    return dY * Math.sin(Math.toRadians(t.getAngle()));
  }

  static double getWidthMM(Opening t) {
    Dimension2D dimension2D = t.getDimensionMM();
    // getDimensionMM() must be non-null here, or the call throws NullPointerException.
    return dimension2D.getWidth();
  }

  default public double getOpeningAngle(Point3d startPointMM, Point3d endPointMM) {
    // The reference point lies DEFAULT_DEPTH_MM (100 mm) from the start along +Y and is passed to
    // Math3D.getOpeningAnrad with the start and end points.
    Point3d anchorMM = new Point3d(startPointMM.getX(), startPointMM.getY() + Opening.DEFAULT_DEPTH_MM, startPointMM.getZ());
    return Math3D.getOpeningAnrad(anchorMM, startPointMM, endPointMM);
  }

  default public Point3d scalePointToDistanceMM(Point3d startPointMM, Point3d endPointMM, double fixedDistanceMM) {
    double distanceMM = startPointMM.distance(endPointMM);
    // Returns the point on the ray from start toward end that lies fixedDistanceMM from start.
    // Example: start (0,0,0), end (300,400,0) and a fixed distance of 100 give scale 0.2 and the
    // point (60,80,0). Coincident points skip the division and return endPointMM itself, not a
    // copy.
    if (distanceMM > 0) {
      double scale = fixedDistanceMM / startPointMM.distance(endPointMM);
      Point3d scaledLocation = Math3D.sub(endPointMM, startPointMM);
      scaledLocation.scale(scale);
      scaledLocation.add(startPointMM);
      return scaledLocation;
    } else {
      return endPointMM;
    }
  }

  default PointStatus classify(Point3d testPointMM, ZoneSegment... zoneSegments) {
    if (zoneSegments.length > 0) {
      // Classifies against the line from the first segment's start to the last segment's end, with
      // tolerance 0.01.
      return Math2D.classify(
              getZoneSegmentStartMM(zoneSegments),
              getZoneSegmentEndMM(zoneSegments),
              testPointMM,
              0.01
      );
    }
    return PointStatus.UNDEFINED;
  }

  default Point3d rotateStartPoint(double anrad, ZoneSegment... zoneSegments) {
    // The center is null unless exactly one or two segments are given, and the method then returns
    // null.
    Point3d centerPointMM = getZoneSegmentCenterMM(zoneSegments);
    if (Objects.nonNull(centerPointMM))
      return rotatePoint3d(centerPointMM, getZoneSegmentStartMM(zoneSegments), anrad);
    else
      return null;
  }

  default Point3d rotatePoint3d(Point3d center, Point3d point3d, double anrad) {
    // The point is copied first, so the caller's point is not changed. The rotation runs about the
    // center by moving it to the origin, applying rotZ(anrad), and moving it back.
    Point3d rotationPoint = new Point3d(point3d);
    Transform3D transform3D = new Transform3D();
    transform3D.rotZ(anrad);
    rotationPoint.sub(center);
    transform3D.transform(rotationPoint);
    rotationPoint.add(center);
    return rotationPoint;
  }

  default Point3d getZoneSegmentStartMM(ZoneSegment... zoneSegments) {
    if (zoneSegments.length > 0) {
      // An empty array yields null, which callers such as classify avoid by checking the length
      // first.
      return zoneSegments[0].getStartPointMM();
    } else {
      return null;
    }
  }

  default Point3d getZoneSegmentEndMM(ZoneSegment... zoneSegments) {
    if (zoneSegments.length > 0) {
      // Takes the end of the last segment, so a run of several segments is treated as one span.
      return zoneSegments[zoneSegments.length - 1].getEndPointMM();
    } else {
      return null;
    }
  }

  default Point3d getZoneSegmentCenterMM(ZoneSegment... zoneSegments) {
    // With two segments the first one's end point is used as the shared corner. With one segment
    // its orthogonal projection is used, and any other count gives null.
    if (zoneSegments.length == 2) {
      return zoneSegments[0].getEndPointMM();
    } else if (zoneSegments.length == 1) {
      return zoneSegments[0].getOrthogonalProjectionMM();
    } else {
      return null;
    }
  }

  @Override
  default IfcaDatabase getDatabase() {
    // Every database-backed default above (containsFlat, getClosestZoneSegment, getZonTknSegments
    // and their callers) throws this exception unless the implementor overrides getDatabase().
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
