/*
 * Patch work step type that adds nothing to WorkStep.
 */
package de.daldavik.infocable.modules.patchassitent.worksteps;

public class WorkStepExchange extends WorkStep {

}
