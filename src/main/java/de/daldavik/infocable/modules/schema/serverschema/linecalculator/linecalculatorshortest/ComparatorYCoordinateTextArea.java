package de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest;

import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.util.Comparator;

/**
 * Für ein paar J2DServerPortNodes wird anhand deren TextAreas verglichen.
 * Verglichen wird die y-Koordinate der Position der TextArea.
 * Wird als Comparator verwendet.
 */
public class ComparatorYCoordinateTextArea implements Comparator<J2DServerPortNode> {

    @Override
    public int compare(J2DServerPortNode node1, J2DServerPortNode node2) {

        double y1 = node1.getTextAreaLocation().getY();
        double y2 = node2.getTextAreaLocation().getY();
        // Double.compare orders ascending by y, treats NaN as larger than any number and -0.0 as
        // smaller than 0.0, so the order stays consistent for List.sort.
        return Double.compare(y1, y2);

    }
}
