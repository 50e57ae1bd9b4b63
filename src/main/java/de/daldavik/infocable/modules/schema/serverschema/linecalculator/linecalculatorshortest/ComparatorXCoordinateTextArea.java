package de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest;

import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.util.Comparator;

/**
 * Für ein paar J2DServerPortNodes wird anhand deren TextAreas verglichen.
 * Verglichen wird die x-Koordinate der Position der TextArea.
 * Wird als Comparator verwendet.
 */
public class ComparatorXCoordinateTextArea implements Comparator<J2DServerPortNode> {

    @Override
    public int compare(J2DServerPortNode node1, J2DServerPortNode node2) {

        double x1 = node1.getTextAreaLocation().getX();
        double x2 = node2.getTextAreaLocation().getX();
        // Double.compare orders ascending by x, treats NaN as larger than any number and -0.0 as
        // smaller than 0.0, so the order stays consistent for List.sort.
        return Double.compare(x1, x2);

    }
}
