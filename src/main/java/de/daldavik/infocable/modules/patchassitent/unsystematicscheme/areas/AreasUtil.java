/*
 * Picks the side of the component a port group is nearest to, using the distances in its
 * DistanceToComponentBounds. A side wins only if its distance is smaller than each competitor by
 * at least minTolerance; otherwise NONE is returned, so near ties are left unassigned.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea.DistanceToComponentBounds;

public class AreasUtil {

    /**
     * Berechnet in welcher Horizontalen Area der PortGroup liegt.
     */
    public static Area calculateAreaHorizontal(PortGroup portGroup, double minTolerance) {

        DistanceToComponentBounds distanceToBounds = portGroup.getDistanceToComponentBounds();

        double distanceToUpperBounds = distanceToBounds.getDistanceToUpperBound();
        double distanceToBottomBounds = distanceToBounds.getDistanceToBottomBound();

        // With tolerance 0.01, upper 100 and bottom 200 give TOP, while upper 100 and bottom
        // 100.005 pass neither test and give NONE; left and right distances are ignored here.
        if (isSmallerWithTolerance(distanceToUpperBounds, distanceToBottomBounds, minTolerance)) {
            return Area.TOP;
        } else if (isSmallerWithTolerance(distanceToBottomBounds, distanceToUpperBounds, minTolerance)){
            return Area.BOTTOM;
        } else {
            return Area.NONE;
        }
    }

    /**
     * Berechnet in welcher Area der PortGroup liegt.
     */
    public static Area calculateNearestPosition(PortGroup portGroup, double minTolerance)  {

        DistanceToComponentBounds distanceToBounds = portGroup.getDistanceToComponentBounds();

        double distanceToUpperBounds = distanceToBounds.getDistanceToUpperBound();
        double distanceToBottomBounds = distanceToBounds.getDistanceToBottomBound();
        double distanceToRightBounds = distanceToBounds.getDistanceToRightBound();
        double distanceToLeftBounds = distanceToBounds.getDistanceToLeftBound();


        // With a positive minTolerance at most one branch can succeed, since the winner must beat
        // all three others; with zero tolerance and equal minima the checks run in the order TOP,
        // BOTTOM, RIGHT, LEFT, so TOP wins.
        if (isSmallerWithTolerance(distanceToUpperBounds, distanceToBottomBounds, distanceToRightBounds, distanceToLeftBounds, minTolerance)) {
            return Area.TOP;
        }else if (isSmallerWithTolerance(distanceToBottomBounds, distanceToUpperBounds, distanceToRightBounds, distanceToLeftBounds, minTolerance)) {
            return Area.BOTTOM;
        }else if (isSmallerWithTolerance(distanceToRightBounds, distanceToBottomBounds, distanceToUpperBounds,  distanceToLeftBounds, minTolerance)) {
            return Area.RIGHT;
        }else if (isSmallerWithTolerance(distanceToLeftBounds, distanceToRightBounds, distanceToBottomBounds, distanceToUpperBounds, minTolerance)) {
            return Area.LEFT;
        }

        return Area.NONE;

    }

    /**
     * True only when a is at least minTolerance below each of b, c and d.
     */
    private static boolean isSmallerWithTolerance(double a, double b, double c, double d, double minTolerance){
        if (a <= b - minTolerance && a <= c - minTolerance && a <= d - minTolerance) {
            return true;
        }

        return false;
    }

    private static boolean isSmallerWithTolerance(double a, double b, double minToleranceForSameDistance) {
        if (a <= b - minToleranceForSameDistance) {
            return true;
        }

        return false;
    }


}
