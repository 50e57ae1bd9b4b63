/*
 * Sorts rectangles by area, largest first.
 */
package de.daldavik.infocable.modules.patchassitent.input;

import java.awt.Rectangle;
import java.util.Comparator;

public class RectangleComparator implements Comparator<Rectangle> {

    @Override
    public int compare(Rectangle rectangle1, Rectangle rectangle2) {
        double area1 = rectangle1.getWidth() * rectangle1.getHeight();
        double area2 = rectangle2.getWidth() * rectangle2.getHeight();

        // The areas are compared in reverse order, so a 2×3 rectangle (area 6) comes before a 1×1
        // rectangle (area 1).
        return Double.compare(area2, area1); // Sort in descending order
    }
}
