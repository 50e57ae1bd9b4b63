package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;

/**
 * Assigns all port groups to an area.<br>
 * After an initial assignment of all port groups (which may be
 * invalid), the groups without an assignment are assigned to top or bottom and
 * the assignment to top and bottom will be checked and changed if it is invalid.
 * @see PortGroupInitialAssigner
 * @see AssignmentChangerUpAndBottomArea
 * @see PortGroupAssignerForUnassignedGroups
 *
 */
public class PortGroupToAreaAssigner {    
    /**For initial assignment of the groups.*/
    private PortGroupInitialAssigner portGroupInitialAssigner;
    
    /**Checks and changes the assignment of the groups to the top and bottom area.*/
    private AssignmentChangerUpAndBottomArea assignmentChangerUpAndBottomArea;
    
    /**Assigns port groups that have no assignment yet to bottom or top.*/
    private PortGroupAssignerForUnassignedGroups portAreaAssignerForUnassignedGroups;

    /**
     * Does the assignment of the port groups of the given input to an area.
     * @param input {@link ComponentInput} whose port groups are assigned
     * @throws NoValidAssignmentFoundException if no valid assignment could be found
     */
    public void assignAll(ComponentInput input) throws NoValidAssignmentFoundException {
        // The order of the steps matters. The initial assignment can leave groups in the none
        // area, which the second step fills. Only after that can the top and bottom column counts
        // be checked.
        portGroupInitialAssigner.assign(input);
        
        portAreaAssignerForUnassignedGroups.assignNotYetAssigned(input);
        
        // Left and right groups are not checked against the vertical size here; only the top and
        // bottom balance is corrected.
        assignmentChangerUpAndBottomArea.checkAndChangeAssignmentOnUpAndBottom(input);
    }

    /**
     * Sets the assigner for up and bottom area.
     * @param assignmentChangerUpAndBottomArea used for assignment
     */
    public void setAssignmentChangerUpAndBottomArea(AssignmentChangerUpAndBottomArea assignmentChangerUpAndBottomArea) {
        // Each of the three collaborators must be set before assignAll, or that call fails on a
        // null field.
        this.assignmentChangerUpAndBottomArea = assignmentChangerUpAndBottomArea;
    }

    public PortGroupAssignerForUnassignedGroups getPortAreaAssignerForUnassignedGroups() {
        return portAreaAssignerForUnassignedGroups;
    }

    /**
     * Sets the assigner to use to assign all port groups that do not already
     * have an assignment.
     * @param portAreaAssignerForUnassignedGroups used to assign all port groups
     * that do not have an assignment yet.
     */
    public void setPortGroupAssignerForUnassignedGroups(PortGroupAssignerForUnassignedGroups portAreaAssignerForUnassignedGroups) {
        this.portAreaAssignerForUnassignedGroups = portAreaAssignerForUnassignedGroups;
    }

    public PortGroupInitialAssigner getPortGroupInitialAssigner() {
        return portGroupInitialAssigner;
    }

    /**
     * Sets the initial assigner to use for assignment. An initial assignment is done
     * on the beginning to assign all port groups to a side.
     * @param portGroupInitialAssigner used for the initial assignment
     */
    public void setPortGroupInitialAssigner(PortGroupInitialAssigner portGroupInitialAssigner) {
        this.portGroupInitialAssigner = portGroupInitialAssigner;
    }
    
    
}
