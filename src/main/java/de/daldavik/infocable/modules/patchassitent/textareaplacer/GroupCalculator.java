/*
 * Splits an ordered list of port nodes into runs of neighbouring nodes, judging only the gaps
 * between consecutive nodes along the component's axis. Each gap is the next node's middle
 * coordinate minus the previous node's right or upper bound. The method computing the gaps fills
 * the shared fields, and the recursive size calculation then reads them. The resulting group sizes
 * are used to cut the node list into GroupOfPortNodes in the original order. Each calculation
 * overwrites the bound and gap fields.
 */
package de.daldavik.infocable.modules.patchassitent.textareaplacer;

import de.daldavik.infocable.modules.patchassitent.PatchAssistentConstants;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 *
 * Class for group calculation.
 *
 * A group is a group of port nodes that are close together.
 *
 */
public class GroupCalculator<E extends J2DServerPortNode> {

    /**
     * Distance for the calculation of tolerably close coordinates.
     *
     */
    private final double distanceTolerance = 0.001;

    /**
     * The type of the patch assistent component the GroupCalculator is used
     * for.
     */
    private final PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType;

    /**
     * The lower bounds of all port nodes of the patch assistent component.
     */
    private List<Double> minBoundsOfNodes;

    /**
     * The upper bounds of all port nodes of the patch assistent component.
     */
    private List<Double> maxBoundsOfNodes;

    /**
     * The difference of the lower of node i to the upper bounds of node i-1.
     * That means the size of the space between two port nodes.
     *
     * Has index i-1. In array element 0 is the difference of node 1 to node 0.
     */
    private List<Double> distances;

    /**
     * The component type picks the axis: X and right bounds for HORIZONTAL, Y and upper bounds for
     * VERTICAL.
     */
    public GroupCalculator(PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType) {
        this.patchAssistentComponentType = patchAssistentComponentType;
    }

    /**
     * Nodes are not sorted here, so the groups follow the order of the given list.
     */
    public List<GroupOfPortNodes> calculateGroupsOfPortNodes(List<J2DServerPortNode> portNodes) {
        List<Integer> sizeOfGroups = calculateSizesOfGroups(portNodes);
        return addNodesToGroups(portNodes, sizeOfGroups);
    }

    private List<GroupOfPortNodes> addNodesToGroups(List<J2DServerPortNode> portNodes, List<Integer> sizeOfGroups) {
        List<GroupOfPortNodes> groupsOfPortNodes = new LinkedList<>();
        // A single iterator is shared by all groups, so each group starts at the node after the
        // previous group's last node.
        Iterator<J2DServerPortNode> iterator = portNodes.iterator();

        for (Integer sizeOfGroup : sizeOfGroups) {

            GroupOfPortNodes<J2DServerPortNode> group = createGroupOfPortNodes(sizeOfGroup, iterator);
            groupsOfPortNodes.add(group);
        }
        return groupsOfPortNodes;
    }

    private GroupOfPortNodes<J2DServerPortNode> createGroupOfPortNodes(Integer sizeOfGroup, Iterator<J2DServerPortNode> iterator) {
        GroupOfPortNodes<J2DServerPortNode> group = new GroupOfPortNodes<>();

        for (int i = 0; i < sizeOfGroup; i++) {
            // If the sizes add up to more than the remaining nodes, next() throws
            // NoSuchElementException.
            group.addPortNode(iterator.next());
        }

        return group;
    }

    public List<Integer> calculateSizesOfGroups(List<J2DServerPortNode> portNodes) {
        // We presume that the port nodes are ordered.
        // No further sorting needed then.
        if (portNodes.size() <= 2) {
            // Zero, one or two nodes skip the split search and use only the
            // MAX_DIFFERENCE_IN_PORTGROUP test.
            return calcuteSizesOfGroupsForAtmost2PortNodes(portNodes);
        }

        // For other component types both lists stay empty, and the call below then returns no
        // sizes.
        minBoundsOfNodes = calculateMinimumBoundsOfNodes(portNodes);
        maxBoundsOfNodes = calculateMaximiumBoundsOfNodes(portNodes);

        return calculateSizesOfGroups(minBoundsOfNodes, maxBoundsOfNodes);
    }

    public List<Integer> calculateSizesOfGroups(List<Double> minBoundsOfNodes, List<Double> maxBoundsOfNodes) {
        this.minBoundsOfNodes = minBoundsOfNodes;
        this.maxBoundsOfNodes = maxBoundsOfNodes;

        calculateDistances(minBoundsOfNodes, maxBoundsOfNodes);
        // Node indices are inclusive; with empty bound lists endIndex is -1, which gives an empty
        // result.
        return calculateSizesOfGroups(0, minBoundsOfNodes.size() - 1);
    }

