/*
 * Turns a PatchAssistentInput and its J2D instance into a J2DPatchAssistentComponent ready for a
 * scheme. prepareComponent wraps the instance, attaches constants and computes bounds. It then
 * either builds port nodes through the port node creator or filters a given list down to the
 * input's ports, and finally links each patch work step with the node for its port. The bounds
 * calculator and port node creator come from setters and must be set before prepareComponent runs.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.patchassitent.PatchAssistenComponent;
import de.daldavik.infocable.modules.patchassitent.PatchAssistentConstants;
import de.daldavik.infocable.modules.patchassitent.boundscalculator.BoundsForPatchAssistent;
import de.daldavik.infocable.modules.patchassitent.boundscalculator.BoundsForPatchAssistentCalculatorImpl;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStep;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepPatchen;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepsHolder;
import de.daldavik.infocable.modules.schema.portnodecreator.J2DPortNodeCreatorImpl;
import de.daldavik.infocable.modules.schema.serverschema.SchemeGroupConstants;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class InputForSchemeCreationPreparer<E extends J2DServerPortNodePatchAssistent> {

    /**
     * Passed to the port node creator when new port nodes are built.
     */
    private final IfcaDatabase database;
    private BoundsForPatchAssistentCalculatorImpl boundsCalculator;
    /**
     * Overwritten on each prepareComponent call and read later in the same call by
     * createPortNodes.
     */
    private J2DInstance j2dinstanceOrginal;

    private J2DPortNodeCreatorImpl portNodeCreator;

    public InputForSchemeCreationPreparer(IfcaDatabase database) {
        this.database = database;
    }

    /**
     * prepares the component with its port nodes; given port nodes are reused, otherwise new ones are created
     */
    public J2DPatchAssistentComponent prepareComponent(PatchAssistentInput input, J2DInstance j2dinstance, J2DInstance j2dinstanceOrginal, List<J2DServerPortNode> portNodes) {
        this.j2dinstanceOrginal = j2dinstanceOrginal;
        J2DPatchAssistentComponent j2dPatchAssistentComponent = initComponent(input, j2dinstance);
        // Constants are attached before the bounds calculation, which receives the whole
        // component.
        j2dPatchAssistentComponent.setConstants(createConstants());
        // calculate bounds of patchassitentcomponent
        j2dPatchAssistentComponent.setBoundsForPatchAssistent(calculateBounds(j2dPatchAssistentComponent));
        // Only a null list means new nodes are built; an empty non-null list is not treated as
        // absent and gives the scheme component no port nodes.
        if (Objects.isNull(portNodes)) {
            createPortNodes(j2dPatchAssistentComponent, input.getAllPorts());
        } else {
            addCreatedPortNodes(j2dPatchAssistentComponent, input, portNodes);
        }
        // connect the port nodes with their worksteps
        addPortNodesToWorkSteps(j2dPatchAssistentComponent);
        return j2dPatchAssistentComponent;
    }

    private J2DPatchAssistentComponent initComponent(PatchAssistentInput input, J2DInstance j2dinstance) {
        J2DPatchAssistentComponent j2dPatchAssistentComponent = new J2DPatchAssistentComponent();
        j2dPatchAssistentComponent.setPatchAssistentInput(input);
        j2dPatchAssistentComponent.setPatchAssistenComponent(new PatchAssistenComponent<>());
        j2dPatchAssistentComponent.setJ2dinstance(j2dinstance);
        // The wrapped instance becomes a child of the new component node.
        j2dPatchAssistentComponent.addChild(j2dinstance);
        return j2dPatchAssistentComponent;
    }

    private void addCreatedPortNodes(J2DPatchAssistentComponent j2dPatchAssistentComponent, PatchAssistentInput input, List<J2DServerPortNode> portNodes) {
        List<E> portNodesInScheme = new LinkedList<>();
        List<PortInstance> portInstances = input.getAllPorts();
        for (J2DServerPortNode portNode: portNodes) {
            PortInstance portInstance = portNode.getPortInstance();
            // Keeps only nodes whose port instance is in the input's port list, as decided by
            // List.contains (equals), in the order given. Example: nodes for ports A, B and C with
            // input ports A and C leave nodes A and C.
            if (portInstances.contains(portInstance)) {
                portNodesInScheme.add((E) portNode);
            }
        }
        // The same list is set both as port nodes and as this component's port nodes.
        j2dPatchAssistentComponent.getSchemeComponent().setPortNodes(portNodesInScheme);
        j2dPatchAssistentComponent.getSchemeComponent().setPortNodesForThisComponent(portNodesInScheme);
    }

    private SchemeGroupConstants createConstants() {
        SchemeGroupConstants constants = new SchemeGroupConstants();
        constants.setTextAreaWidth(PatchAssistentConstants.TEXTAREA_WIDTH);
        return constants;
    }

    /**
     * calculates the bounds of the component
     */
    private BoundsForPatchAssistent calculateBounds(J2DPatchAssistentComponent j2dPatchAssistentComponent) {
        // Throws NullPointerException if setBoundsCalculator was not called first.
        return boundsCalculator.calculateBounds(j2dPatchAssistentComponent);
    }

    private void createPortNodes(J2DPatchAssistentComponent j2dPatchAssistentComponent, List<PortInstance> portInstances) {
        // Needs setPortNodeCreator first; the creator gets the wrapped instance as parent and also
        // receives the original instance.
        portNodeCreator.setParentInstance(j2dPatchAssistentComponent.getJ2dinstance());
        List<E> portNodes = portNodeCreator.portNodesForDatabaseInstance(this.database, j2dPatchAssistentComponent.getJ2dinstance(), portInstances, j2dinstanceOrginal);
        j2dPatchAssistentComponent.getSchemeComponent().setPortNodes(portNodes);
        j2dPatchAssistentComponent.getSchemeComponent().setPortNodesForThisComponent(portNodes);
    }

    private void addPortNodesToWorkSteps(J2DPatchAssistentComponent j2dPatchAssistentComponent) {
        WorkStepsHolder workStepHolder =  j2dPatchAssistentComponent.getPatchAssistentInput().getWorkStepsHolder();
        // Only WorkStepPatchen steps are linked, and the link goes both ways: the node keeps the
        // step and the step keeps the node.
        for (WorkStep workStep : workStepHolder.getPatchWorkSteps()) {
            if (workStep instanceof WorkStepPatchen) {
                try {
                    J2DServerPortNodePatchAssistent node = findNodeWithId(((WorkStepPatchen)workStep).getPort(), j2dPatchAssistentComponent.getPortNodes());
                    node.setWorkStep((WorkStepPatchen) workStep);
                    workStep.setPatchAssistenNode(node);
                } catch (Exception e) {
                    throw e;
                }
            }
        }
    }

    private J2DServerPortNodePatchAssistent findNodeWithId(PortInstance portInstance, List<J2DServerPortNodePatchAssistent> portNodes) {
        // Returns the first node whose port id matches the step's port id; Optional.get throws
        // NoSuchElementException when no node matches, which aborts prepareComponent.
        return portNodes.stream()
                .filter(node -> node.getPortInstance().getId() == portInstance.getId())
                .findFirst().get();
    }


    public void setBoundsCalculator(BoundsForPatchAssistentCalculatorImpl boundsCalculator) {
        this.boundsCalculator = boundsCalculator;
    }

    public void setPortNodeCreator(J2DPortNodeCreatorImpl portNodeCreator) {
        this.portNodeCreator = portNodeCreator;
    }

    public J2DPortNodeCreatorImpl getPortNodeCreator() {
        return portNodeCreator;
    }
}
