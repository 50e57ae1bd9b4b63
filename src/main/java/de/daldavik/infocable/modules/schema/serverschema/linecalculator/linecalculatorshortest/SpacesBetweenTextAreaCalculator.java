/*
 * Turns text-area rectangles into horizontal spaces, which are column ranges on the line grid
 * between neighbouring text areas. Each rectangle's left x, plus the left and right edges of the
 * component bounds, is shifted right by the text-area width and converted to a j column. Duplicate
 * columns are removed and the rest sorted. Each pair of consecutive columns then becomes one
 * space. Two entry points gather the rectangles from port nodes or grid rectangles and then
 * delegate to the shared method.
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest;

import de.daldavik.infocable.modules.schema.serverschema.SchemeGroupConstants;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.CoordinateUtil;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class SpacesBetweenTextAreaCalculator {

    public SpacesBetweenTextAreas calculateSpaceBetweenTextAreass(List<Rectangle2D> textAreaNodes,
            ServerSchemeComponent component, SchemeGroupConstants constants) {
        List<SpaceBetweenTextAreasHorizontal> spacesList = new LinkedList<>();
        // The early return is needed because the loop below reads element 0, which would throw on
        // an empty list. With text areas present, the component edges always add columns as well.
        if (textAreaNodes.isEmpty()) {
            return new SpacesBetweenTextAreas(spacesList);
        }

        List<Integer> jCoordinatesSorted = calculateJCoordinatesOfSpacesSorted(textAreaNodes, component, constants);

        int currentJ = jCoordinatesSorted.get(0);
        // With n distinct columns this yields n-1 spaces; if only one column is found, the result
        // is empty.
        for (Integer jCoordinate : jCoordinatesSorted.subList(1, jCoordinatesSorted.size())) {
            // Adding 0.001 before truncation keeps a quotient such as 9.9999999 from dropping to
            // 9. For example, a width of 70 gives 10.
            int widthFactor = (int) (constants.getTextAreaWidth() / 7.0 + 0.001); //so eine potentielle kommazahl weg
            // Trace with columns [3, 20, 40] and widthFactor 10: the spaces are [3, 9] and [20,
            // 29]. When two columns are closer than widthFactor + 1, the end comes out below the
            // start; SpacesBetweenTextAreas.coordinateIsInSpace accepts either order.
            SpaceBetweenTextAreasHorizontal spaceBetween = new SpaceBetweenTextAreasHorizontal(currentJ,
                    jCoordinate - widthFactor - 1); //keine linien auf der gleichen linie wie das Textfeld
            currentJ = jCoordinate;
            spacesList.add(spaceBetween);
        }
        return new SpacesBetweenTextAreas(spacesList);

    }

    public SpacesBetweenTextAreas calculateSpaceBetweenTextAreas(List<J2DServerPortNode> portNodes,
            ServerSchemeComponent component, SchemeGroupConstants constants) {
        List<Rectangle2D> textAreaNodes = new LinkedList<>();
        portNodes.forEach((n) -> {
            // getBounds2D is called with false for every node's text area.
            textAreaNodes.add(n.getTextArea().getBounds2D(false));
        });

        return calculateSpaceBetweenTextAreass(textAreaNodes, component, constants);
    }

    public SpacesBetweenTextAreas calculateSpaceBetweenTextAreasss(List<J2DRectangleServerSchema> rectangles,
            ServerSchemeComponent component, SchemeGroupConstants constants) {
        List<Rectangle2D> textAreaNodes = new LinkedList<>();
        rectangles.forEach((n) -> {
            textAreaNodes.add(n.getRectangle());
        });

        return calculateSpaceBetweenTextAreass(textAreaNodes, component, constants);
    }

    private List<Integer> calculateJCoordinatesOfSpacesSorted(List<Rectangle2D> textAreaNodes,
            ServerSchemeComponent component, SchemeGroupConstants constants) {
        // Duplicates are removed as doubles first, and again as integer columns in
        // calculateJCoordinates.
        HashSet<Double> xCoordinates = new HashSet<>();

        //die Koordinaten der Bounding Box der Komponenten werden auch bebachtet
        textAreaNodes.forEach((Rectangle2D node) -> {
            xCoordinates.add(node.getX());
        });
        // The component's left and right bounds are treated like text-area left edges, so the
        // outermost spaces reach the component borders.
        xCoordinates.add(component.getBoundsOfComponent().getX());
        xCoordinates.add(component.getBoundsOfComponent().getX() + component.getBoundsOfComponent().getWidth());

        HashSet<Integer> jCoordinatesSet = calculateJCoordinates(xCoordinates, component, constants);

        List<Integer> jCoordinates = new ArrayList<>(jCoordinatesSet);
        Collections.sort(jCoordinates);
        return jCoordinates;
    }

    private HashSet<Integer> calculateJCoordinates(HashSet<Double> xCoordinates, ServerSchemeComponent component,
            SchemeGroupConstants constants) {
        HashSet<Integer> jCoordinates = new HashSet<>();
        for (Double xCoordinate : xCoordinates) {
            // Every x is moved right by the text-area width plus 0.001 before conversion, so a
            // column marks the right side of the area that starts at that x.
            int jCoordinate = CoordinateUtil.calculateJFromX(xCoordinate + constants.getTextAreaWidth() + 0.001,
                    component.getLocationOfServerScheme().getX());
            jCoordinates.add(jCoordinate);
        }
        return jCoordinates;
    }

}
