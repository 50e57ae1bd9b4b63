package de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest;

import de.daldavik.infocable.modules.patchassitent.PaintProperties;
import de.daldavik.infocable.modules.schema.j2d.ServerSchemeConstants;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.CoordinateUtil;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.J2DPath;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.J2DPathUtil;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.LineComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.simpleorthogonalpath.NoValidPathFound;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.simpleorthogonalpath.PathBuilderOrthogonalSimple;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Teil des PortLineCalculators;
 * Erzeugt die ersten Schritte für die Pfadberechnung, bei denen der Pfad von der TextArea
 * auf einer der 4 Seiten der Serverschemakomponente startet und an der Mitte der jeweiligen
 * Seite endet.
 *
 * Hinweise zur Einordnung:
 * Die Portline zwischen 2 Ports wird in 2 Abschnitte unterteilt: die erste Komponente,
 * die by PortLineCalculatorFromTextAreaToMiddle erzeugt wird, ist vom Port bis zur
 * Mitte der Komponente und die zweite Komponente, die von PortLineCalculatorPathFromPortNodeToMiddle erzeugt wird,
 * ist von der anderen Seite der Mitte bis zum zweiten Port.
 * Diese Einteilung macht es leichter, Leitungen zu erzeugen.
 */
public class PortLineCalculatorFromTextAreaToMiddle {
    /**
     * Gibt das Gitter / Die Rechtecke wieder
     */
    private J2DRectangleServerSchema[][] rectangles;
    /**
     * Dieser PathBuilder bildet das Herzstück PortLineCalculators.
     * Wird eine neue Leitung berechnet, wird sie mithilfe dieses PathBuilders berechnet.
     * Der PathBuilder kann für verschiedene Orientation - Kombinationen benutzt werden.
     */
    private PathBuilderOrthogonalSimple pathBuilder;
    /**
     * Der Target - Punkt für eine Leitung, die in die Mitte der Komponente führt, wird von diesem
     * TargetCalculator berechnet.
     */
    private TargetCalculatorHorizontalShortest targetCalculator;
    /**
     * Komponente der Closette-Schale
     */
    private ServerSchemeComponent component;

    /**
     * Erzeugt Pfade von der Textarea bis zur Mitte der Schale.
     *
     * @param component
     * @param portNodeHolder
     * @return
     * @throws NoValidPathFound
     */
    protected HashMap<J2DServerPortNodeImpl,J2DPath> calculatePaths(ServerSchemeComponent component, PortNodeHolderForPathCalculation portNodeHolder) throws NoValidPathFound {

        this.component = component;
        // Every calculation of this instance reads this field, so it must be set before any path
        // is computed.
        PositionInServerscheme[] positionsSorted = getPositionsSorted();

        HashMap<J2DServerPortNodeImpl,J2DPath> paths = new HashMap<>();

        //Die Reihenfolge in der sortierten Liste ist die Reihenfolge, in der die Berechnung vollzogen wird
        //Wurde links eine Leitung hinzugefügt, so kann oben eine weiter rechte genommen werden.
        for(int i = 0; i < positionsSorted.length; i++){
            // Each computed path invalidates its grid rectangles, so later positions must route
            // around earlier lines; changing this order changes the resulting layout.
            HashMap<J2DServerPortNodeImpl, J2DPath> pathsForPosition = calculatePathsForPosition(positionsSorted[i], portNodeHolder);
            // putAll overwrites an existing entry, so a node listed under two positions keeps only
            // the path from the later position.
            paths.putAll(pathsForPosition);
        }

        return paths;
    }

    /**
     * Führt für alle Textareas von einem Port an der angegebenen Orientation eines Ports
     * den ersten Linienabschnitt durch.
     *
     * @return
     * @throws NoValidPathFound
     */
    private HashMap<J2DServerPortNodeImpl,J2DPath> calculatePathsForPosition(PositionInServerscheme position, PortNodeHolderForPathCalculation nodesHolder) throws NoValidPathFound {

        List<J2DServerPortNodeImpl> nodes = nodesHolder.getNodes(position);

        // An empty side yields an empty map and skips the nearest-coordinate lookup, which is
        // given the whole node list.
        if(nodes.isEmpty()){
            return new HashMap<>();
        }

        if (position == PositionInServerscheme.ABOVE || position == PositionInServerscheme.BELOW) {
           return calculatePathForAboveAndBelow(position, nodes);
        } else {
            return calculatePathsForLeftAndRight(position, nodes);
        }
    }

