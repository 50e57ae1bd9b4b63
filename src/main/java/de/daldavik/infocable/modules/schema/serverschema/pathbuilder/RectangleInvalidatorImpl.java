package de.daldavik.infocable.modules.schema.serverschema.pathbuilder;

import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.LineComponent;

import java.util.List;

/**
 * Marks the rectangles of the line components by the lines they carry: a horizontal line occupies
 * the rectangle horizontally, a vertical line vertically. Components outside the grid are skipped.
 */
public class RectangleInvalidatorImpl implements RectangleInvalidator<LineComponent> {

    /**
     * Only components that carry a line are marked. The path builder gives the lines to the inner
     * components once the path is complete, so the ends of a path stay free, and a path that is
     * still being built marks nothing.
     */
    @Override
    public void invalidateRectangles(List<LineComponent> path, J2DRectangleServerSchema[][] rectangles) {
        for (LineComponent component : path) {
            // Neighbour computation can give a negative or too large index; such components are
            // skipped rather than causing an exception.
            if (isInRectangles(component, rectangles)) {
                J2DRectangleServerSchema rectangle = rectangles[component.getI()][component.getJ()];
                // A component that carries both lines marks both directions.
                if (component.hasHorizontalLine()) {
                    rectangle.setOccupiedByLineareaHorizontal(true);
                }
                if (component.hasVerticalLine()) {
                    rectangle.setOccupiedByLineareaVertical(true);
                }
            }
        }
    }

    /**
     * Marks the rectangle of the component as it carries its lines; a component without a line
     * (an end of a path) occupies its rectangle in both directions.
     */
    @Override
    public void invalidateRectangle(LineComponent component, J2DRectangleServerSchema[][] rectangles) {
        // A component outside the grid is ignored, as in invalidateRectangles.
        if (!isInRectangles(component, rectangles)) {
            return;
        }
        J2DRectangleServerSchema rectangle = rectangles[component.getI()][component.getJ()];
        // For example, a horizontal line alone marks only horizontally. No line marks both
        // directions, and both lines mark both.
        boolean anyLine = component.hasHorizontalLine() || component.hasVerticalLine();
        if (!anyLine || component.hasHorizontalLine()) {
            rectangle.setOccupiedByLineareaHorizontal(true);
        }
        if (!anyLine || component.hasVerticalLine()) {
            rectangle.setOccupiedByLineareaVertical(true);
        }
    }

    private boolean isInRectangles(PathComponent component, J2DRectangleServerSchema[][] rectangles) {
        // The row is tested against rectangles.length before it is used as an index; the
        // short-circuit keeps that order. Each row's own length is checked, so rows of different
        // lengths work.
        return component.getI() >= 0 && component.getJ() >= 0
                && component.getI() < rectangles.length
                && component.getJ() < rectangles[component.getI()].length;
    }
}
