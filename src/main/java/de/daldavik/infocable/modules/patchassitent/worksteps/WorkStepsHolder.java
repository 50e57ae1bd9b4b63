/*
 * Holds the work steps of one job: a main installation step, a list of installation steps and a
 * list of per-port patch steps. Callers fill the lists through the setters, may sort them, and
 * then walk them with getNextPatchWorkStep and getNextMontageWorkStep. Each walk keeps its own
 * iterator, created on first use and moved by the matching update method, so the lists must be set
 * before the first walk starts. The find methods search linearly and return the first match or
 * null.
 */
package de.daldavik.infocable.modules.patchassitent.worksteps;

import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * Alle für einen Arbeitsauftrag relevanten Arbeitsschritte werden hier
 * gehalten.
 */
public class WorkStepsHolder {

    private PatchAssistentInput.PatchAssistentActionType actionType;

    /**
     * The single step returned by getMainWorkStep; getAllWorkSteps adds it after both lists.
     */
    private WorkStepInstallation workStepInstallation;
    private List<WorkStepInstallation> workStepsMontage; //Aufwändigere Montageliste
    private List<WorkStepPatchen> workStepsPatchen; // Ports für Ports bestimmt
    /**
     * Created lazily and kept between calls, so replacing the list with setPatchWorkSteps
     * afterwards leaves the iterator on the previous list until updatePatchWorkStepIterator
     * rebuilds it.
     */
    private ListIterator<WorkStepPatchen> patchIterator;
    private ListIterator<WorkStepInstallation> montageIterator;

    /**
     * Gibt die Art des gewünschten Arbeitsuaftrags zurück.
     *
     * @return die Art des gewünschten Arbeitsauftrags.
     */
    public PatchAssistentInput.PatchAssistentActionType getActionType() {
        return this.actionType;
    }

    /**
     * Setzt die Art des Arbeitsauftrags.
     *
     * @param actionType die Art des Arbeitsauftrags.
     */
    public void setActionType(PatchAssistentInput.PatchAssistentActionType actionType) {
        this.actionType = actionType;
    }

    /**
     * Gebe den Arbeitsschritt für den SingleAktion zurück.
     */
    public WorkStepInstallation getMainWorkStep() {
        return this.workStepInstallation;
    }

    /**
     * Setze den Arbeitsschritt für den SingleAktion.
     *
     * @param workStepInstallation
     */
    public void setWorkStepInstallation(WorkStepInstallation workStepInstallation) {
        this.workStepInstallation = workStepInstallation;
    }

    public List<WorkStepPatchen> getPatchWorkSteps() {
        return this.workStepsPatchen;
    }

    public void setPatchWorkSteps(List<WorkStepPatchen> workSteps) {
        this.workStepsPatchen = workSteps;
    }

    public List<WorkStepInstallation> getMontageWorkSteps() {
        return this.workStepsMontage;
    }

    public void setMontageWorkSteps(List<WorkStepInstallation> workSteps) {
        this.workStepsMontage = workSteps;
    }

    public String getNameOfComponent() {
        // Requires the main step to be set; it throws when setWorkStepInstallation was never
        // called.
        return workStepInstallation.getNameOfComponent();

    }

    public WorkStep getNextPatchWorkStep() {

        // The first call starts at the head of the list; later calls continue where the last one
        // stopped, and null means the end was reached.
        if (Objects.isNull(this.patchIterator)) {
            this.patchIterator = workStepsPatchen.listIterator();
        }

        if (this.patchIterator.hasNext()) {

            return patchIterator.next();

        } else {
            return null;
        }

    }

    public WorkStepInstallation getNextMontageWorkStep() {
        // Same lazy start and null-at-end behaviour as the patch walk, but on the installation
        // list.
        if (Objects.isNull(this.montageIterator)) {
            this.montageIterator = workStepsMontage.listIterator();
        }
        if (this.montageIterator.hasNext()) {
            return montageIterator.next();
        } else {
            return null;
        }

    }

