/*
 * Splits the groups by comparing each target column with its source column, sorts both parts with
 * TargetComparator and concatenates them, left part first. The left part is sorted ascending in
 * getGroupsWithTargetOnLeftOfSourceSorted. It only becomes descending through the reverse inside
 * getGroupsWithTargetOnRightOfSourceSorted, so the two calls must run in that order. Every group
 * needs its source set, as calculateSources does, before sorting.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas.Area;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The PortGroupSorterForPathesCalculation sorts the portgroups of an area by the column of their target.
 * Groups whose target lies left of the source come first, in descending order of the target column,
 * followed by the remaining groups in ascending order of the target column.
 * Groups of the left or right area are returned unchanged.
 */
public class PortGroupSorterForPathesCalculation {

    public List<PortGroup> sortPortGroups(List<PortGroup> portGroups){
        // An empty list is returned as the same instance, and so is a list of LEFT or RIGHT
        // groups.
        if(portGroups.isEmpty()){
            return portGroups;
        }
        // Only the first group's area is checked, and the whole list is taken to share it.
        Area area = portGroups.get(0).getArea();
        if(area == Area.LEFT || area == Area.RIGHT){
          return portGroups;
        }
        // For example, with source column 10 and targets 3, 7, 12 and 15, the left part [3,7] is
        // reversed to [7,3] and the right part is [12,15], giving [7,3,12,15].
        List<PortGroup> targetIsOnLeftOfSource = this.getGroupsWithTargetOnLeftOfSourceSorted(portGroups);
        List<PortGroup> targetIsOnRightOfSource = this.getGroupsWithTargetOnRightOfSourceSorted(portGroups, targetIsOnLeftOfSource);
        List<PortGroup> sortedPortGroups = new LinkedList<>();
        sortedPortGroups.addAll(targetIsOnLeftOfSource);
        sortedPortGroups.addAll(targetIsOnRightOfSource);
        return sortedPortGroups;
    }

    private List<PortGroup> getGroupsWithTargetOnRightOfSourceSorted(List<PortGroup> portGroups, List<PortGroup> targetIsOnLeftOfSource){
        List<PortGroup> targetIsOnRightOfSource = this.targetIsOnRightOfSource(portGroups);
        TargetComparator comparator = new TargetComparator();
        // Reverses the caller's left list in place; this is where the left part becomes
        // descending.
        Collections.reverse(targetIsOnLeftOfSource);
        Collections.sort(targetIsOnRightOfSource, comparator);
        return targetIsOnRightOfSource;
    }

    private List<PortGroup> getGroupsWithTargetOnLeftOfSourceSorted(List<PortGroup> portGroups) {
        List<PortGroup> targetIsOnLeftOfSource = this.targetIsOnLeftOfSource(portGroups);
        TargetComparator comparator = new TargetComparator();
        Collections.sort(targetIsOnLeftOfSource, comparator);
        return targetIsOnLeftOfSource;
    }

    private List<PortGroup> targetIsOnLeftOfSource(List<PortGroup> portGroups){
        List<PortGroup> targetIsOnGroups = new LinkedList<>();
        for (PortGroup portGroup : portGroups) {
           if(this.targetIsOnLeftOfSource(portGroup)){
               targetIsOnGroups.add(portGroup);
           }
        }
        return targetIsOnGroups;
    }

    private List<PortGroup> targetIsOnRightOfSource(List<PortGroup> portGroups){
        List<PortGroup> targetIsOnRightOfGroups = new LinkedList<>();
        for (PortGroup portGroup : portGroups) {
            // Uses the negation of the left test, so a target in the same column as its source
            // lands in the right part.
            if(!this.targetIsOnLeftOfSource(portGroup)){
                targetIsOnRightOfGroups.add(portGroup);
            }
        }
        return targetIsOnRightOfGroups;
    }

    private boolean targetIsOnLeftOfSource(PortGroup portGroup){
        int jOfSource = portGroup.getSourceForPath().getJ();
        int jOfTarget = portGroup.getTargetForPath().getJ();
        if(jOfTarget < jOfSource){
            return true;
        }
        return false;
    }
}
