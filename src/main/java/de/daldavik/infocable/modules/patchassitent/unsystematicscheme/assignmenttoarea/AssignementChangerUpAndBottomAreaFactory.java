package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

/**
 * This factory is used to create a valid {@link AssignmentChangerUpAndBottomArea}.<br>
 * It creates and sets all dependencies of the assignment changer directly.
 *
 */
public class AssignementChangerUpAndBottomAreaFactory {
    /**
     * Only the minimum ratio is set on the calculator; anything else it needs keeps its default.
     * Without the setter call the changer's calculator field stays null and the first check fails.
     */
    public static AssignmentChangerUpAndBottomArea create() {
        AssignmentChangerUpAndBottomArea assignmentChanger =
        new AssignmentChangerUpAndBottomArea();
        
        ValidSumOfHorizontalLabelPerUpAndBottomAreaCalculator validNumberCalculator =
        new ValidSumOfHorizontalLabelPerUpAndBottomAreaCalculator();
        
        // The ratio is given in percent, so 50 means half, not 0.5.
        validNumberCalculator.setMinAllowedRatioOfAssignmentInPercent(50);
        
        assignmentChanger.setValidSumOfHorizontalLabelPerUpAndBottomAreaCalculator
        (validNumberCalculator);
        
        return assignmentChanger;
    }
}
