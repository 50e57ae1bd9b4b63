package de.daldavik.infocable.geom.j2d.model.node;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.util.J2DNodeIterator;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.cafm.math.LineStatus;
import de.daldavik.cafm.math.Math2D;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DTextSceneParent;
import de.daldavik.infocable.geom.j2d.model.node.zone.J2DZone;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * Openings are not physical part of the zones. Therefore, they have no 2d shape. Instead, the shape of the opening must be
 * between the two components of the zone. (the zones on either side of the opening)
 */
public class J2DOpening extends J2DTextSceneParent<Opening> {

    /**
     * The shape for this element. Will be build on demand and won't be serialized nor cloned.
     */
    private transient Shape shape;

    public J2DOpening(Opening instance) {
        super(instance, null /*no dxf document*/);
    }

    @Override
    public Shape[] getShapes() {
        build();
        return Optional
                .ofNullable(shape)
                .map(s -> new Shape[]{s})
                .orElseGet(() -> new Shape[0]);
    }

    @Override
    public void build() {
        if (shape == null) {

            // The two locations are the ends of the centre line of the opening; the four corners
            // are built from them.
            Point3d mp1 = getInstance().getTknLocation1().getLocation();
            Point3d mp2 = getInstance().getTknLocation2().getLocation();

            Dimension2D dim = getInstance().getDimensionMM();

            // corner points of the opening: both locations shifted by half the width along the opening angle
            double phi = Math.toRadians(getInstance().getAngle());
            // Half the width is split along the angle. For example, width 2 at 0 degrees gives xs
            // = 1 and ys = 0, so the corners lie 1 unit to either side.
            double xs = 0.5 * dim.getWidth() * Math.cos(phi);
            double ys = 0.5 * dim.getWidth() * Math.sin(phi);

            Point3d v1 = new Point3d(mp1.getX() + xs, mp1.getY() + ys, 0);
            Point3d v2 = new Point3d(mp2.getX() + xs, mp2.getY() + ys, 0);
            Point3d v3 = new Point3d(mp2.getX() - xs, mp2.getY() - ys, 0);
            Point3d v4 = new Point3d(mp1.getX() - xs, mp1.getY() - ys, 0);

            Zone connectedTkn1Zone = getZone(getInstance().getTkn1());
            Zone connectedTkn2Zone = getZone(getInstance().getTkn2());

            // This list stays empty when tkn1 is not found in any zone; adjustPoints then returns
            // the unadjusted corner.
            List<Point3d> firstZonePoints = new ArrayList<>(2);
            if (connectedTkn1Zone != null) {
                for (TknLocation tknLoc : connectedTkn1Zone.getTknLocations()) {
                    firstZonePoints.add(tknLoc.getLocation());
                }
            }

            List<Point3d> lastZonePoints = new ArrayList<>(2);
            if (connectedTkn2Zone != null) {
                for (TknLocation tknLoc : connectedTkn2Zone.getTknLocations()) {
                    lastZonePoints.add(tknLoc.getLocation());
                }
            }

            // alle Kurvenstuetzpunkte auf Gelenkecken reduzieren
            firstZonePoints = Math2D.eleminateNonCorners(firstZonePoints, 0.001, true);
            // Both outlines are first made counter-clockwise and then reversed, so they are walked
            // clockwise before the edges are intersected.
            Math2D.setCCW(firstZonePoints);
            Collections.reverse(firstZonePoints);
            lastZonePoints = Math2D.eleminateNonCorners(lastZonePoints, 0.001, true);
            Math2D.setCCW(lastZonePoints);
            Collections.reverse(lastZonePoints);

            // The corner v1 is pulled back along the edge from v2 to the first point where it
            // crosses the first zone outline; if no zone edge is crossed, v1 itself is kept.
            Point3d av1 = adjustPoints(firstZonePoints, v2, v1); // v2 -> v1
            Point3d av2 = adjustPoints(lastZonePoints, v1, v2); // -> v2
            Point3d av3 = adjustPoints(lastZonePoints, v4, v3); // v4 -> v3
            Point3d av4 = adjustPoints(firstZonePoints, v3, v4); // ->v4;

            // The shape is only assigned when all four corners exist; otherwise it stays null, and
            // getShapes returns an empty array.
            if (av1 != null && av2 != null && av3 != null && av4 != null) {
                Path2D path = new Path2D.Double();
                // Ringpunkt Nr.1
                path.moveTo(av1.getX() * 100, av1.getY() * 100);
                // ... 2
                path.lineTo(av2.getX() * 100, av2.getY() * 100);
                // ... 3
                path.lineTo(av3.getX() * 100, av3.getY() * 100);
                // ... 4
                path.lineTo(av4.getX() * 100, av4.getY() * 100);
                // ... 5
                path.closePath();
                this.shape = path;
            }
        } // end if shape is not ready
    }

