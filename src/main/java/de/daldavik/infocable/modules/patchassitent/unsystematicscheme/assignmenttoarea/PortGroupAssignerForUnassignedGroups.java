package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas.Area;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Is used to assign all {@link PortGroup}s of a given {@link List} of {@link PortGroup}s
 * that is not yet assigned to an {@link Area}. The assignment is done by alternately assigning
 * {@link Area#TOP} and {@link Area#BOTTOM}.
 * 
 *
 */
public class PortGroupAssignerForUnassignedGroups {
    /**
     * Assigns all {@link PortGroup}s with no assignment yet. In their natural order
     * the assignment alternates between {@link Area#TOP} and {@link Area#BOTTOM}.
     * @param input Which {@link PortGroup}s to assign
     */
    public void assignNotYetAssigned(ComponentInput input) {
        // Only groups still in the none area take part. Those already in an area keep it and do
        // not shift the alternation.
        List<PortGroup> unassignedPortGroups = getUnassignedPortGroups(input.getPortGroups());
        // The alternation follows the natural order of PortGroup, so that ordering decides which
        // groups go to the top.
        Collections.sort(unassignedPortGroups);
        
        int count = 0;
        for (PortGroup group: unassignedPortGroups) {
            // The first group goes to the top. With an odd count the top gets one more group; an
            // empty list changes nothing.
            if (count%2 == 0) {
                group.setArea(Area.TOP);
            } else {
                group.setArea(Area.BOTTOM);
            } 
            count++;
        }
    }
    
    /**
     * Returns all {@link PortGroup}s that are assigned to {@link Area#NONE}.<br>
     * @param portGroups {@link PortGroup}s to search in
     * @return {@link PortGroup}s not yet assigned
     */
    private List<PortGroup> getUnassignedPortGroups(List<PortGroup> portGroups) {
        List<PortGroup> unassignedPortGroups = new LinkedList<>();
        for (PortGroup portGroup: portGroups) {
            if (portGroup.getArea() == Area.NONE) {
                unassignedPortGroups.add(portGroup);
            }
        }
        
        return unassignedPortGroups;
    }
}
