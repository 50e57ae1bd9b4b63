/*
 * Distributes a component's occupied port nodes over view areas and collects them in a
 * J2DNodeHolder. Nodes whose middle points share one coordinate within a tolerance (y for
 * HORIZONTAL, x for VERTICAL) form a single stack. A GroupCalculator, which must be set
 * beforehand, splits such a stack into groups, which are then balanced between the upper/left and
 * lower/right areas; oversized groups are cut up and alternated between the two. Otherwise each
 * node's area comes from PositionInViewUtil, with middle areas folded into the upper ones.
 */
package de.daldavik.infocable.modules.patchassitent.textareaplacer;

import de.daldavik.infocable.modules.patchassitent.PatchAssistentConstants;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.schema.serverschema.SchemaComponent;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.PositionInView;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DNodeHolder;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.portassigner.PortAreaAssigner;
import de.daldavik.infocable.modules.schema.serverschema.textareaplacer.PositionInViewUtil;

import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Ordnet die Portknoten einer Komponente den Bereichen der Ansicht zu. Liegen die Portknoten nicht in einem einzigen
 * Stapel, wird der Bereich jedes Portknotens aus seiner Position berechnet. Liegen sie in einem Stapel, werden sie
 * gruppenweise auf zwei gegenüberliegende Bereiche (oben/unten bzw. links/rechts) verteilt.
 */
public class PortAreaAssignerPatchAssistent<E extends J2DServerPortNode> implements PortAreaAssigner<E> {

    private final PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType;
    /**
     * The largest spread of middle-point coordinates that still counts as a single stack.
     */
    private final double tolerance = 0.001;
    private GroupCalculator groupCalculator;

    public PortAreaAssignerPatchAssistent(PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType) {
        this.patchAssistentComponentType = patchAssistentComponentType;
    }

    @Override
    public J2DNodeHolder<E> assignPortsToAreas(SchemaComponent<E> component) {

        List<E> portNodes = component.getOccupiedPortNodesForThisComponent();

        // Empty lists take the single-stack path, so portsAreStacked only ever sees at least one
        // node; its orElseThrow calls would throw on an empty list.
        if (portNodes.isEmpty() || portsAreStacked(portNodes)) {
            return assignNodesForOneStack(portNodes);
        }

        return placeNodesForTwoStacks(portNodes);
    }


    /**
     * Die Portknoten liegen in einem Stapel. Sie werden in Gruppen aufgeteilt, und jede Gruppe wird dem Bereich
     * zugeordnet, der bisher weniger Portknoten enthält; bei Gleichstand entscheidet die Ausdehnung der bereits
     * zugeordneten Portknoten. Zu große Gruppen werden in Teilgruppen zerlegt, die abwechselnd auf beide Bereiche
     * verteilt werden.
     */
    private J2DNodeHolder<E> assignNodesForOneStack(List<E> portNodes) {
        J2DNodeHolder<E> servernodeHolder = new J2DNodeHolder<>();
        servernodeHolder.init();
        // The raw cast lets the typed list pass to the calculator's List<J2DServerPortNode>
        // parameter. Groups are assigned in the returned order, and each decision sees the areas
        // filled by earlier groups.
        List<GroupOfPortNodes> groups = groupCalculator.calculateGroupsOfPortNodes((List<J2DServerPortNode>) (List) portNodes);
        groups.forEach(group -> assignNodesToArea(group, servernodeHolder));

        return servernodeHolder;
    }

