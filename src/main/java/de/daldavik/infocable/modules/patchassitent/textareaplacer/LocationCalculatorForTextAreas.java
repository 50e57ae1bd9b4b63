package de.daldavik.infocable.modules.patchassitent.textareaplacer;

import de.daldavik.infocable.modules.patchassitent.PatchAssistentConstants;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.schema.serverschema.SchemaComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;

/**
 *
 * Class for calculating the coordinates of a text area.
 *
 */
public abstract class LocationCalculatorForTextAreas<E extends J2DServerPortNode> {

    private GroupCalculator groupCalculator;

    protected PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType;

    /**
     * Calcutates the location for all relevant text areas.
     *
     * Uses the data set with setPortNodes(...) and setComponent(...).
     *
     * @return The resulting array contains x and y coordinates for every text
     * area. The first text area has indices 0 and 1. The second the indices
     * two and three. And so forth.
     *
     */
    protected abstract double[] calculateLocations();

    abstract void setPortNodes(List<E> portNodes);

    abstract void setComponent(SchemaComponent<E> component);

    public LocationCalculatorForTextAreas(PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType) {
        this.patchAssistentComponentType = patchAssistentComponentType;
    }

    /**
     * Throws NoSuchElementException on an empty list; the same holds for the three min/max helpers
     * below.
     */
    protected double maxXOfNodes(List<E> portNodes) {
        return portNodes.stream()
                .mapToDouble(node -> node.getXCoordinateOfMiddlePoint())
                .max()
                .orElseThrow(NoSuchElementException::new);
    }

    protected double maxYOfNodes(List<E> portNodes) {
        return portNodes.stream()
                .mapToDouble(node -> node.getYCoordinateOfMiddlePoint())
                .max()
                .orElseThrow(NoSuchElementException::new);
    }

    protected double minXOfNodes(List<E> portNodes) {
        return portNodes.stream()
                .mapToDouble(node -> node.getXCoordinateOfMiddlePoint())
                .min()
                .orElseThrow(NoSuchElementException::new);
    }

    protected double minYOfNodes(List<E> portNodes) {
        return portNodes.stream()
                .mapToDouble(node -> node.getYCoordinateOfMiddlePoint())
                .min()
                .orElseThrow(NoSuchElementException::new);
    }

    protected List<Double> calculateDistanceBetweenGroupsProportional(
            List<E> portNodes, List<Integer> sizesOfGroups, double spaceForAllTextAreas) {
        List<Double> sizeBetweenPortGroups = calculateSizeBetweenPortGroupes(portNodes, sizesOfGroups);
        // Takes 1750.0 per node off the available space; the rest is spread over the gaps between
        // groups in proportion to their sizes.
        double spaceLeftForSpacesBetweenTextAreas = spaceForAllTextAreas - portNodes.size() * PatchAssistentConstants.TEXTAREA_WIDTH;
        double sumOfAll = sumOfAll(sizeBetweenPortGroups);
        // With a single group the sum is 0, so the factor becomes infinite or NaN; the gap list is
        // empty then, so no distance uses it.
        double factor = spaceLeftForSpacesBetweenTextAreas / sumOfAll;

        List<Double> distanceBetweenGroups = new LinkedList<>();

        // The text areas do not fit in if the factor is negative.
        // The distance are not that important in this scenario.
        if (factor < 0) {
            // A factor of 1 keeps the raw gaps between groups when the text areas overflow the
            // space.
            factor = 1;
        }

        for (Double sizeBetween : sizeBetweenPortGroups) {
            distanceBetweenGroups.add(sizeBetween * factor);
        }

        return distanceBetweenGroups;
    }