    public List<Integer> calcuteSizesOfGroupsForAtmost2PortNodes(List<J2DServerPortNode> portNodes) {
        LinkedList<Double> minimumBoundsOfNodes = calculateMinimumBoundsOfNodes(portNodes);
        LinkedList<Double> maximumBoundsOfNodes = calculateMaximiumBoundsOfNodes(portNodes);
        return calcuteSizesOfGroupsForAtmost2PortNodes(portNodes, minimumBoundsOfNodes, maximumBoundsOfNodes);
    }

    public List<Integer> calcuteSizesOfGroupsForAtmost2PortNodes(
            List<J2DServerPortNode> portNodes, LinkedList<Double> minBounds, LinkedList<Double> maxBounds) {
        minBoundsOfNodes = minBounds;
        maxBoundsOfNodes = maxBounds;

        LinkedList<Integer> sizesOfGroups = new LinkedList<>();

        // Zero nodes give an empty list.
        if (portNodes.size() == 1) {
            sizesOfGroups.add(1);
        }

        if (portNodes.size() == 2) {
            // Determine whether the nodes are one group or not.
            calculateDistances(minBoundsOfNodes, maxBoundsOfNodes);
            // With two nodes there is one gap: a gap of at least MAX_DIFFERENCE_IN_PORTGROUP gives
            // sizes [1, 1], and a smaller gap gives [2].
            if (distances.get(0) >= PatchAssistentConstants.MAX_DIFFERENCE_IN_PORTGROUP) {
                sizesOfGroups.add(1);
                sizesOfGroups.add(1);
            } else {
                sizesOfGroups.add(2);
            }
        }
        return sizesOfGroups;
    }

    /**
     * Reads the distances field, so the gaps must already have been computed for the same nodes.
     */
    public List<Integer> calculateSizesOfGroups(int startIndex, int endIndex) {
        if ((endIndex - startIndex) < 1) {
            // A range of zero nodes gives [] and a single node gives [1].
            return calculateSizeOfGroupsForAlmost1Node(endIndex - startIndex + 1);
        }
        List<Integer> sizeOfGroups = new LinkedList<>();

        // Gap k lies between node k and node k+1, so subList(start, end) holds exactly the
        // end-start gaps inside this range.
        int splittingIndex = calculateIndexThatSplitsGroups(
                distances.subList(startIndex, endIndex)
        );
        if (splittingIndex == -1) {
            sizeOfGroups.add(endIndex - startIndex + 1);
            return sizeOfGroups;
        }

        int newStartIndex = startIndex;
        // A relative split index k means the first part ends at node startIndex+k.
        int newSplittingIndex = startIndex + splittingIndex;
        int newendIndex = endIndex;

        // Example, assuming 1 is within both limits and 5 exceeds MAX_DIFFERENCE_IN_PORTGROUP but
        // not MAX_ALLOWED_DISTANCE_IN_PORTGROUP_BETWEEN_PORTS: 6 nodes with gaps [1,1,5,1,1] split
        // at 2. Each half has gaps [1,1] and stays whole, giving [3, 3]. The left part is added
        // first so the sizes stay in node order.
        List<Integer> sizeOfGroupsPrevious = calculateSizesOfGroups(newStartIndex, newSplittingIndex);
        List<Integer> sizeOfGroupsNext = calculateSizesOfGroups(newSplittingIndex + 1, newendIndex);
        sizeOfGroups.addAll(sizeOfGroupsPrevious);
        sizeOfGroups.addAll(sizeOfGroupsNext);

        return sizeOfGroups;
    }

    private List<Integer> calculateSizeOfGroupsForAlmost1Node(int numberOfNodes) {
        List<Integer> sizeOfGroups = new LinkedList<>();

        if (numberOfNodes == 1) {
            sizeOfGroups.add(1);
        }

        return sizeOfGroups;
    }

    /**
     *
     *
     * @return true if reasonable to let all ports belong to the same group
     * false else.
     */
    private boolean allPortsBelongToSameGroup(double max, double min) {
        // The gaps count as one group when they all match within the tolerance, or the largest is
        // at most MAX_DIFFERENCE_IN_PORTGROUP. In both cases the smallest gap must also be at most
        // MAX_ALLOWED_DISTANCE_IN_PORTGROUP_BETWEEN_PORTS.
        return (isTolerablyClose(min, max)
                || max <= PatchAssistentConstants.MAX_DIFFERENCE_IN_PORTGROUP)
                && min <= PatchAssistentConstants.MAX_ALLOWED_DISTANCE_IN_PORTGROUP_BETWEEN_PORTS;
    }