    /**
     * Erzeugt die ersten Abschnitte für die Verbindungen zwischen Textarea und
     * dem nächsten Objekt von links oder rechts.
     * @param nodes
     * @param position
     * @return
     * @throws NoValidPathFound
     */
    private HashMap<J2DServerPortNodeImpl, J2DPath> calculatePathsForLeftAndRight(PositionInServerscheme position, List<J2DServerPortNodeImpl> nodes) throws NoValidPathFound {
        // Sorting ascending by x puts the leftmost text area first, which is the nearest one for
        // the LEFT side.
        sortByXCoordinateOfTextArea(nodes);

        if (position == PositionInServerscheme.RIGHT) {
            //Wir fangen mit dem nähesten an (also rechts)
            Collections.reverse(nodes);
        }

        // Computed after sorting; the value depends only on the set of nodes, not on their order.
        double xNearest = calculateNearestX(position, nodes);
        return calculatePathes(nodes, xNearest, false);
    }

    /**
     * Erzeugt die ersten Abschnitte für die Verbindungen für
     * Leitungen zwischen Textarea und der nächsten Buchse,
     * die von oben oder unten Buchsen anfahren.
     * Sind also mit eine Y-Koordinate verbunden.
     *
     * @param orientation
     * @param nodes
     * @return
     * @throws NoValidPathFound
     */
    private HashMap<J2DServerPortNodeImpl, J2DPath> calculatePathForAboveAndBelow(PositionInServerscheme orientation, List<J2DServerPortNodeImpl> nodes) throws NoValidPathFound {
        // Computed before sorting, unlike the left/right case; the result depends only on the set
        // of nodes, so the order of these two steps does not matter.
        double yNearestAbove = calculateNearestY(orientation, nodes);
        sortByYCoordinateOfTextArea(nodes);

        if(orientation == PositionInServerscheme.BELOW){
            //Wir fangen mit dem nähesten an (also unten)
            Collections.reverse(nodes);
        }
        // Passing true makes the target calculator treat the coordinate as a y-height instead of
        // an x-position.
        return calculatePathes(nodes, yNearestAbove, true);
    }

    private HashMap<J2DServerPortNodeImpl,J2DPath> calculatePathes(List<J2DServerPortNodeImpl> textAreasBelow, double yNearest, boolean isAboveOrBelow) throws NoValidPathFound {
        HashMap<J2DServerPortNodeImpl, J2DPath> firstPartOfPathes = new HashMap<>();

        // Nodes are routed one by one in list order, and each path blocks its rectangles for the
        // ones after it, so the node routed first gets the most direct line.
        for (J2DServerPortNodeImpl node : textAreasBelow) {
            LineComponent source = calculateSource(node);
            LineComponent target = calculateTarget(yNearest, isAboveOrBelow, node);
            // Throws NoValidPathFound if the builder finds no route; the whole calculation then
            // stops and no partial map is returned.
            J2DPath j2dpath = calculatePath(source, target);
            addFirstStepToPath(j2dpath, node);
            firstPartOfPathes.put(node, j2dpath);
        }

        return firstPartOfPathes;
    }

    /**
     * Use PathCalculator to calculate path.
     * Path is translated to graphical path and adjusted for painting.
     *
     * @param source
     * @param target
     * @return
     * @throws NoValidPathFound
     */
    private J2DPath calculatePath(LineComponent source, LineComponent target) throws NoValidPathFound {
        List<LineComponent> pathComponents = pathBuilder.computePath(source, target, rectangles);
        // The rectangles used by this path are marked so that later paths cannot reuse them; this
        // state persists in the shared grid array.
        pathBuilder.getInvalidator().invalidateRectangles(pathComponents, rectangles);
        // Points come out of the grid rectangles' centres, so the text area's own end point is
        // still missing here and is added afterwards.
        J2DPath path = new J2DPath(PathUtil.rectanglesToPoints(pathComponents, rectangles));
        path.setProperty(PaintProperties.COLOR.name(), ServerSchemeConstants.LINE_COLOR.getRGB());
        path.setProperty(PaintProperties.STROKE.name(), 1f);

        return path;
    }

    private boolean pathIsValid() {
        return true;
    }

    private LineComponent calculateTarget(double nearestCoordinate, boolean isAboveOrBelow, J2DServerPortNodeImpl node) {
        // For left/right nodes the coordinate is an x-position, for above/below a y-height,
        // selected by isAboveOrBelow.
        LineComponent targetComponent = targetCalculator.computeTargetForFirstPartOfPath(node, nearestCoordinate, isAboveOrBelow);
        return targetComponent;
    }

    private LineComponent calculateSource(J2DServerPortNodeImpl node) {
        Coordinate sourceCoordinate = getNearestValidSource(node);
        return new LineComponent(sourceCoordinate);
    }