    /**
     * Calculates the size between one portgroup and the next group.
     *
     * The size is the middle point of the first node of the second port group
     * minus the middle point of the last node of the first port group.
     *
     * In array element 0 is the size between group 1 and group 2. In array
     * element 1 the size between group 2 and group 3. And so forth.
     *
     */
    protected List<Double> calculateSizeBetweenPortGroupes(List<E> portNodes, List<Integer> sizesOfGroups) {
        List<Double> sizeBetweenPortGroupes = new LinkedList<>();
        int count = 0;

        for (Integer numberOfPorts : sizesOfGroups) {
            // After this loop count is the index just past the current group's last node, e.g.
            // sizes [2, 3] give 2 and then 5.
            for (int i = 1; i <= numberOfPorts; i++) {
                count++;
            }
            if (count < portNodes.size()) {
                E currentNode = portNodes.get(count - 1);
                E nextNode = portNodes.get(count);
                switch (patchAssistentComponentType) {
                    case HORIZONTAL:
                        sizeBetweenPortGroupes.add(nextNode.getMiddlePoint().getX()
                                - currentNode.getMiddlePoint().getX());
                        break;
                    case VERTICAL:
                        sizeBetweenPortGroupes.add(nextNode.getMiddlePoint().getY()
                                - currentNode.getMiddlePoint().getY());
                }
            }
        }
        return sizeBetweenPortGroupes;
    }

    protected double sumOfAll(List<Double> sizeBetweenPortGroupes) {
        Optional<Double> sumOfAll = sizeBetweenPortGroupes.stream()
                .reduce(Double::sum);
        return sumOfAll.orElse(0.0);
    }

    protected List<Integer> calculateSizesOfGroups(List<E> portNodes) {
        // This is an unchecked cast; a GroupCalculator must be set before the call or it throws
        // NullPointerException.
        return groupCalculator.calculateSizesOfGroups((List<J2DServerPortNode>) (List) portNodes);
    }

    public GroupCalculator getGroupCalculator() {
        return groupCalculator;
    }

    public void setGroupCalculator(GroupCalculator groupCalculator) {
        this.groupCalculator = groupCalculator;
    }

    /**
     * Uses the larger of the nodes' span on the axis and the minimum width the text areas need.
     */
    protected double calculateSpaceForAllTextAreas(SchemaComponent<E> component, List<E> portNodes, int numberOfGroups) {
        double minSpace = extensionOverTextAreas(component, portNodes, numberOfGroups);
        double distanceBetweenNodes = 0;

        switch (patchAssistentComponentType) {
            case HORIZONTAL:
                distanceBetweenNodes = maxXOfNodes(portNodes) - minXOfNodes(portNodes);
                break;
            case VERTICAL:
                distanceBetweenNodes = maxYOfNodes(portNodes) - minYOfNodes(portNodes);
        }

        if (distanceBetweenNodes >= minSpace) {
            return distanceBetweenNodes;
        }
        return minSpace;
    }

    private double extensionOverTextAreas(SchemaComponent<E> component, List<E> portNodes, int numberOfGroups) {
        // Each node gets one text area width, plus 1000.0 between neighbouring groups. For
        // example, 4 nodes of width 500 in 2 groups need 3000.
        double minextension = portNodes.size() * component.getConstants().getTextAreaWidth()
                + (numberOfGroups - 1) * PatchAssistentConstants.MIN_DISTANCE_BETWEEN_GROUPS;
        return minextension;
    }

    protected double calculateCoordinateOfFirstTextArea(List<E> portNodes, double spaceForAllTextAreas) {
        double minCoordinatePortNodes = 0;
        double maxCoordinatePortNodes = 0;

        switch (patchAssistentComponentType) {
            case HORIZONTAL:
                minCoordinatePortNodes = minXOfNodes(portNodes);
                maxCoordinatePortNodes = maxXOfNodes(portNodes);
                break;
            case VERTICAL:
                minCoordinatePortNodes = minYOfNodes(portNodes);
                maxCoordinatePortNodes = maxYOfNodes(portNodes);
                break;
        }

        // Centres the text area block on the nodes' span. For example, span 0 to 1000 with 3000 of
        // space starts at -1000.
        double coordinateOfFirstTextArea = minCoordinatePortNodes
                + 0.5 * (maxCoordinatePortNodes - minCoordinatePortNodes)
                - 0.5 * spaceForAllTextAreas;

        return coordinateOfFirstTextArea;
    }
}
