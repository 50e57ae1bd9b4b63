package de.daldavik.infocable.geom.app.view.controller.snappoints;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DLeaf;
import de.daldavik.cafm.geom.j2d.model.J2DLink;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DSVGNode;
import de.daldavik.cafm.geom.j2d.model.J2DShape;
import de.daldavik.cafm.geom.j2d.view.picking.Pickable2D;
import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.cafm.math.Math2D;
import de.daldavik.infocable.geom.app.view.picking.Point2DDistanceComparator;

import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

/**
 * This class is responsible for the key snap point of a J2DShape.
 * The finding is based on the shape description which is given by
 * {@link J2DNode}.
 *
 */
public class KeySnapPointUtil2D {

    private KeySnapPointUtil2D() {}
    /**
     * The given parameter represent result of picking functionality.
     * This method analyzes the geometric components of the given node and detects
     * the closest corresponding point.
     *
     * @param j2DNode the node, that gave raise to the cut.
     * @param geometryIntersectionPoint3d the cutpoint, which is not moved by this method
     * @param fence where the snap is restricted to.
     * @param divide number of resultsteps beside the geometrycut point
     * @return the closest snap point to geometry cut point. It could be a
     * third point.
     */
    public static Point3d divideGeometry(J2DNode j2DNode,
            Point3d geometryIntersectionPoint3d,
                    Rectangle2D fence, int divide) {
        // The lists only collect candidates; their order does not matter because the closest point
        // is chosen by sorting on distance to the cut point.
        Collection<Shape> shapes = new ArrayList<>(2);
        Collection<Point2D> point2DCollection = new ArrayList<>(2);
        Point2DDistanceComparator distanceComparator = new Point2DDistanceComparator(Convert2D3d.getPoint2D(geometryIntersectionPoint3d));

        getShapes(j2DNode, shapes);

        // Null shapes from a Pickable2D array are dropped here, before getBounds2D is called on
        // them.
        shapes.stream()
                .filter(Objects::nonNull)
                .filter(shape -> {
                    // getBounds2D returns a new rectangle, so widening it here leaves the shape
                    // unchanged.
                    Rectangle2D b = shape.getBounds2D();
                    // A horizontal or vertical line has zero height or width, and an empty
                    // rectangle never intersects anything, so such a line would never pass the
                    // fence test; the 0.01 padding keeps it in.
                    b.setRect(b.getX(), b.getY(),
                            b.getWidth() == 0 ? 0.01 : b.getWidth(),
                                    b.getHeight() == 0 ? 0.01 : b.getHeight());
                    return b.intersects(fence);
                })
                .forEach(shape -> calculateKeyPoints(shape, point2DCollection, divide));

        // With no shape inside the fence the list stays empty and the unchanged cut point is
        // returned. The snap point keeps the Z of the cut point, since the shapes are only 2D.
        return point2DCollection.stream()
                .sorted(distanceComparator)
                .findFirst()
                .map(point2D -> new Point3d(point2D.getX(), point2D.getY(), geometryIntersectionPoint3d.getZ()))
                .orElse(geometryIntersectionPoint3d);
    }

    /**
     * Put all geometric Shapes based on the node as Shape into a list.
     *
     * @param node the subtree for collection shape objects.
     * @param lst list of shapes based on the node.
     */
    private static void getShapes(J2DNode node, Collection<Shape> lst) {
        // Pickable2D is tested first, so a node that is also a J2DShape or J2DLink takes its
        // shapes from getShapes.
        if (node instanceof Pickable2D) {
            Shape[] shapes = ((Pickable2D) node).getShapes();
            if (shapes != null) {
                lst.addAll(Arrays.asList(shapes));
            }
        } else if (node instanceof J2DShape) {
            J2DShape shape = (J2DShape) node;
            for (Shape s : shape.getIterable()) {
                lst.add(s);
            }
        } else if (node instanceof J2DLink) {
            J2DLink lnk = (J2DLink) node;
            // The shared group is read only between preProcessing and postProcessing. An exception
            // in linkTest skips postProcessing.
            lnk.preProcessing();
            linkTest(lnk.getSharedGroup(), lst);
            lnk.postProcessing();
        } else if (node instanceof J2DSVGNode) {
            J2DSVGNode svgNode = (J2DSVGNode) node;
            lst.add(svgNode.getOutline());
        } else {
            // Unsupported node types add nothing and only log, so the snap falls back to the cut
            // point.
            Logger.getLogger(KeySnapPoint.class.getName())
                    .log(Level.SEVERE, "Can not get Shape from {0}!", new Object[]{node.getClass().getName()});
        }
    }

