package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas.Area;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Checks if the assignment of {@link PortGroup}s to areas on top and bottom is allowed or
 * not.<br>
 * If the number of label columns in the top and bottom area is not one of the allowed
 * numbers, {@link PortGroup}s of one area are moved to the other.<br>
 * To use this, an instance of {@link ValidSumOfHorizontalLabelPerUpAndBottomAreaCalculator}
 * must be provided.
 *
 */
public class AssignmentChangerUpAndBottomArea {
    /**
     * Used to calculate which amount of column is valid in the up and bottom area.
     */
    private ValidSumOfHorizontalLabelPerUpAndBottomAreaCalculator validSumOfHorizontalLabelPerUpAndBottomAreaCalculator;
    
    /**
     * Checks if the assignment of the {@link PortGroup}s in the {@link ComponentInput}
     * is allowed and changes it if this is not the case.
     * @param input {@link ComponentInput} to check
     * @throws NoValidAssignmentFoundException if no valid assignment could be found
     */
    public void checkAndChangeAssignmentOnUpAndBottom(ComponentInput input) throws NoValidAssignmentFoundException {
        // The allowed sums depend only on the total column count over all groups, so moving groups
        // between top and bottom never changes this list.
        List<Integer> allowedSumOfLabelsInRowOfArea = validSumOfHorizontalLabelPerUpAndBottomAreaCalculator.
        calculate(input.calculateSumOfLabelColumns());
        
        // An allowed assignment is left exactly as it is.
        if (checkIfAssignmentIsAllowed(allowedSumOfLabelsInRowOfArea, input)) {
            return;
        }
        
        changeAssignment(allowedSumOfLabelsInRowOfArea, input);
    }
    
    /**
     * Changes the assignment of the {@link PortGroup}s until the number of label columns
     * of the top or bottom area is one of the allowed numbers. The {@link PortGroup}s are
     * moved away from the area that has more columns.<br>
     * If there are no more {@link PortGroup}s to move before the assignment becomes allowed, an
     * {@link NoValidAssignmentFoundException} will be thrown
     * @param allowedSumOfLabelsInRowOfArea A {@link List} of one or more amounts of columns per
     * area.
     * @param input {@link ComponentInput} to check
     * @throws NoValidAssignmentFoundException if no valid assignment could be found
     */
    public void changeAssignment(List<Integer> allowedSumOfLabelsInRowOfArea, ComponentInput input) throws NoValidAssignmentFoundException {
        // The losing area is chosen once; the loop below never switches direction.
        Area areaToLoseGroups = findAreaToLoseGroups(allowedSumOfLabelsInRowOfArea, input);
        
        // This sorts the input's own list, so the order stays changed after the call returns.
        sortPortGroups(input, areaToLoseGroups);
        
        // The iterator starts at the first group of the losing area but then walks every later
        // group. Only groups that hold the losing area are flipped by changeAssignment(PortGroup).
        Iterator<PortGroup> iterator = findFirstPortGroupForChange(input, areaToLoseGroups);
        while(!checkIfAssignmentIsAllowed(allowedSumOfLabelsInRowOfArea, input)) {
            if (!iterator.hasNext()) {
                throw new NoValidAssignmentFoundException();
            }
            
            PortGroup portGroup = iterator.next();
            if (portGroup.getArea() != areaToLoseGroups) {
                continue;
            }
            // An exception is thrown once the next move would leave the losing area with fewer
            // columns than the gaining one while the assignment is still not allowed.
            if (!checkIfChangeAreaOfPortGroupIsAllowed(areaToLoseGroups, input, portGroup)) {
                throw new NoValidAssignmentFoundException();
            }
            
            // This calls the one-argument overload, which flips one group between top and bottom.
            changeAssignment(portGroup);
        }
    }