    private void calculateDistances(List<Double> positionsStart, List<Double> positionsEnd) {
        // Reset on every call so gaps from an earlier node list are not mixed in.
        distances = new LinkedList<>();

        if (positionsStart.isEmpty() || positionsStart.size() == 1) {
            return;
        }
        Iterator iteratorStart = positionsStart.iterator();
        Iterator iteratorEnd = positionsEnd.iterator();

        // The first start is skipped so each gap pairs the start of node i+1 with the end of node
        // i. For example, starts [10,20,30] and ends [12,22,32] give gaps [8,8]; the last end is
        // never read.
        double currentStart = (Double) iteratorStart.next();
        double currentEnd;

        while (iteratorStart.hasNext()) {
            currentStart = (Double) iteratorStart.next();
            currentEnd = (Double) iteratorEnd.next();

            distances.add((currentStart - currentEnd));
        }

    }

    /**
     *
     * @return -1 when there is no index that splits two groups.
     */
    private int calculateIndexThatSplitsGroups(List<Double> distancesOfSubList) {
        int index = -1;

        // An empty list throws here; the callers pass at least one gap because they handle ranges
        // of fewer than two nodes earlier.
        double max = distancesOfSubList.stream()
                .mapToDouble(v -> v)
                .max()
                .orElseThrow(NoSuchElementException::new);
        double min = distancesOfSubList.stream()
                .mapToDouble(v -> v)
                .min()
                .orElseThrow(NoSuchElementException::new);

        if (allPortsBelongToSameGroup(max, min)) {
            return index;
        }

        Iterator<Double> iterator = distancesOfSubList.iterator();
        if (!iterator.hasNext()) {
            return index;
        }

        // index is the position of currentDistance, so returning it splits right at that gap.
        double currentDistance = iterator.next();
        index++;
        double nextDistance;
        double nextNextDistance;

        while (iterator.hasNext()) {
            nextDistance = iterator.next();

            // A gap above the allowed port distance always separates groups.
            if (currentDistance > PatchAssistentConstants.MAX_ALLOWED_DISTANCE_IN_PORTGROUP_BETWEEN_PORTS) {
                return index;
            }

            // A gap that matches its successor or is small enough is inside a group, so the scan
            // moves on.
            if (isTolerablyClose(currentDistance, nextDistance)
                    || currentDistance <= PatchAssistentConstants.MAX_DIFFERENCE_IN_PORTGROUP) {
                currentDistance = nextDistance;
                index++;
                continue;
            }

            if (iterator.hasNext()) {
                nextNextDistance = iterator.next();
                // The empty branch keeps the split at the current gap when the following gaps
                // match each other or are not larger. Otherwise the split moves to the next,
                // larger gap.
                if (isTolerablyClose(nextDistance, nextNextDistance)
                        || !(nextDistance > currentDistance)) {
                } else {
                    index++;
                }
            } else {
                index++;
                // When the next gap is the last and small enough, no split is reported for this
                // range.
                if (index == distancesOfSubList.size() - 1
                        && nextDistance <= PatchAssistentConstants.MAX_DIFFERENCE_IN_PORTGROUP) {
                    return -1;
                }
            }
            return index;
        }
        return index;
    }

    private boolean isTolerablyClose(double distance1, double distance2) {
        // Gaps within 0.001 of each other are treated as equal.
        return (Math.abs(distance1 - distance2) <= distanceTolerance);
    }

    private LinkedList<Double> calculateMinimumBoundsOfNodes(List<J2DServerPortNode> portNodes) {
        LinkedList<Double> positions = new LinkedList<>();

        if (portNodes.isEmpty()) {
            return positions;
        }

        // Other component types leave the list empty.
        switch (patchAssistentComponentType) {
            case HORIZONTAL:
                portNodes.forEach(node -> {
                    positions.add(node.getXCoordinateOfMiddlePoint());
                });
                break;
            case VERTICAL:
                portNodes.forEach(node -> {
                    positions.add(node.getYCoordinateOfMiddlePoint());
                });
                break;
            default:
        }
        return positions;
    }

    private LinkedList<Double> calculateMaximiumBoundsOfNodes(List<J2DServerPortNode> portNodes) {
        LinkedList<Double> positions = new LinkedList<>();

        if (portNodes.isEmpty()) {
            return positions;
        }

        // Uses the right or upper bound as each node's end, matching the axis chosen for the start
        // positions.
        switch (patchAssistentComponentType) {
            case HORIZONTAL:
                portNodes.forEach(node -> {
                    positions.add(node.getRightBoundsOfNode());
                });
                break;
            case VERTICAL:
                portNodes.forEach(node -> {
                    positions.add(node.getUpperBoundsOfNode());
                });
                break;
            default:
        }
        return positions;
    }

}