    /**
     * Get the zone on which the given {@link Tkn} is connected to.
     *
     * @param tkn The tkn to find the zone for.
     * @return the zone on which the tkn is connected to. null -> tkn is not connected to a zone.
     */
    private Zone getZone(Tkn tkn) {
        // Without a scene root no zone can be found, and the result is null.
        return Optional
                .ofNullable(getSceneModel().getSceneRoot()) // find root node
                .map(userModelRoot -> {
                    // search all zone nodes in the node-tree
                    for (Iterator<?> iterator = new J2DNodeIterator(userModelRoot, J2DZone.class::isInstance).iterator(); iterator.hasNext(); ) {
                        final J2DZone j2DZone = (J2DZone) iterator.next();
                        // The first zone in iteration order that contains the tkn wins.
                        if (j2DZone.getInstance().contains(tkn)) {
                            // found a zone on which the given tkn is connected to
                            return j2DZone.getInstance();
                        }
                    }
                    return null;
                })
                .orElse(null);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The cached shape is cleared so that the next build or getShapes recomputes it from the
        // current model.
        this.shape = null;
    }

    @Override
    public void paint(Graphics2D g) {
        build(); // i.d.r. wird das hier nicht benoetigt
        super.paint(g);
    }

    /**
     * If a component/invisible-element is displayed, the symbol of the instance will be made visible here.
     *
     * @param graphics2D on which the symbol must be displayed.
     */
    @Override
    public void paintSymbol(Graphics2D graphics2D) {
        super.paintSymbol(graphics2D);
        J2DUtil.graphicsSubstitution(this, graphics2D);
        // The shape may still be null here, because build is not called in this method.
        graphics2D.draw(shape);
    }

    /**
     * @return the symbol color for the instance.
     */
    @Override
    protected Color getSymbolColor() {
        return Opening.DEFAULT_COLOR;
    }

    /**
     * The loop walks every edge of the closed polygon, with j wrapping back to index 0 after the
     * last point. It returns the first crossing point found, or endPoint if no edge is crossed.
     * With fewer than two points, get(1) would fail on a one-element list.
     */
    private Point3d adjustPoints(List<Point3d> zoneNodePoints, Point3d startPoint, Point3d endPoint) {
        Point3d intersect = endPoint;
        final Line2D openingSegment = Convert2D3d.createLine2D(startPoint, endPoint);
        int i = 0, j = 1, n = zoneNodePoints.size();
        while (i < n) {
            Line2D zoneSegment = Convert2D3d.createLine2D(zoneNodePoints.get(i), zoneNodePoints.get(j));
            Point3d adjustedPoint = new Point3d();
            if (Math2D.linesIntersection(openingSegment, zoneSegment, adjustedPoint) == LineStatus.SEGMENT_INTERSECTS) {
                intersect = adjustedPoint;
                break;
            }

            i++;
            // For n = 4 the index pairs are (0,1), (1,2), (2,3), (3,0).
            j = i + 1 == n ? 0 : i + 1;
        }
        return intersect;
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