    /**
     * Sorts the {@link PortGroup}s so that the groups nearest to the other area come first.<br>
     * For top area, those with the greatest lower bound come first, while for
     * bottom area those with the smallest upper bound come first.
     * @param input {@link PortGroup}s of the given {@link ComponentInput} will be sorted
     * @param area {@link Area} of the {@link PortGroup} that one could lose
     */
    private void sortPortGroups(ComponentInput input, Area area) {
        if (area == Area.TOP) {
            Collections.sort(input.getPortGroups(), new PortGroupComparatorLowerBound());
        }
        if (area == Area.BOTTOM) {
            Collections.sort(input.getPortGroups(), new PortGroupComparatorUpperBound());
        }
    }

    /**
     * Checks if the assignment of that {@link PortGroup} could be changed without the area
     * that loses groups getting fewer columns than the area that gains them.
     * @param positionToLoseGroups {@link Area} that loses the {@link PortGroup}
     * @param input {@link ComponentInput} with the current assignment
     * @param portGroup {@link PortGroup} whose columns would be moved
     * @return true if the change is allowed
     */
    private boolean checkIfChangeAreaOfPortGroupIsAllowed(Area positionToLoseGroups,
                                                          ComponentInput input,
                                                          PortGroup portGroup) {
        int numberOfLabelsInUpArea = countLabelsHorizontalForArea(input.getPortGroups(), Area.TOP);
        int numberOfLabelsInBottomArea = countLabelsHorizontalForArea(input.getPortGroups(),
                Area.BOTTOM);
        
        int numberOfColumnsOfGroup = portGroup.getNumberOfColumns();
        
        // Example: top 6, bottom 2, group of 3 gives top 3 and bottom 5, which is refused. A group
        // of 2 gives 4 against 4 and is accepted.
        if (positionToLoseGroups == Area.TOP) {
            //if checked, the loss is in labels in the up area and the gain is in the bottom area
            numberOfLabelsInUpArea = numberOfLabelsInUpArea - numberOfColumnsOfGroup;
            numberOfLabelsInBottomArea = numberOfLabelsInBottomArea + numberOfColumnsOfGroup;
            
            if (numberOfLabelsInBottomArea > numberOfLabelsInUpArea) {
                return false;
            }
        }
        if (positionToLoseGroups == Area.BOTTOM) {
            //if checked, the loss is in labels in the down area and the gain is in the top area
            numberOfLabelsInUpArea = numberOfLabelsInUpArea + numberOfColumnsOfGroup;
            numberOfLabelsInBottomArea = numberOfLabelsInBottomArea - numberOfColumnsOfGroup;
            
            // Equal counts are accepted here as well.
            if (numberOfLabelsInBottomArea < numberOfLabelsInUpArea) {
                return false;
            }
        }
        return true;
    }

    /**
     * Changes from {@link Area#TOP} to {@link Area#BOTTOM}; any other {@link Area}
     * is changed to {@link Area#TOP}.
     * @param portGroup {@link PortGroup} to change assignment for
     */
    private void changeAssignment(PortGroup portGroup) {
        // A group in any area other than top, including left, right or none, goes to the top.
        if (portGroup.getArea() == Area.TOP) {
            portGroup.setArea(Area.BOTTOM);
        } else {
            portGroup.setArea(Area.TOP);
        }
    }

    /**
     * Finds the first {@link PortGroup} assigned to the given {@link Area} in the
     * sorted {@link PortGroup}s of the input.
     * @param input {@link PortGroup}s to search in
     * @param areaToLoseGroups {@link Area} for which port groups are needed to be lost
     * @return An {@link Iterator} whose next element is that {@link PortGroup}, or an
     * exhausted {@link Iterator} if there is none
     */
    private Iterator<PortGroup> findFirstPortGroupForChange(ComponentInput input, Area areaToLoseGroups) {
        Iterator<PortGroup> iterator = input.getPortGroups().iterator();
        // The second iterator lags the first by one element, so it can be returned with the
        // matching group still as its next element.
        Iterator<PortGroup> iterator2 = input.getPortGroups().iterator();
        
        while (iterator.hasNext()) {
            PortGroup group = iterator.next();
            if (group.getArea() == areaToLoseGroups) {
                return iterator2;
            }
            iterator2.next();
        }
        
        // Here the first iterator is exhausted, so the caller's loop throws at once if the
        // assignment is not allowed.
        return iterator;
    }

