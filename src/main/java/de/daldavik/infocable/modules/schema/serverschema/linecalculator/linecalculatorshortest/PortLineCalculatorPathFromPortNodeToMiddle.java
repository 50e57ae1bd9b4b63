/*
 * Builds one drawable orthogonal path per port node, running from the node's middle point to its
 * target point for line calculation. The public calculatePaths walks the four position groups of a
 * PortNodeHolderForPathCalculation in a fixed order, and within each group it routes the nodes
 * whose target lies left, then those whose target lies right. Every path is computed against the
 * shared rectangles grid and then handed to the path builder's invalidator together with that
 * grid, so earlier routes can influence later ones. The three setters must all be called before
 * calculatePaths.
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest;

import de.daldavik.infocable.modules.patchassitent.PaintProperties;
import de.daldavik.infocable.modules.schema.j2d.ServerSchemeConstants;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.CoordinateUtil;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.J2DPath;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.LineComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.simpleorthogonalpath.NoValidPathFound;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.simpleorthogonalpath.PathBuilderOrthogonalSimple;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PortLineCalculatorPathFromPortNodeToMiddle {

    /**
     * Router and invalidator source, set through setPathBuilder; calculatePath dereferences it
     * without a null check.
     */
    private PathBuilderOrthogonalSimple pathBuilder;
    /**
     * Grid passed both to computePath and to the invalidator on every path, so it is state shared
     * across all nodes of one calculatePaths run.
     */
    private J2DRectangleServerSchema[][] rectangles;
    /**
     * Supplies the scheme location that turns node points into grid coordinates in computeSource
     * and computeTarget.
     */
    private ServerSchemeComponent component;

    /**
     * Erzeugt für jeden Port-Knoten ein J2DPath-Objekt, um dannach vom Punkt der Komponenten zum Einstiegspunkt im Textfeld
     * eine Linie zu zeichnen.
     *
     * @param portNodeHolder: Klasse mit den Knoten für die Linienberechnung.
     */
    public HashMap<J2DServerPortNodeImpl, J2DPath> calculatePaths(PortNodeHolderForPathCalculation portNodeHolder)
            throws NoValidPathFound {
        // The map is keyed by node, so a node returned for two positions keeps only the path
        // computed last.
        HashMap<J2DServerPortNodeImpl, J2DPath> paths = new HashMap<>();

        // The order is left, above, below, right; since the grid is shared across calls, changing
        // this order can change the routes produced.
        PositionInServerscheme[] positionsSorted = getPositionsSorted();
        for (int i = 0; i < positionsSorted.length; i++) {
            // A null list for a position makes the helpers fail with a NullPointerException in
            // their for-each loops.
            List<J2DServerPortNodeImpl> nodes = portNodeHolder.getNodes(positionsSorted[i]);

            // Left-bound nodes of a group are routed before right-bound ones; if NoValidPathFound
            // is thrown, the paths collected so far are dropped, but the grid has already been
            // handed to the invalidator for them.
            HashMap<J2DServerPortNodeImpl, J2DPath> pathsWithTargetLeft = calculatePathsWithTargetLeft(nodes);
            paths.putAll(pathsWithTargetLeft);
            HashMap<J2DServerPortNodeImpl, J2DPath> pathsWithTargetRight = calculatePathsWithTargetRight(nodes);
            paths.putAll(pathsWithTargetRight);
        }
        return paths;
    }

    private HashMap<J2DServerPortNodeImpl, J2DPath> calculatePathsWithTargetLeft(List<J2DServerPortNodeImpl> nodes)
            throws NoValidPathFound {
        List<J2DServerPortNodeImpl> nodesWithTargetLeft = getNodesWithTargetLeftSorted(nodes);
        return calculatePaths(nodesWithTargetLeft);
    }

    private HashMap<J2DServerPortNodeImpl, J2DPath> calculatePathsWithTargetRight(List<J2DServerPortNodeImpl> nodes)
            throws NoValidPathFound {
        List<J2DServerPortNodeImpl> nodesWithTargetRight = getNodesWithTargetRightSorted(nodes);
        return calculatePaths(nodesWithTargetRight);
    }

    /**
     * Erzeugt für jeden Knoten ein J2DPath-Objekt, um dannach vom Punkt der Komponenten zum Einstiegspunkt im Textfeld
     * eine Linie zu zeichnen.
     */
    private HashMap<J2DServerPortNodeImpl, J2DPath> calculatePaths(List<J2DServerPortNodeImpl> portNodes)
            throws NoValidPathFound {
        HashMap<J2DServerPortNodeImpl, J2DPath> paths = new HashMap<>();
        for (J2DServerPortNodeImpl portNode : portNodes) {
            LineComponent source = computeSource(portNode);
            LineComponent target = computeTarget(portNode);
            // Routing starts from the node's middle point, and the returned path starts at the
            // grid-derived points.
            J2DPath j2dpath = calculatePath(source, target);
            // The exact middle point is prepended as the first point; getMiddlePoint must return a
            // Point2D.Double, or the cast throws ClassCastException.
            j2dpath.addPoint(0, (Point2D.Double) portNode.getMiddlePoint());

            paths.put(portNode, j2dpath);
        }
        return paths;
    }

    private J2DPath calculatePath(LineComponent source, LineComponent target) throws NoValidPathFound {
        List<LineComponent> pathComponents = pathBuilder.computePath(source, target, rectangles);
        // Both the routed cells and the target cell are passed to the invalidator with the same
        // grid that the next computePath call receives.
        pathBuilder.getInvalidator().invalidateRectangles(pathComponents, rectangles);
        pathBuilder.getInvalidator().invalidateRectangle(target, rectangles);

        // Grid cells are turned into drawing points, and then a fixed line colour and a stroke
        // width of 1 are attached as paint properties.
        J2DPath path = new J2DPath(PathUtil.rectanglesToPoints(pathComponents, rectangles));
        path.setProperty(PaintProperties.COLOR.name(), ServerSchemeConstants.LINE_COLOR.getRGB());
        path.setProperty(PaintProperties.STROKE.name(), 1f);

        return path;
    }

    /**
     * Liefert eine Liste mit Knoten, bei denen der Zielpunkt links vom Komponentenpunkt liegt, wobei der Zielpunkt am
     * nächsten zum Komponentenpunkt liegt.
     */
    private List<J2DServerPortNodeImpl> getNodesWithTargetLeftSorted(List<J2DServerPortNodeImpl> portNodesSorted) {
        List<J2DServerPortNodeImpl> nodesWithTargetLeft = new LinkedList<>();
        for (J2DServerPortNodeImpl node : portNodesSorted) {
            if (targetIsLeft(node)) {
                nodesWithTargetLeft.add(node);
            }
        }
        // Sorted only by DistanceToDummyPointComparator; the incoming list order is not kept.
        nodesWithTargetLeft.sort(new DistanceToDummyPointComparator());
        return nodesWithTargetLeft;
    }

    /**
     * Liefert eine Liste mit Knoten, bei denen der Zielpunkt rechts vom Komponentenpunkt liegt, wobei der am weitesten
     * vom Komponentenpunkt entfernte zurück gegeben wird.
     */
    private List<J2DServerPortNodeImpl> getNodesWithTargetRightSorted(List<J2DServerPortNodeImpl> portNodesSorted) {
        List<J2DServerPortNodeImpl> nodesWithTargetRight = new LinkedList<>();
        for (J2DServerPortNodeImpl node : portNodesSorted) {
            if (!targetIsLeft(node)) {
                nodesWithTargetRight.add(node);
            }
        }

        // The same comparator is used as on the left side, and the result is then reversed, so
        // right-bound nodes are routed in the opposite order.
        nodesWithTargetRight.sort(new DistanceToDummyPointComparator());
        Collections.reverse(nodesWithTargetRight);
        return nodesWithTargetRight;
    }

    /**
     * Ist der Zielpunkt des Knotens links vom Komponentenpunkt.
     */
    private boolean targetIsLeft(J2DServerPortNodeImpl node) {
        // Strict comparison, so a target with the same x as the middle point counts as right-bound
        // and lands in the right group.
        if (node.getTargetPointForLineCalculation().getX() < node.getXCoordinateOfMiddlePoint()) {
            return true;
        }
        return false;
    }

    /**
     * Erzeugt die Zielkomponente für die Linienberechnung.
     */
    private LineComponent computeTarget(J2DServerPortNodeImpl node) {
        Point2D targetPoint = node.getTargetPointForLineCalculation();
        // The target point is converted relative to the scheme location, the same way
        // computeSource converts the middle point.
        Coordinate targetCoordinate = CoordinateUtil.calculateCoordinateFromPoint(targetPoint,
                component.getLocationOfServerScheme());
        return new LineComponent(targetCoordinate);
    }

    /**
     * Liefert die Startkomponente für die Linienberechnung.
     */
    private LineComponent computeSource(J2DServerPortNode node) {
        Coordinate sourceCoordinate = CoordinateUtil.calculateCoordinateFromPoint(node.getMiddlePoint(),
                component.getLocationOfServerScheme());
        return new LineComponent(sourceCoordinate);
    }

    public void setRectangles(J2DRectangleServerSchema[][] rectangles) {
        this.rectangles = rectangles;
    }

    public void setPathBuilder(PathBuilderOrthogonalSimple pathBuilder) {
        this.pathBuilder = pathBuilder;
    }

    private PositionInServerscheme[] getPositionsSorted() {
        // A fresh array is built on each call, so callers cannot alter the routing order for later
        // calls.
        PositionInServerscheme[] sortedPositions = {PositionInServerscheme.LEFT, PositionInServerscheme.ABOVE,
                PositionInServerscheme.BELOW, PositionInServerscheme.RIGHT};
        return sortedPositions;
    }

    public void setComponent(ServerSchemeComponent component) {
        this.component = component;
    }
}
