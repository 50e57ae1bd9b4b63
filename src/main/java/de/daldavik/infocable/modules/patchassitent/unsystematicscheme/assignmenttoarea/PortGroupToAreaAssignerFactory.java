/*
 * Builds a PortGroupToAreaAssigner with all three collaborators set, since assignAll calls each of
 * them in turn and fails on any left unset: the initial assigner, the assigner for unassigned
 * groups and the top/bottom changer.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

/**
 * This factory is used to create a valid {@link PortGroupToAreaAssigner}.<br>
 * It creates and sets all dependencies of the assigner directly.
 * 
 *
 */
public class PortGroupToAreaAssignerFactory {
    public static PortGroupToAreaAssigner create() {
        PortGroupToAreaAssigner areaAssigner = new PortGroupToAreaAssigner();
        
        PortGroupInitialAssigner portGroupInitialAssigner = new PortGroupInitialAssigner();
        // Distances differing by less than 0.01 count as equal when the initial area is chosen.
        portGroupInitialAssigner.setMinToleranceForSameDistances(0.01);
        areaAssigner.setPortGroupInitialAssigner(portGroupInitialAssigner);
        
        // Comes with its calculator set to a 50 percent minimum ratio.
        AssignmentChangerUpAndBottomArea assignmentChangerUpAndBottomArea =
        AssignementChangerUpAndBottomAreaFactory.create();
        
        areaAssigner.setAssignmentChangerUpAndBottomArea(assignmentChangerUpAndBottomArea);

        PortGroupAssignerForUnassignedGroups portGroupAssignerForUnassignedGroups =
        new PortGroupAssignerForUnassignedGroups();
        areaAssigner.setPortGroupAssignerForUnassignedGroups(portGroupAssignerForUnassignedGroups );
        
        return areaAssigner;
    }
}