    /**
     * If the given {@link PortGroup}s are not valid at the moment, a bottom or
     * top area must lose one or more columns. A complete group will be lost,
     * that means, that one {@link PortGroup} will be assigned to the other area. If
     * bottom has more columns than top, then bottom will lose groups to top.
     * Otherwise top will lose groups to bottom.
     * @param allowedNumbers {@link List} of allowed sums for the number of horizontal
     * labels in the one area.
     * @param input The given {@link PortGroup}s
     * @return One of {@link Area#TOP} or {@link Area#BOTTOM}, the area that
     * will need to change the {@link Area} of some of its {@link PortGroup}s.
     */
    private Area findAreaToLoseGroups(List<Integer> allowedNumbers, ComponentInput input) {
        int numberOfLabelsInUpArea = countLabelsHorizontalForArea(input.getPortGroups(), Area.TOP);
        int numberOfLabelsInBottomArea = countLabelsHorizontalForArea(input.getPortGroups(),
                Area.BOTTOM);
        
        // When both areas have the same count, the top area loses groups. The list of allowed
        // numbers does not affect the choice.
        if (numberOfLabelsInBottomArea > numberOfLabelsInUpArea) {
            return Area.BOTTOM;
        }
        
        return Area.TOP;
    }

    /**
     * Checks if the number of columns in the top area or in the bottom area
     * is one of the given allowed values.
     * @param allowedSumOfLabelsInRowOfArea the allowed values
     * @param input {@link ComponentInput} from which the current number of columns per side
     * will be gained
     * @return true if the assignment is allowed
     */
    private boolean checkIfAssignmentIsAllowed(List<Integer> allowedSumOfLabelsInRowOfArea,
                                               ComponentInput input) {
        int numberOfLabelsInUpArea = countLabelsHorizontalForArea(input.getPortGroups(),
                                                                  Area.TOP);
        int numberOfLabelsInBottomArea = countLabelsHorizontalForArea(input.getPortGroups(),
                                                               Area.BOTTOM);
        
        // One matching area is enough; the other area's count is not checked.
        if (allowedSumOfLabelsInRowOfArea.contains(numberOfLabelsInUpArea)) {
            return true;
        }
        if (allowedSumOfLabelsInRowOfArea.contains(numberOfLabelsInBottomArea)) {
            return true;
        }

        return false;
    }
    
    /**
     * Counts the number of horizontal labels for the given {@link Area}. It is the
     * sum of the columns of all {@link PortGroup}s assigned to that area.
     * @param portGroups to check
     * @param position {@link Area} to check for.
     * @return The count of columns in that row.
     */
    private int countLabelsHorizontalForArea(List<PortGroup> portGroups, Area position) {
        int count = 0;
        // Groups in any other area, including none, add nothing.
        for(PortGroup group: portGroups) {
            if (group.getArea() == position) {
                count+=group.getNumberOfColumns();
            }
        }
        
        return count;
    }

    /**
     * Sets the dependency.
     * @param validSumOfHorizontalLabelPerUpAndBottomAreaCalculator used to calculate
     * which is a valid number of labels.
     */
    public void setValidSumOfHorizontalLabelPerUpAndBottomAreaCalculator(
    ValidSumOfHorizontalLabelPerUpAndBottomAreaCalculator validSumOfHorizontalLabelPerUpAndBottomAreaCalculator) {
        this.validSumOfHorizontalLabelPerUpAndBottomAreaCalculator = validSumOfHorizontalLabelPerUpAndBottomAreaCalculator;
    }
}