    private static void linkTest(J2DNode node, Collection<Shape> lst) {
        if (node instanceof J2DLeaf) {
            getShapes(node, lst);
        } else {
            // Any non-leaf is cast to J2DGroup; another node type here throws ClassCastException.
            // Only direct children are visited, each through getShapes.
            J2DGroup g = (J2DGroup) node;
            for (J2DNode n : g) {
                getShapes(n, lst);
            }
        }
    }

    /**
     * Calculate the key points (change of different topologie) based on the shape definition.
     *
     * @param shape the J2DShape by definition.
     * @param point2Ds to get the key points of this shape which start point as the end point.
     * @param divide number of parts each segment is divided into
     */
    private static void calculateKeyPoints(Shape shape, Collection<Point2D> point2Ds, int divide) {
        // Passing null means the path coordinates are used untransformed, in shape space.
        PathIterator pathIterator = shape.getPathIterator(null);
        Point2D firstPnt = new Point2D.Double();
        Point2D pnt = new Point2D.Double();
        // pnt tracks the current pen position and firstPnt the start of the subpath, which
        // SEG_CLOSE needs to build the closing line.
        while (!pathIterator.isDone()) {
            Line2D testLine = null;
            CubicCurve2D cubicCurve = null;
            QuadCurve2D quadCurve = null;
            // Six doubles hold the largest segment, a cubic with two control points and an end
            // point.
            double[] coords = new double[6];
            int type = pathIterator.currentSegment(coords);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    firstPnt.setLocation(coords[0], coords[1]);
                    pnt.setLocation(coords[0], coords[1]);
                    break;
                case PathIterator.SEG_LINETO:
                    testLine = new Line2D.Double(pnt.getX(), pnt.getY(), coords[0], coords[1]);
                    pnt.setLocation(coords[0], coords[1]);
                    break;
                case PathIterator.SEG_QUADTO:
                    quadCurve = new QuadCurve2D.Double(pnt.getX(), pnt.getY(), coords[0], coords[1], coords[2], coords[3]);
                    pnt.setLocation(coords[2], coords[3]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    cubicCurve = new CubicCurve2D.Double(pnt.getX(), pnt.getY(), coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                    pnt.setLocation(coords[4], coords[5]);
                    break;
                case PathIterator.SEG_CLOSE:
                    // pnt is left unchanged, but the next segment of a valid path starts with
                    // SEG_MOVETO, which resets it.
                    testLine = new Line2D.Double(pnt.getX(), pnt.getY(), firstPnt.getX(), firstPnt.getY());
                    break;
                default:
                    break;
            }
            if (testLine != null) {
                divideLine2D(testLine, point2Ds, divide);
            } else if (quadCurve != null) {
                subdivideQuadCurve2D(quadCurve, point2Ds, divide);
            } else if (cubicCurve != null) {
                divideCubicCurve2D(cubicCurve, point2Ds, divide);
            }
            pathIterator.next();
        }

    }

    /**
     * Both end points are always added, then divide - 1 inner points. For divide 4 and a line from
     * (0,0) to (8,0), the points are 0, 8, 2, 4 and 6 on the X axis. A divide of 1 or less adds
     * only the end points. Duplicates between adjacent segments are not removed.
     */
    private static void divideLine2D(Line2D line, Collection<Point2D> point2Ds, int divide) {
        point2Ds.add(line.getP1());
        point2Ds.add(line.getP2());
        Line2D left = new Line2D.Double();
        for (int i = 1; i < divide; i++) {
            // Only the left part is requested, and its end point is the split point at fraction i
            // / divide.
            Math2D.subdivideLin2DInto(line, i * 1.0 / (double) divide, left, null);
            point2Ds.add(left.getP2());
        }
    }

    private static void subdivideQuadCurve2D(QuadCurve2D curve, Collection<Point2D> point2Ds, int divide) {
        point2Ds.add(curve.getP1());
        // For a QuadCurve2D, getP2 is the end point, not the control point.
        point2Ds.add(curve.getP2());
        QuadCurve2D left = new QuadCurve2D.Double();
        for (int i = 1; i < divide; i++) {
            Math2D.subdivideQuadCurve2D(curve, i * 1.0 / (double) divide, left, null);
            point2Ds.add(left.getP2());
        }
    }

    private static void divideCubicCurve2D(CubicCurve2D curve, Collection<Point2D> point2Ds, int divide) {
        point2Ds.add(curve.getP1());
        point2Ds.add(curve.getP2());
        CubicCurve2D left = new CubicCurve2D.Double();
        for (int i = 1; i < divide; i++) {
            Math2D.subdivideCubicCurve2D(curve, i * 1.0 / (double) divide, left, null);
            point2Ds.add(left.getP2());
        }
    }
}
