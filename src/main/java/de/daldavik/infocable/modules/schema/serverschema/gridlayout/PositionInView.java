/*
 * Names the four quadrants of the grid layout plus two middle areas and NONE, and offers static
 * helpers to classify a value and to group values. The classifiers compare with ==, so a null
 * argument simply yields false. The neighbour lookups map a quadrant to the quadrant sharing its
 * column or row. Every list helper builds a fresh LinkedList, so callers may change the result
 * freely.
 */
package de.daldavik.infocable.modules.schema.serverschema.gridlayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Stellt die zur Auswahl stehenden Bereiche der Viererleiste zur Verfügung.
 */
public enum PositionInView {
    /**
     * Linker Oberer Bereich der Viererleiste
     */
    UPPER_LEFT_AREA,
    /**
     * Rechter Oberer Bereich der Viererleiste
     */
    UPPER_RIGHT_AREA,
    /**
     * Linker Unterer Bereich der Viererleiste
     */
    LOWER_LEFT_AREA,
    /**
     * Rechter Unterer Bereich der Viererleiste
     */
    LOWER_RIGHT_AREA,

    /**
     * The middle values count as left (MIDDLE_LEFT_AREA only) and as middle, but never as upper,
     * lower or real areas.
     */
    MIDDLE_LEFT_AREA,

    MIDDLE_RIGHT_AREA,
    /**
     * Keine Angabe
     */
    NONE;


    /**
     * True only for the two upper quadrants; middle values, NONE and null all give false.
     */
    public static boolean isUpper(PositionInView position) {
        return position == PositionInView.UPPER_LEFT_AREA || position == UPPER_RIGHT_AREA;
    }

    public static boolean isLower(PositionInView position) {
        return position == LOWER_LEFT_AREA || position == LOWER_RIGHT_AREA;
    }

    /**
     * Unlike isUpper and isLower, this also accepts MIDDLE_LEFT_AREA.
     */
    public static boolean isLeft(PositionInView position) {
        return position == PositionInView.UPPER_LEFT_AREA || position == LOWER_LEFT_AREA || position == MIDDLE_LEFT_AREA;
    }

    public static boolean isMiddle(PositionInView position) {
        return position == PositionInView.MIDDLE_LEFT_AREA || position == MIDDLE_RIGHT_AREA;
    }

    /**
     * True only for the four quadrants; MIDDLE_LEFT_AREA, MIDDLE_RIGHT_AREA, NONE and null return
     * false.
     */
    public static boolean isRealValue(PositionInView position) {
        if (position == PositionInView.UPPER_LEFT_AREA || position == UPPER_RIGHT_AREA || position == PositionInView.LOWER_LEFT_AREA || position == LOWER_RIGHT_AREA) {
            return true;
        }

        return false;
    }

    public static List<PositionInView> getUpperPositions() {
        List<PositionInView> positions = new LinkedList<>();
        positions.add(UPPER_LEFT_AREA);
        positions.add(UPPER_RIGHT_AREA);
        return positions;
    }

    public static List<PositionInView> getLowerPositions() {
        List<PositionInView> positions = new LinkedList<>();
        positions.add(LOWER_LEFT_AREA);
        positions.add(LOWER_RIGHT_AREA);
        return positions;
    }

    /**
     * Lists the lower quadrant before the upper one, which is the reverse of the top-to-bottom
     * order the enum declares.
     */
    public static List<PositionInView> getLeftPositions() {
        List<PositionInView> positions = new LinkedList<>();
        positions.add(LOWER_LEFT_AREA);
        positions.add(UPPER_LEFT_AREA);
        return positions;
    }

    public static List<PositionInView> getRightPositions() {
        List<PositionInView> positions = new LinkedList<>();
        positions.add(LOWER_RIGHT_AREA);
        positions.add(UPPER_RIGHT_AREA);
        return positions;
    }

    /**
     * Filters values() in declaration order, so the result is UPPER_LEFT_AREA, UPPER_RIGHT_AREA,
     * LOWER_LEFT_AREA, LOWER_RIGHT_AREA.
     */
    public static List<PositionInView> valuesOfRealAreas() {
        List<PositionInView> valuesOfRealAreas = new LinkedList<>();
        for (PositionInView position : PositionInView.values()) {
            if(isRealValue(position)) {
                valuesOfRealAreas.add(position);
            }
        }

        return valuesOfRealAreas;
    }

    /**
     * Swaps upper and lower within the same column, e.g. UPPER_RIGHT_AREA gives LOWER_RIGHT_AREA,
     * and NONE maps to itself. Middle values match no case and return null, and a null argument
     * makes the enum switch throw NullPointerException.
     */
    public static PositionInView getVerticalNeighbour(PositionInView position) {
        PositionInView verticalNeighbour = null;

        switch (position) {
            case NONE:
                verticalNeighbour = NONE;
                break;
            case UPPER_LEFT_AREA:
                verticalNeighbour = LOWER_LEFT_AREA;
                break;
            case UPPER_RIGHT_AREA:
                verticalNeighbour = LOWER_RIGHT_AREA;
                break;
            case LOWER_LEFT_AREA:
                verticalNeighbour = UPPER_LEFT_AREA;
                break;
            case LOWER_RIGHT_AREA:
                verticalNeighbour = UPPER_RIGHT_AREA;
                break;
        }

        return verticalNeighbour;
    }

    /**
     * Swaps left and right within the same row, e.g. LOWER_LEFT_AREA gives LOWER_RIGHT_AREA, and
     * NONE maps to itself. As with the vertical lookup, middle values return null.
     */
    public static PositionInView getHorizontalNeighbour(PositionInView position) {
        PositionInView horizontalNeighbour = null;

        switch (position) {
            case NONE:
                horizontalNeighbour = NONE;
                break;
            case UPPER_LEFT_AREA:
                horizontalNeighbour = UPPER_RIGHT_AREA;
                break;
            case UPPER_RIGHT_AREA:
                horizontalNeighbour = UPPER_LEFT_AREA;
                break;
            case LOWER_LEFT_AREA:
                horizontalNeighbour = LOWER_RIGHT_AREA;
                break;
            case LOWER_RIGHT_AREA:
                horizontalNeighbour = LOWER_LEFT_AREA;
                break;
        }

        return horizontalNeighbour;
    }
}
