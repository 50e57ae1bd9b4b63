/*
 * Registers a created patch-assistant component under its work steps. addComponentToWorkStepMap
 * builds one new transform group holding a fresh component that shares the created one's instance,
 * input and scheme component. It then adds that same group under every work step of the component,
 * skipping the main work step unless addMainWorkStep is true.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator;

import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStep;

public class J2DComponentsAdder {


    public static void addComponentToWorkStepMap(J2DPatchAssistentComponentHolder components, J2DTransformGroup component, boolean addMainWorkStep) {
        // Child 0 of the given group must be a J2DPatchAssistentComponent, otherwise the cast
        // throws.
        J2DPatchAssistentComponent componentCreated = (J2DPatchAssistentComponent) component.getChild(0);
        J2DTransformGroup groupToAdd = createComponentWithInstance(componentCreated);
        for (WorkStep workStep: componentCreated.getWorkStepsHolder().getAllWorkSteps()) {
            if (!addMainWorkStep) {
                // The main work step is matched with equals.
                if (workStep.equals(componentCreated.getWorkStepsHolder().getMainWorkStep())) continue;
            }
            components.addComponent(workStep, groupToAdd);
        }
    }

    private static J2DTransformGroup createComponentWithInstance(J2DPatchAssistentComponent componentCreated) {
        J2DTransformGroup group = new J2DTransformGroup();
        J2DPatchAssistentComponent componentNew = new J2DPatchAssistentComponent();
        componentNew.setJ2dinstance(componentCreated.getJ2dinstance());
        componentNew.addChild(componentCreated.getJ2dinstance());
        componentNew.setPatchAssistentInput(componentCreated.getPatchAssistentInput());
        componentNew.setPatchAssistenComponent(componentCreated.getSchemeComponent());
        group.addChild(componentNew);
        return group;
    }


}
