package de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest;

import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;

import java.util.Comparator;

/**
 * Für ein paar J2DServerPortNodes wird anhand der Zielpunkte für die Linienberechnung verglichen.
 * Verglichen wird die x-Koordinate des Zielpunktes.
 * Wird als Comparator verwendet.
 */
public class DistanceToDummyPointComparator implements Comparator<J2DServerPortNodeImpl> {


    @Override
    public int compare(J2DServerPortNodeImpl node1, J2DServerPortNodeImpl node2) {

        double x1 = node1.getTargetPointForLineCalculation().getX();
        double x2 = node2.getTargetPointForLineCalculation().getX();

        // Only the x-coordinate of the target point is compared; nodes whose targets differ only
        // in y compare as equal and keep their input order under a stable sort.
        return Double.compare(x1, x2);

    }
}
