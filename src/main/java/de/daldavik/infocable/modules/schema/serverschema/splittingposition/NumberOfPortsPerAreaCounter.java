package de.daldavik.infocable.modules.schema.serverschema.splittingposition;

import de.daldavik.infocable.modules.schema.serverschema.J2DServerPortNodeUtil;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.util.List;

/**
 * Splits occupied port nodes into four quadrants around the centre of the bounding box of all
 * given nodes, both occupied and free.
 */
public class NumberOfPortsPerAreaCounter<E extends J2DServerPortNode> {

    /**
     * Counts the occupied J2DServerPortNodes of a List per area.
     *
     * @param portNodes A list of J2DServerPortNodes with a unknown distribution over the areas
     * @return The number of occupied J2DServerPortNodes in every area or an empty instance of NumberOfPortsPerArea
     * if the input list is empty
     */
    public NumberOfPortsPerArea count(List<E> portNodes) {
        // Return an empty instance if the input list is empty.
        if (portNodes.isEmpty()) return new NumberOfPortsPerArea();
        // Prepare the counters.
        int countMiddleLeft = 0;
        int countMiddleRight = 0;
        int countRightLower = 0;
        int countLeftLower = 0;
        int countRightUpper = 0;
        int countLeftUpper = 0;
        // Calculate predefined borders.
        double minX = J2DServerPortNodeUtil.calculateMinX(portNodes);
        double maxX = J2DServerPortNodeUtil.calculateMaxX(portNodes);
        double minY = J2DServerPortNodeUtil.calculateMinY(portNodes);
        double maxY = J2DServerPortNodeUtil.calculateMaxY(portNodes);
        // Find the middle point to be the midpoint between the extreme points calculated before.
        double middleX = (minX + maxX) / 2d;
        double middleY = (minY + maxY) / 2d;
        // Count for every port node in which area it is located.
        for (J2DServerPortNode node : portNodes) {
            if (node.isOccupied()) {
                // Nodes exactly on the vertical centre line count as left; nodes exactly on the
                // horizontal centre line are held back and split afterwards.
                if (node.getXOfMiddlePoint() <= middleX) {
                    if (node.getYOfMiddlePoint() > middleY) {
                        countLeftUpper++;
                    } else if (node.getYOfMiddlePoint() == middleY) {
                        countMiddleLeft++;
                    } else {
                        countLeftLower++;
                    }
                } else {
                    if (node.getYOfMiddlePoint() > middleY) {
                        countRightUpper++;
                    } else if (node.getYOfMiddlePoint() == middleY) {
                        countMiddleRight++;
                    } else {
                        countRightLower++;
                    }
                }
            }
        }
        // The port nodes that lie on the horizontal center line between the upper and the lower area are
        // now assigned to either of both areas.
        int[] countLeft = assignMiddlePorts(countMiddleLeft, countLeftUpper, countLeftLower);
        countLeftUpper = countLeft[0];
        countLeftLower = countLeft[1];
        int[] countRight = assignMiddlePorts(countMiddleRight, countRightUpper, countRightLower);
        countRightUpper = countRight[0];
        countRightLower = countRight[1];
        return new NumberOfPortsPerArea(countLeftUpper, countRightUpper, countLeftLower, countRightLower);
    }

    /**
     * Spreads ports lying on the centre line so that upper and lower end up as even as possible.
     * Example: upper 5, lower 2, middle 4 gives 3 to lower, then the last one goes to lower as the
     * odd remainder, so upper 5 and lower 6. The returned array is {upper, lower}.
     */
    private int[] assignMiddlePorts(int countMiddleLeft, int countLeftUpper, int countLeftLower) {
        if (countMiddleLeft > 0) {
            if (countLeftLower < countLeftUpper) {
                // If there are more occupied ports in the upper left area than in the lower left area add ports to the lower left area
                int diff = countLeftUpper - countLeftLower;
                int toAdd = Math.min(diff, countMiddleLeft);
                countLeftLower += toAdd;
                countMiddleLeft -= toAdd;
            }
            if (countLeftLower > countLeftUpper) {
                // If there are more occupied ports in the lower left area than in the upper left area add ports to the upper left area
                int diff = countLeftLower - countLeftUpper;
                int toAdd = Math.min(diff, countMiddleLeft);
                countLeftUpper += toAdd;
                countMiddleLeft -= toAdd;
            }
            // Any odd remainder goes to the lower area.
            int half = countMiddleLeft / 2;
            countLeftUpper += half;
            countLeftLower += (countMiddleLeft - half);
        }
        return new int[]{countLeftUpper, countLeftLower};
    }


}