    public WorkStep findWorkStep(J2DServerPortNodePatchAssistent nextPortNode) {

        // Steps without a node are skipped, and node equality decides the match, so the first
        // equal node wins when several steps share one.
        Iterator<WorkStepPatchen> it = workStepsPatchen.listIterator();
        while (it.hasNext()) {
            WorkStep workStep = it.next();
            J2DServerPortNodePatchAssistent node = workStep.getPatchAssistenNode();
            if (!Objects.isNull(node)) {
                if (node.equals(nextPortNode)) {
                    return workStep;
                }
            }
        }
        return null;
    }

    /**
     * Sucht nach dem Arbeitsschritt des Ports.
     *
     * @param portInstance
     * @return null, wenn nicht gefunden.
     */
    public WorkStepPatchen findWorkStepPatchen(PortInstance portInstance) {

        Iterator<WorkStepPatchen> it = workStepsPatchen.listIterator();
        while (it.hasNext()) {

            WorkStepPatchen workStep = it.next();
            // Every patch step must have a port here, because a null port throws before the
            // comparison.
            if (workStep.getPort().equals(portInstance)) {
                return workStep;
            }
        }

        return null;
    }

    /**
     * Sucht nach dem Montage-Arbeitsschritt der Komponente.
     *
     * @param instance
     * @return null, wenn nicht gefunden.
     */
    public WorkStepInstallation findWorkStepInstallation(Instance instance) {

        Iterator<WorkStepInstallation> it = workStepsMontage.listIterator();
        while (it.hasNext()) {

            WorkStepInstallation workStep = it.next();
            // Every installation step must have a component, because a null component throws
            // before the comparison.
            if (workStep.getComponent().equals(instance)) {
                return workStep;
            }
        }
        return null;
    }

    public void updatePatchWorkStepIterator(WorkStep workStep) {

        // Restarts from the head and stops right after the given step. With steps [A, B, C],
        // passing B makes the next getNextPatchWorkStep return C. If the step is absent, the
        // iterator ends exhausted and the next call returns null.
        patchIterator = this.workStepsPatchen.listIterator();
        while (this.patchIterator.hasNext()) {
            WorkStep workStepCurrent = patchIterator.next();
            //Der Iterator muss genau nach diesem WorkStep stehen
            //für den Aufruf von getNextPatchWorkStep
            if (workStepCurrent.equals(workStep)) {
                return;
            }
        }
    }

    public void updateMontageWorkStepIterator(WorkStep workStep) {
        // Works like updatePatchWorkStepIterator on the installation list: with [A, B] and B
        // passed, the next installation step is null.
        montageIterator = this.workStepsMontage.listIterator();
        while (montageIterator.hasNext()) {
            WorkStep workStepCurrent = montageIterator.next();
            if (workStepCurrent.equals(workStep)) {
                return;
            }
        }
    }

    public int numberOfMontageWorkSteps() {
        // Throws when the list was never set; an empty list gives 0.
        return this.workStepsMontage.size();
    }

    public int numberOfPatchWorkSteps() {
        return this.workStepsPatchen.size();
    }

    public WorkStep getMontageWorkStep(int index) {
        // The index counts in the list's current, possibly sorted, order, and an index outside it
        // throws.
        return this.workStepsMontage.get(index);
    }

    public WorkStep getPatchWorkStep(int index) {
        return this.workStepsPatchen.get(index);
    }

    public List<WorkStep> getAllWorkSteps(){
        // A new list on each call, so adding to or removing from it leaves the holder unchanged;
        // unset lists and an unset main step are skipped instead of throwing.
        List<WorkStep> allWorkSteps= new LinkedList<>();
        
        if(!Objects.isNull(workStepsPatchen)){
            allWorkSteps.addAll(workStepsPatchen);
        }
        
        if(!Objects.isNull(workStepsMontage)){
            allWorkSteps.addAll(workStepsMontage);
        }
        
        if(!Objects.isNull(workStepInstallation)){
            allWorkSteps.add(workStepInstallation);
        }
        
        return allWorkSteps;
    }

}
