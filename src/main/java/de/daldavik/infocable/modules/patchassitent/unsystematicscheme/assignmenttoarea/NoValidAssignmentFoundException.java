package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

/**
 * Thrown to indicate that no valid assignment of the component could be found
 * in the call of a method.
 *
 */
public class NoValidAssignmentFoundException extends Exception {
    /**
     * This is a checked exception, so each caller along the assign chain has to declare or handle
     * it.
     */
    private static final long serialVersionUID = -8521649423976365360L;

}