    /**
     * Returns the positions of server schemes sorted.
     * The position where the port line calculation starts in the first place
     * are in the beginning.
     *
     * @return
     */
    private PositionInServerscheme[] getPositionsSorted() {
        //<-----
        //links zuerst, damit die Bewegung nach außen geht von innen
        //Wird rechts zuerst gemacht,
        //regeln sich oben die Linien nach rechts und von rechts beginnen vorher
        //zu füllen. Mittlerweile füllen wir links
        PositionInServerscheme[] sortedPositions = {PositionInServerscheme.LEFT, PositionInServerscheme.ABOVE, PositionInServerscheme.BELOW, PositionInServerscheme.RIGHT};

        return sortedPositions;
    }

    /**
     * Für Linienabschnitte in Richtung oben oder unten wird Leitung verwendet,
     * die an der y-Höhe am nächsten liegt.
     * Berechnet die Y-Koordinate der TextArea, die sich am nächsten befindet
     *
     * @param position
     * @param portNodesAbove
     * @return
     */
    private double calculateNearestY(PositionInServerscheme position, List<J2DServerPortNodeImpl> portNodesAbove) {
        if (position == PositionInServerscheme.ABOVE) {
            return J2DPathUtil.calculateYCoordinateOfNearestTextAreaAbove(portNodesAbove);
        }
        return J2DPathUtil.calculateYCoordinateOfNearestTextAreaBelow(portNodesAbove, component);
    }

    /**
     *
     * Für Linienabschnitte in Richtung links oder rechts wird die Leitung verwendet,
     * die an der x-Position am nächsten liegt.
     * Berechnet die X-Koordinate der TextArea, die sich am nächsten befindet
     *
     *
     * @param position
     * @param portNodesAbove
     * @return
     */
    private double calculateNearestX(PositionInServerscheme position, List<J2DServerPortNodeImpl> portNodesAbove) {
        if (position == PositionInServerscheme.LEFT) {
            return J2DPathUtil.calculateXCoordinateOfNearestTextAreaLeft(portNodesAbove, component);
        }
        return J2DPathUtil.calculateXCoordinateOfNearestTextAreaRight(portNodesAbove, component);
    }

    private void addFirstStepToPath(J2DPath j2dpath, J2DServerPortNode node) {
        // The text area's line end is inserted at index 0 so the drawn line starts exactly at the
        // text area and not at the first grid cell's centre. The cast requires getTargetOfLine to
        // return a Point2D.Double.
        j2dpath.getPathPoints().add(0, (Point2D.Double) node.getTextArea().getTargetOfLine());
    }

    private Coordinate getNearestValidSource(J2DServerPortNode node) {
        Point2D textAreaTarget = node.getTextArea().getTargetOfLine();
        Point2D nearestToTarget;
        // A point exactly on the line end could map to the wrong grid cell, so the source is
        // shifted 0.001 towards the side where the line leaves the text area.
        if (node.getTextArea().isTargetLineIsLeft()) {
            nearestToTarget = new Point2D.Double(textAreaTarget.getX() -0.001, textAreaTarget.getY());
        } else {
            nearestToTarget = new Point2D.Double(textAreaTarget.getX() +0.001, textAreaTarget.getY());
        }
        return CoordinateUtil.calculateCoordinateFromPoint(nearestToTarget, component.getLocationOfServerScheme());
    }

    /**
     * Alle J2DServerPortNodeImpl werden anhand ihrer TextArea-x-Koordinate sortiert
     * @param portNodes
     */
    private void sortByXCoordinateOfTextArea(List<J2DServerPortNodeImpl> portNodes) {
        // List.sort sorts in place and is stable, so nodes with equal x keep their relative order.
        portNodes.sort(new ComparatorXCoordinateTextArea());
    }

    /**
     * Alle J2DServerPortNodeImpl werden anhand ihrer TextArea-y-Koordinate sortiert
     * @param portNodes
     */
    private void sortByYCoordinateOfTextArea(List<J2DServerPortNodeImpl> portNodes) {
        // List.sort sorts in place and is stable, so nodes with equal y keep their relative order.
        portNodes.sort(new ComparatorYCoordinateTextArea());
    }

    /**
     * The same array is shared with the other calculators, so rectangles invalidated here are also
     * blocked for them.
     */
    protected void setRectangles(J2DRectangleServerSchema[][] rectangles) {
        this.rectangles = rectangles;
    }

    public void setPathBuilder(PathBuilderOrthogonalSimple pathBuilder) {
        this.pathBuilder = pathBuilder;
    }

    public void setTargetCalculator(TargetCalculatorHorizontalShortest targetCalculator) {
        this.targetCalculator = targetCalculator;
    }
}