    /**
     * Groups above MAX_NODES_PER_GROUP are split instead of placed whole. Otherwise the group goes
     * to the area with fewer ports. UPPER_LEFT_AREA stands for upper in HORIZONTAL and for left in
     * VERTICAL; LOWER_RIGHT_AREA stands for lower or right.
     */
    private void assignNodesToArea(GroupOfPortNodes<E> group, J2DNodeHolder<E> servernodeHolder) {

        if (group.size() > PatchAssistentConstants.MAX_NODES_PER_GROUP) {
            assignNodesToDifferentAreas(group.getPortNodes(), servernodeHolder);
            return;
        }

        if (PatchAssistentInput.PatchAssistentComponentType.HORIZONTAL.equals(patchAssistentComponentType)) {
            if (servernodeHolder.numberOfPortsInUpperArea() < servernodeHolder.numberOfPortsInLowerArea()) {
                placeNodesToUpperLeftArea(group.getPortNodes(), servernodeHolder);
            } else if (servernodeHolder.numberOfPortsInUpperArea() == servernodeHolder.numberOfPortsInLowerArea()) {
                double boundUpperArea = getRightBoundOfPorts((List<J2DServerPortNodePatchAssistent>) (List) servernodeHolder.getUpperNodes());
                double boundLowerArea = getRightBoundOfPorts((List<J2DServerPortNodePatchAssistent>) (List) servernodeHolder.getLowerNodes());
                if (boundUpperArea <= boundLowerArea) {
                    placeNodesToUpperLeftArea(group.getPortNodes(), servernodeHolder);
                } else {
                    placeNodesToLowerRightArea(group.getPortNodes(), servernodeHolder);
                }
            } else {
                placeNodesToLowerRightArea(group.getPortNodes(), servernodeHolder);
            }
        } else if (PatchAssistentInput.PatchAssistentComponentType.VERTICAL.equals(patchAssistentComponentType)) {
            if (servernodeHolder.numberOfPortsInLeftArea() < servernodeHolder.numberOfPortsInRightArea()) {
                placeNodesToUpperLeftArea(group.getPortNodes(), servernodeHolder);
            } else if (servernodeHolder.numberOfPortsInLeftArea() == servernodeHolder.numberOfPortsInRightArea()) {
                double boundRightArea = getUpperBoundOfPorts((List<J2DServerPortNodePatchAssistent>) (List) servernodeHolder.getRightNodes());
                double boundLeftArea = getUpperBoundOfPorts((List<J2DServerPortNodePatchAssistent>) (List) servernodeHolder.getLeftNodes());
                if (boundRightArea <= boundLeftArea) {
                    placeNodesToLowerRightArea(group.getPortNodes(), servernodeHolder);
                } else {
                    placeNodesToUpperLeftArea(group.getPortNodes(), servernodeHolder);
                }
            } else {
                placeNodesToLowerRightArea(group.getPortNodes(), servernodeHolder);
            }
        }
    }

    /**
     * Returns the largest getRightBoundsOfNode value among the nodes. An empty area yields
     * Double.MIN_VALUE, the smallest positive double, so orElseThrow is reached only with a
     * non-empty list.
     */
    private double getRightBoundOfPorts(List<J2DServerPortNodePatchAssistent> nodes) {
        if (nodes.isEmpty()) {
            return Double.MIN_VALUE;
        }

        J2DServerPortNode maxNode = nodes.stream()
                .max(Comparator.comparing(J2DServerPortNode::getRightBoundsOfNode))
                .orElseThrow(NoSuchElementException::new);

        return maxNode.getRightBoundsOfNode();
    }

    /**
     * Same as getRightBoundOfPorts, but using getUpperBoundsOfNode.
     */
    private double getUpperBoundOfPorts(List<J2DServerPortNodePatchAssistent> nodes) {

        if (nodes.isEmpty()) {
            return Double.MIN_VALUE;
        }

        J2DServerPortNode maxNode = nodes.stream()
                .max(Comparator.comparing(J2DServerPortNode::getUpperBoundsOfNode))
                .orElseThrow(NoSuchElementException::new);

        return maxNode.getUpperBoundsOfNode();
    }


    private void placeNodesToUpperLeftArea(List<E> portNodes, J2DNodeHolder<E> servernodeHolder) {
        portNodes.forEach(node -> {
            servernodeHolder.addNode(node, PositionInView.UPPER_LEFT_AREA);
        });
    }

    private void placeNodesToLowerRightArea(List<E> portNodes, J2DNodeHolder<E> servernodeHolder) {
        for (E node : portNodes) {
            servernodeHolder.addNode(node, PositionInView.LOWER_RIGHT_AREA);
        }
    }

    /**
     * Cuts an oversized group into consecutive subgroups of equal, rounded-up size and alternates
     * them between areas, starting with UPPER_LEFT_AREA. Example: 10 nodes in 3 subgroups have
     * size 4, giving [0,4) upper, [4,8) lower and [8,10) upper.
     */
    private void assignNodesToDifferentAreas(List<E> portNodes, J2DNodeHolder<E> servernodeHolder) {

        int numberOfNodes = portNodes.size();
        int numberOfSubGroups = calculateNumberOfSubGroups(numberOfNodes);
        int sizeOfSubGroups = calculateSizeOfSubgroups(numberOfNodes, numberOfSubGroups);

        int currentStart = 0;
        int currentEnd = sizeOfSubGroups;

        for (int i = 1; i <= numberOfSubGroups; i++) {
            List<E> nodes = portNodes.subList(currentStart, currentEnd);
            if (i % 2 == 1) {
                servernodeHolder.addAllNodes(nodes, PositionInView.UPPER_LEFT_AREA);
            } else {
                servernodeHolder.addAllNodes(nodes, PositionInView.LOWER_RIGHT_AREA);
            }
            currentStart = currentEnd;
            currentEnd += sizeOfSubGroups;
            // Clamps the end so the last subList stays within the list; the last subgroup may be
            // shorter than the others.
            if (currentEnd > numberOfNodes) {
                currentEnd = numberOfNodes;
            }
        }

    }

