/*
 * Builds polylines in meters for net objects from the positions of their TKNs, which
 * TknLocationSupport.getLocationInMeter(tkn, false) supplies. Pathways chain the endpoints of
 * their sorted sections, zones become a ring closed back to its first point, and openings become a
 * closed rectangle around the segment between their two TKNs. Unsupported types and missing
 * positions lead to empty or shorter arrays, never to null.
 */
package de.daldavik.infocable.model.core;

import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySection;
import de.daldavik.infocable.model.instance.pathway.PathWaySectionUtil;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;

import java.awt.geom.Dimension2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

public class NetLineObjects {

    /**
     * Static utility; the private constructor blocks instances.
     */
    private NetLineObjects() {
        super();
    }

    /**
     * Bestimmt den Linienzug dieses NetObjects in Metern.
     *
     * @param netObject
     *            Das zu prüfende NetObject.
     * @param tknLocationSupport
     *            Das {@code TknLocationSupport} zum Bestimmen der TKN-Positionen in Metern.
     * @return Die Punkte des Linienzugs in Metern, bei nicht unterstützten Typen ein leeres Array.
     */
    public static Point3d[] getLinePathMeter(NetObject netObject, TknLocationSupport tknLocationSupport) {
        // Checks PathWay, then Zone, then Opening; the first match wins.
        if (netObject instanceof PathWay)
            return getPathWayLinePathMeter((PathWay) netObject, tknLocationSupport);

        if (netObject instanceof Zone)
            return getZoneLinePathMeter((Zone) netObject, tknLocationSupport);

        if (netObject instanceof Opening)
            return getOpeningLinePathMeter((Opening) netObject, tknLocationSupport);

        return new Point3d[0];
    }

    /**
     * A section's start TKN is used only while the list is still empty; after that each section
     * adds its end TKN. Sections sorted A→B, B→C give A, B, C. Missing positions are skipped.
     */
    public static Point3d[] getPathWayLinePathMeter(PathWay pathWay, TknLocationSupport tknLocationSupport) {
        List<Point3d> point3ds = new ArrayList<>(2);
        List<PathWaySection> sortedPathWaySections = PathWaySectionUtil.getSortedPathWaySections(pathWay,
                tknLocationSupport);
        sortedPathWaySections.forEach(pathWaySection -> {
            if (point3ds.isEmpty()) {
                getTknLocationInMeter(tknLocationSupport, pathWaySection.getStartTkn()).ifPresent(point3ds::add);
            }
            getTknLocationInMeter(tknLocationSupport, pathWaySection.getEndTkn()).ifPresent(point3ds::add);
        });
        return point3ds.toArray(new Point3d[point3ds.size()]);
    }

    private static Optional<Point3d> getTknLocationInMeter(TknLocationSupport tknLocationSupport, Tkn tkn) {
        return Optional.ofNullable(tknLocationSupport.getLocationInMeter(tkn, false));
    }

    public static Point3d[] getZoneLinePathMeter(Zone zone, TknLocationSupport tknLocationSupport) {
        List<Point3d> point3ds = zone.getTknList().stream()
                .map(tkn -> tknLocationSupport.getLocationInMeter(tkn, false)).filter(Objects::nonNull)
                .collect(Collectors.toList());

        // Appends the same Point3d reference as the first element to close the ring: three points
        // become four. An empty list stays empty.
        if (point3ds.size() > 0) {
            point3ds.add(point3ds.get(0));
        }
        return point3ds.toArray(new Point3d[point3ds.size()]);
    }

    public static Point3d[] getOpeningLinePathMeter(Opening opening, TknLocationSupport tknLocationSupport) {
        Point3d location1 = tknLocationSupport.getLocationInMeter(opening.getTkn1(), false);
        Point3d location2 = tknLocationSupport.getLocationInMeter(opening.getTkn2(), false);
        // If either TKN position is missing, there is no rectangle at all.
        if (Objects.isNull(location1) || Objects.isNull(location2)) {
            return new Point3d[0];
        }
        return getOpeningPathPointsMeter(location1, location2, getDeltaXMeter(opening), getDeltaYMeter(opening));
    }

    /**
     * Offsets both endpoints by +(dX,dY) and then by -(dX,dY), in the order 1+, 2+, 2-, 1-. A copy
     * of the first point closes the shape. Z is kept.
     */
    private static Point3d[] getOpeningPathPointsMeter(Point3d location1, Point3d location2, double dX, double dY) {
        Point3d[] point3ds = new Point3d[5];
        point3ds[0] = new Point3d(location1.getX() + dX, location1.getY() + dY, location1.getZ());
        point3ds[1] = new Point3d(location2.getX() + dX, location2.getY() + dY, location2.getZ());
        point3ds[2] = new Point3d(location2.getX() - dX, location2.getY() - dY, location2.getZ());
        point3ds[3] = new Point3d(location1.getX() - dX, location1.getY() - dY, location1.getZ());
        point3ds[4] = new Point3d(point3ds[0]);
        return point3ds;
    }

    public static double getDeltaXMeter(Opening t) {
        double dX = getWidthMeter(t) * 0.5;
        // Half width times the cosine of the angle in degrees. With half width h, angle 0 gives dX
        // = h and dY = 0, and angle 90 gives dX ≈ 0 and dY = h.
        return dX * Math.cos(Math.toRadians(t.getAngle()));
    }

    public static double getDeltaYMeter(Opening t) {
        double dY = getWidthMeter(t) * 0.5;
        return dY * Math.sin(Math.toRadians(t.getAngle()));
    }

    public static double getWidthMeter(Opening t) {
        Dimension2D dimension2D = t.getDimensionMM();
        // Width from getDimensionMM, converted by SCALE_MILLI_TO_METER.
        return dimension2D.getWidth() * SceneViewConstants.SCALE_MILLI_TO_METER;
    }

}
