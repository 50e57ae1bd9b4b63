package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.Constants;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas.Area;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Checks if the label groups of the {@link PortGroup}s assigned to the left or right
 * area fit into the available vertical size of the component.<br>
 * If there is not enough vertical space on the left or right side to place the labels,
 * the assignment is changed: {@link PortGroup}s are moved to the top or bottom area,
 * whichever bound is nearer, until the size of the moved label groups covers the
 * missing space.
 *
 */
public class AssignmentChangerLeftAndRight {
    /**
     * Checks if the {@link PortGroup}s on the left and on the right side
     * do not fit on the vertical size of the component and changes their assignment if needed.
     * @param input The input to check
     */
    public void checkAndChangeAssignmentOnLeftAndRight(ComponentInput input) {
        // Left is handled fully before right. Groups moved from the left become top or bottom
        // groups and never return to a side, so the right check only sees right groups.
        checkAndChangeAssignment(input, Area.LEFT);
        checkAndChangeAssignment(input, Area.RIGHT);
    }

    /**
     * Checks if the assignment of {@link PortGroup}s to the given area is valid. If this
     * is not the case then {@link PortGroup}s will be moved to another area until the
     * remaining groups fit on the vertical size of the component.
     * @param input Input on which the check will take place
     * @param areaForSide Area to check, which is {@link Area#LEFT} or {@link Area#RIGHT}
     */
    private void checkAndChangeAssignment(ComponentInput input, Area areaForSide) {
        List<PortGroup> assignedToArea = getAssignedToArea(input.getPortGroups(), areaForSide);
        
        double verticalSizeAvailable = calculateVerticalSizeForAreas(input);
        
        double verticalSizeForGroupsInArea = calculateVerticalSizeForGroupsInArea
        (assignedToArea);
        
        // Equal sizes count as fitting; a reassignment happens only when the stack is strictly
        // taller than the component.
        if (verticalSizeAvailable < verticalSizeForGroupsInArea) {
            // Example: a height of 100 and a stack of 130 gives 30 to move away.
            double sizeToReassign = verticalSizeForGroupsInArea - verticalSizeAvailable;
            this.changeAssignmentOnVertical(assignedToArea, sizeToReassign, areaForSide);
        }
    }
    
    /**
     * Changes the assignment of the given {@link List} of {@link PortGroup}s. The given {@link List}
     * must be the groups implied by the given {@link Area}<br>
     * @param portGroups {@link List} of {@link PortGroup}s to reassign.
     * @param sizeToReassign Size of labels that need to be reassigned.
     * @param areaToLeave {@link Area} in which the {@link PortGroup}s are
     */
    private void changeAssignmentOnVertical(List<PortGroup> portGroups, double sizeToReassign
    , Area areaToLeave) {
        // The sort decides which groups are moved first, so changing the comparators changes which
        // groups leave the side.
        this.sortPortGroups(portGroups, areaToLeave);
        
        ListIterator<PortGroup> it = portGroups.listIterator();
        
        double sizeOfReassignedGroups = 0;
        
        // Each moved group counts its label height plus one gap, so the moved total can be larger
        // than needed. The loop relies on the stack holding enough groups to cover the excess;
        // next() on an exhausted list would throw.
        while (sizeOfReassignedGroups < sizeToReassign) {
            PortGroup portGroup = it.next();
            reassignPortGroup(portGroup);
            double sizeOfReassigned = portGroup.getBoundsOfLabelGroup().getHeight() +
            Constants.MIN_DISTANCE_BETWEEN_LABELGROUPS;
            sizeOfReassignedGroups = sizeOfReassignedGroups + sizeOfReassigned;
        }
    }
    
    /**
     * Sets the {@link Area} of the given {@link PortGroup} to bottom, if the distance to the
     * bottom bound is shorter than the distance to the top bound, otherwise to top.
     * @param group Group to set new area
     */
    private void reassignPortGroup(PortGroup group) {
        double distanceToUpper = group.getDistanceToComponentBounds(Area.TOP);
        double distanceToBottom = group.getDistanceToComponentBounds(Area.BOTTOM);
        // On equal distances the group goes to the top.
        if (distanceToBottom < distanceToUpper) {
            group.setArea(Area.BOTTOM);
        } else {
            group.setArea(Area.TOP);
        }
    }
    
    /**
     * Sorts the groups of the area. The order determines which groups are moved first.
     * @param portGroups {@link PortGroup}s that are in the area. These will be sorted by the
     * method.
     * @param area {@link Area} in which the {@link PortGroup}s are.
     */
    private void sortPortGroups(List<PortGroup> portGroups, Area area) {
        if (area == Area.LEFT) {
            portGroups.sort(new PortGroupComparatorHorizontalLeft());
            // Reversing after an ascending x sort puts the group with the largest left x first.
            Collections.reverse(portGroups);
        }
        if (area == Area.RIGHT) {
            portGroups.sort(new PortGroupComparatorHorizontalRight());
        }
    }
    
    /**
     * Calculates the needed vertical space of the given {@link PortGroup}s
     * when they were placed above each other.
     * @param assignedToSide to calculate the space for
     * @return Needed size for the {@link PortGroup}s
     */
    private double calculateVerticalSizeForGroupsInArea(List<PortGroup> assignedToSide) {
        // This guard is needed because the gap term below would count minus one gap for an empty
        // list.
        if (assignedToSide.isEmpty()) {
            return 0;
        }
        
        double sizeForGroupsInArea = 0;
        
        for (PortGroup group: assignedToSide) {
            double sizeForGroup = group.getBoundsOfLabelGroup().getHeight();
            sizeForGroupsInArea+=sizeForGroup;
        }
        // n groups stacked need n-1 gaps. Example: heights 10 and 20 with a gap of 5 give 10+20+5
        // = 35.
        sizeForGroupsInArea+= 
        ((assignedToSide.size()-1) * Constants.MIN_DISTANCE_BETWEEN_LABELGROUPS);
        return sizeForGroupsInArea;
    }
    
    /**
     * Calculates vertical space that is available on the sides of the component.
     * @param input to calculate the available size for
     * @return The vertical space available
     */
    private double calculateVerticalSizeForAreas(ComponentInput input) {
        return input.getBoundsOfComponent().getHeight();
    }
    
    /**
     * Creates a list of {@link PortGroup} using only those, that are assigned to
     * the given {@link Area}.
     * @param portGroups List to search in
     * @param area {@link Area} to get assigned {@link PortGroup} for
     * @return {@link List} of all {@link PortGroup}s that are assigned to the given {@link Area}.
     */
    private List<PortGroup> getAssignedToArea(List<PortGroup> portGroups, Area area) {
        // A new list is built, so sorting it later leaves the order of the input list unchanged.
        List<PortGroup> assignedToArea = new LinkedList<>();
        for (PortGroup portGroup: portGroups) {
            if (portGroup.getArea() == area) {
                assignedToArea.add(portGroup);
            }
        }
        return assignedToArea;
    }
}