    /**
     * Ceiling division: 10 nodes over 3 subgroups give 10 / 3 = 3 with remainder 1, so 4.
     */
    private int calculateSizeOfSubgroups(int numberOfNodes, int numberOfSubGroups) {
        int sizeOfSubGroups = numberOfNodes / numberOfSubGroups;
        if (numberOfNodes % numberOfSubGroups != 0) {
            sizeOfSubGroups++;
        }

        return sizeOfSubGroups;
    }

    /**
     * Ceiling division of size by MAX_NODES_PER_GROUP; together with the rounded-up subgroup size,
     * no subgroup exceeds that limit.
     */
    private int calculateNumberOfSubGroups(int size) {
        int numberOfSubGroups = size / PatchAssistentConstants.MAX_NODES_PER_GROUP;
        if (size % PatchAssistentConstants.MAX_NODES_PER_GROUP != 0) {
            numberOfSubGroups++;
        }
        return numberOfSubGroups;
    }

    /**
     * Each node's area is computed independently, relative to the whole node list.
     */
    private J2DNodeHolder<E> placeNodesForTwoStacks(List<E> portNodes) {
        J2DNodeHolder<E> servernodeHolder = new J2DNodeHolder<>();
        servernodeHolder.init();

        for (E node : portNodes) {
            PositionInView position = calculatePosition(node, portNodes);
            servernodeHolder.addNode(node, position);
        }

        return servernodeHolder;
    }

    private PositionInView calculatePosition(E node, List<E> portNodes) {

        PositionInView position = PositionInViewUtil.calculatePositionInView(node, portNodes);

        // Middle areas are folded into the upper ones, so this method never hands MIDDLE_LEFT_AREA
        // or MIDDLE_RIGHT_AREA to the holder.
        if (position == PositionInView.MIDDLE_LEFT_AREA) {
            position = PositionInView.UPPER_LEFT_AREA;
        }
        if (position == PositionInView.MIDDLE_RIGHT_AREA) {
            position = PositionInView.UPPER_RIGHT_AREA;
        }

        return position;
    }

    /**
     * Accepts every assignment without checking it.
     */
    @Override
    public boolean assignmentIsValid(SchemaComponent<E> component) {
        return true;
    }

    /**
     * Prüft, ob die in portNodes vorhandene Liste von Portknoten ein einziger Stapel sind.
     *
     * @return true, falls die Portknoten ein Stapel bilden, sonst false.
     */
    private boolean portsAreStacked(List<E> portNodes) {

        double max = 0.0;
        double min = 0.0;

        // HORIZONTAL compares middle-point y values and VERTICAL compares x values. The nodes
        // count as stacked when max minus min is below tolerance; for example, 200.0 and 200.0005
        // differ by 0.0005 and are stacked.
        switch (patchAssistentComponentType) {
            case HORIZONTAL:
                max = portNodes.stream().mapToDouble(v -> v.getYCoordinateOfMiddlePoint()).max().orElseThrow(NoSuchElementException::new);
                min = portNodes.stream().mapToDouble(v -> v.getYCoordinateOfMiddlePoint()).min().orElseThrow(NoSuchElementException::new);
                break;
            case VERTICAL:
                max = portNodes.stream().mapToDouble(v -> v.getXCoordinateOfMiddlePoint()).max().orElseThrow(NoSuchElementException::new);
                min = portNodes.stream().mapToDouble(v -> v.getXCoordinateOfMiddlePoint()).min().orElseThrow(NoSuchElementException::new);
                break;
        }

        double difference = Math.abs(min - max);
        return difference < tolerance;
    }


    /**
     * Must be set before assignPortsToAreas reaches the single-stack path, which uses it directly.
     */
    public void setGroupCalculator(GroupCalculator groupCalculator) {
        this.groupCalculator = groupCalculator;
    }


}
