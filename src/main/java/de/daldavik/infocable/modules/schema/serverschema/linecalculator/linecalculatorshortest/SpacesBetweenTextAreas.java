/*
 * Wraps the list of horizontal spaces produced by SpacesBetweenTextAreaCalculator and answers
 * column queries against it. Each query converts an x value to a j column relative to the scheme
 * location, then checks which spaces contain that column or lie to its right. The add methods
 * record a port node in the first matching space, which lowers that space's free-line count in
 * later checks. The list is stored by reference, so changes made by the creator stay visible here.
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest;

import de.daldavik.infocable.modules.schema.serverschema.SchemeGroupConstants;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.CoordinateUtil;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;

import java.util.List;

/**
 * Diese Klasse enthält alle Abstände zwischen Textfeldern.
 *
 */
public class SpacesBetweenTextAreas {

    /**
     * Package-private and never null-checked, so a null list makes every query throw.
     */
    List<SpaceBetweenTextAreasHorizontal> spaces;

    public SpacesBetweenTextAreas(List<SpaceBetweenTextAreasHorizontal> spaces) {
        this.spaces = spaces;
    }

    public void setSpaces(List<SpaceBetweenTextAreasHorizontal> spaces) {
        this.spaces = spaces;
    }

    public List<SpaceBetweenTextAreasHorizontal> getSpaces() {
        return spaces;
    }

    /**
     * Fügt den Knoten in den Space neben dem Textfeld links ein.
     */
    public void addNodeToSpaceOnLeft(J2DRectangleServerSchema rectangle, J2DServerPortNodeImpl portNode,
            ServerSchemeComponent component) {
        // Subtracting 0.0001 from the rectangle's left x makes the lookup use a point just left of
        // the text area.
        int jCoordinate = CoordinateUtil.calculateJFromX(rectangle.getRectangle().getX() - 0.0001,
                component.getLocationOfServerScheme().getX());

        // Only forward ranges (start <= end) match here, unlike addNodeToSpaceOnRight. If no space
        // matches, the node is not recorded anywhere.
        for (SpaceBetweenTextAreasHorizontal space : spaces) {
            if (space.getStartCoordinate() <= jCoordinate && jCoordinate <= space.getEndCoordinate()) {
                space.addNodeToSpace(portNode);
                return;
            }
        }
    }

    /**
     * Fügt den Knoten in den Space neben dem Textfeld rechts ein.
     */
    public void addNodeToSpaceOnRight(J2DRectangleServerSchema rectangle, J2DServerPortNodeImpl portNode,
            ServerSchemeComponent component, SchemeGroupConstants constants) {
        // The lookup point is just past the text area's right side: left x plus the text-area
        // width plus 0.0001.
        int jCoordinate = CoordinateUtil.calculateJFromX(rectangle.getRectangle().getX() + constants.getTextAreaWidth() + 0.0001,
                component.getLocationOfServerScheme().getX());

        for (SpaceBetweenTextAreasHorizontal space : spaces) {
            if (coordinateIsInSpace(space, jCoordinate)) {
                space.addNodeToSpace(portNode);
                return;
            }
        }
    }

    /**
     * Ist genug Platz relativ zu der x-Koordinate.
     */
    public boolean checkIfEnougSpace(double x, ServerSchemeComponent component) {
        // The first space containing the column decides the result, and a column outside all
        // spaces gives false. Free lines must be above zero, so an exactly full space, or one with
        // a start above its end, reports no room.
        int jCoordinate = CoordinateUtil.calculateJFromX(x - 0.001, component.getLocationOfServerScheme().getX());

        for (SpaceBetweenTextAreasHorizontal space : spaces) {
            if (coordinateIsInSpace(space, jCoordinate)) {
                if (space.numberOfFreeLinesInSpace() > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Accepts the range in either order, so a space whose end is below its start still matches
     * columns between the two values.
     */
    private boolean coordinateIsInSpace(SpaceBetweenTextAreasHorizontal space, int jCoordinate) {
        if (space.getStartCoordinate() <= jCoordinate && jCoordinate <= space.getEndCoordinate()) {
            return true;
        } else if (space.getEndCoordinate() <= jCoordinate && jCoordinate <= space.getStartCoordinate()) {
            return true;
        }
        return false;
    }

    /**
     * Zählt wieviele freie Linien relativ zur x-Koordinate nach rechts vorhanden sind.
     */
    public int countLeftSpaceOnRight(double x, ServerSchemeComponent component) {
        int count = 0;
        // With spaces [3, 9] and [20, 29] and a column of 5, only the second space counts, because
        // the first starts below 5. Negative free-line counts reduce the sum.
        int jCoordinate = CoordinateUtil.calculateJFromX(x - 0.001, component.getLocationOfServerScheme().getX());
        for (SpaceBetweenTextAreasHorizontal space : spaces) {
            if (space.getStartCoordinate() >= jCoordinate) {
                count += space.numberOfFreeLinesInSpace();
            }
        }
        return count;
    }

    /**
     * Ist die Koordinate relativ zur x-Koordinate innerhalb der Scheme Bounds.
     */
    public boolean checkIfCoordinateIsInServerSchemeBounds(double x, ServerSchemeComponent component) {
        // Only forward ranges are checked, so a column that falls in a space with start above end,
        // or in the gap between spaces, gives false.
        int jCoordinate = CoordinateUtil.calculateJFromX(x - 0.001, component.getLocationOfServerScheme().getX());
        for (SpaceBetweenTextAreasHorizontal space : spaces) {
            if (space.getStartCoordinate() <= jCoordinate && jCoordinate <= space.getEndCoordinate()) {
                return true;
            }
        }
        return false;

    }
}
