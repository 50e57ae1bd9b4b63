package de.daldavik.infocable.modules.patchassitent.schemecreator;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStep;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * This class holds the j2dpatchassistentcomponents. All of which are necessary for painting a pa-scheme.
 * <p>
 * Each j2dpatchassistentcomponent represents a scheme.<br>
 * For which demand it was built, is distinguished by a unique {@link WorkStep}.<br>
 * So at the end we have a set of scheme, each for one workstep.
 */
public class J2DPatchAssistentComponentHolder extends J2DGroup {

    // there are maybe more than one scheme for one creation of a patchassistant
    // each scheme is put into a transformgroup and stored for its workstep
    private HashMap<WorkStep, J2DTransformGroup> j2dPatchAssistentComponents;
    private PatchAssistentInput              patchAssistentInput;
    private J2DInstance                      j2dInstance;
    private List<PatchAssistentInput>        inputsSplitted;
    
    // this list is used for creating the titlepage
    private List<J2DPatchAssistentComponent> componentsForTitlePage;

    public List<PatchAssistentInput> getInputsSplitted() {
        return inputsSplitted;
    }

    public void setInputsSplitted(List<PatchAssistentInput> inputsSplitted) {
        this.inputsSplitted = inputsSplitted;
    }

    /**
     * We take the original scheme and add it to the map, using a corresponding {@link WorkStep} as a key.
     * <p>
     * Note that this means we don't recreate the scheme for every {@link WorkStep} object but rather use references.
     *
     * @param workStep  the {@link WorkStep} object we take as key
     * @param component an {@link J2DTransformGroup}, which contains the real j2dpatchassistent-component.
     */
    public void addComponent(WorkStep workStep, J2DTransformGroup component) {
        if (Objects.isNull(j2dPatchAssistentComponents)) {
            j2dPatchAssistentComponents = new HashMap<>();
        }
        j2dPatchAssistentComponents.put(workStep, component);
        addChild(component);
    }

    /**
     * Retrieves a scheme we've calculated for the provided {@link WorkStep}.
     *
     * @param workStep the {@link WorkStep} object we use as key
     * @return the corresponding scheme.
     */
    public J2DTransformGroup getScheme(WorkStep workStep) {
        // Throws a NullPointerException before the first addComponent call, because the map is
        // created lazily. Returns null for an unknown work step.
        return j2dPatchAssistentComponents.get(workStep);
    }

    public HashMap<WorkStep, J2DTransformGroup> getJ2dPatchAssistentComponentsMap() {
        return j2dPatchAssistentComponents;
    }

    /**
     * Keeps the first occurrence of each component in map iteration order, which HashMap does not
     * define. It expects child 0 of every group to be a J2DPatchAssistentComponent. An empty group
     * there makes getChild fail.
     */
    public List<J2DPatchAssistentComponent> getJ2dPatchAssistentComponentsUnique() {

        List<J2DPatchAssistentComponent> uniqueComponents = new LinkedList<>();
        HashSet<J2DPatchAssistentComponent> addedComponents = new HashSet<>();

        for (J2DTransformGroup group : j2dPatchAssistentComponents.values()) {
            J2DPatchAssistentComponent component = (J2DPatchAssistentComponent) group.getChild(0);
            if (!addedComponents.contains(component)) {
                uniqueComponents.add(component);
                addedComponents.add(component);
            }
        }

        return uniqueComponents;
    }

    @Override
    public void paint(Graphics2D g) {
        paintChildren(g);
    }

    /**
     * Always false, so this holder never reports a hit for any rectangle.
     */
    public boolean intersects(Rectangle2D rect) {
        return false;
    }

    public PatchAssistentInput getPatchAssistentInput() {
        return patchAssistentInput;
    }

    public void setPatchAssistentInput(PatchAssistentInput patchAssistentInput) {
        this.patchAssistentInput = patchAssistentInput;
    }

    public J2DInstance getJ2dInstance() {
        return j2dInstance;
    }

    public void setJ2dInstance(J2DInstance j2dInstance) {
        this.j2dInstance = j2dInstance;
    }

    public HashMap<WorkStep, J2DTransformGroup> getJ2dPatchAssistentComponents() {
        return j2dPatchAssistentComponents;
    }

    public List<J2DPatchAssistentComponent> getComponentsForTitlePage() {
        return componentsForTitlePage;
    }

    public void setComponentsForTitlePage(List<J2DPatchAssistentComponent> componentsForTitlePage) {
        this.componentsForTitlePage = componentsForTitlePage;
    }

    /**
     * the components are inserted at the beginning of the list, keeping their order.
     */
    public void addComponentsForTitlePage(List<J2DPatchAssistentComponent> componentsToAdd) {
        if(Objects.isNull(componentsForTitlePage)){
            componentsForTitlePage = new LinkedList<>();
        }
        int lastIndex = componentsToAdd.size() - 1;
        for(int i = lastIndex; i >= 0; i--){
            componentsForTitlePage.add(0, componentsToAdd.get(i));
        }
    }

}
