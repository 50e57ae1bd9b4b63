package de.daldavik.infocable.modules.patchassitent.schemecreator;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.patchassitent.PaintProperties;
import de.daldavik.infocable.modules.patchassitent.PatchAssistentConstants;
import de.daldavik.infocable.modules.patchassitent.database.DatabaseMethodsPatchAssistent;
import de.daldavik.infocable.modules.patchassitent.input.InputSplitter;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.input.PortAnalyzer;
import de.daldavik.infocable.modules.patchassitent.input.PortGrouper;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.patchassitent.ruletext.RuleTextCreator;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.labelgroupsboundscalculator.J2DLabelGroup;
import de.daldavik.infocable.modules.patchassitent.util.J2DInstanceFinder;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepSorter;
import de.daldavik.infocable.modules.schema.nodes.J2DRectangle;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * It's the task for this class to prepare the components needed to draw the schemes for the patchassitent.<br>
 * We start with the J2DInstance of the component on the rack. The input may be split into more than one part
 * (e.g. for the 'Vorderansicht' and the 'Rueckansicht'). For each of these parts we do the following things:
 * <ul>
 * <li>prepare the J2DPatchAssistentComponent</li>
 * <li>analyze the component type, the port rows and columns and, for unsystematic components, the port groups</li>
 * <li>create the rule texts for the occupied port nodes</li>
 * <li>calculate the schemes and add them, each in a transformgroup, to the holder</li>
 * </ul>
 *<br><br>
 * At the end the worksteps are sorted.
 */
public class J2DPatchAssistentComponentCreator<E extends J2DServerPortNodePatchAssistent> {

    /**
     * All four collaborators are injected through setters and must be set before
     * createJ2DPatchAssistentComponents runs.
     */
    private InputForSchemeCreationPreparer<E> inputPreparer;
    private RuleTextCreator ruleTextCreator;
    private PatchassistentSchemeCreator schemeCreator;
    private InputSplitter inputSplitter;
    private final IfcaDatabase database;

    /**
     * @param database the IFca database, needed for calculating a J2DInstance representing the rack
     */
    public J2DPatchAssistentComponentCreator(IfcaDatabase database) {
        this.database = database;
    }

    /**
     * in this step, we create all j2dcomponents, which are necessary to paint the schemes for the patchassistent
     *
     * @param patchAssistentInput - all necessary informations for the scheme calculation
     * @return a holder with all components necessary for this symbol
     * @throws NoValidPatchAssistentSchemeFoundException
     */
    public J2DPatchAssistentComponentHolder createJ2DPatchAssistentComponents(PatchAssistentInput patchAssistentInput)
            throws NoValidPatchAssistentSchemeFoundException {

        // first: create the rack and find the J2DInstance of the input's instance within it
        J2DInstance j2dinstance = createJ2DInstance(patchAssistentInput);

        // second: if our scheme must be split because of consisting of both sides of a component, we split our
        // initial <PatchAssistentInput> into more then one
        List<PatchAssistentInput> inputs = inputSplitter.splitInput(patchAssistentInput, j2dinstance);

        // third: prepare the holder, which stores all information needed to create all necessary schemes
        J2DPatchAssistentComponentHolder componentHolder =
                prepareComponentsHolder(patchAssistentInput, j2dinstance, inputs);

        // from last to first
        for (int i = inputs.size() - 1; i >= 0; i--) {
            PatchAssistentInput inputSplitted = inputs.get(i);
            J2DPatchAssistentComponent component = inputPreparer.prepareComponent(inputSplitted,
                    inputSplitted.getJ2DInstance(),
                    j2dinstance, null);

            // determine component type, port rows and columns and port groups of this part
                analyzeInputSplitted(inputSplitted, component);

            // vertical components get their port nodes sorted
            if (inputSplitted.getGraphicalComponentType()
                    .equals(PatchAssistentInput.PatchAssistentComponentType.VERTICAL)) {
                // Sorts the component's port node list in place, so the rule texts and schemes
                // below see the vertical order.
                component.getPortNodes().sort(inputPreparer.getPortNodeCreator().getVerticalComparator());
            }

            // creates rule texts for the occupied port nodes
            HashMap<J2DServerPortNodePatchAssistent, J2DTextGroup> ruleTexts =
                    ruleTextCreator.createRuleTexts(component.getSchemeComponent()
                            .getOccupiedPortNodesForThisComponent(), inputSplitted.getGraphicalComponentType());

            List<J2DPatchAssistentComponent> j2dPatchAssistentComponents =
                    schemeCreator.calculateSchemes(component, ruleTexts, inputSplitted);

            // this list will be used for creating the title page
            componentHolder.addComponentsForTitlePage(j2dPatchAssistentComponents);

            // UNSYSTEMATIC components has labels, for which we have to set the style
            if (inputSplitted.getGraphicalComponentType()
                    .equals(PatchAssistentInput.PatchAssistentComponentType.UNSYSTEMATIC)) {
                setStyleOfLabelGroups(j2dPatchAssistentComponents);
            }

            // add scheme components to transformgroup for positioning in the global coordinate system
            for (J2DPatchAssistentComponent scheme : j2dPatchAssistentComponents) {
                // Every scheme gets its own transform group with a zero translation.
                J2DTransformGroup group = addJ2DComponentToTransformgroup(scheme);
                // place the label ruletexts (prepare the ruletexts for positioning)
                placeRuleTexts(ruleTexts);
                addRuleTextsToComponent(j2dPatchAssistentComponents, ruleTexts);
                setStyleOfTextAreas(scheme.getPortNodes());
                // in the addComponentToWorkStepMap-method we decide, which components are to paint for which workstep
                J2DComponentsAdder.addComponentToWorkStepMap(componentHolder, group,
                        (inputs.size() <= 1) || !component.isSchemeForRueckansicht());
            }
        }
        // Sorting needs every scheme already registered per work step, so it has to stay after the
        // loop.
        sortWorkSteps(componentHolder);
        return componentHolder;
    }

    /**
     * how the ports will be connected is describe within a sequence of workstep, which will be sorted in the following
     * lines
     *
     * @param components holds all necessary components for this scheme
     */
    private void sortWorkSteps(J2DPatchAssistentComponentHolder components) {
        WorkStepSorter sorter = new WorkStepSorter();
        sorter.sortWorkSteps(components.getPatchAssistentInput()
                .getWorkStepsHolder(), components.getJ2dInstance(), components);
    }

    /**
     * analyzes the ports of the component and stores the component type, the port columns and rows and the
     * risp characteristic in <code>inputSplitted</code>
     *
     * @param inputSplitted represents one component (maybe a part of a component)
     * @param component     the j2dcomponent, which is the basis to prepare a serverscheme
     */
    private void analyzeInputSplitted(PatchAssistentInput inputSplitted, J2DPatchAssistentComponent component) {
        // The analyzer reads the component's J2DInstance, not the split input's own instance.
        PortAnalyzer analyzer = new PortAnalyzer(component.getJ2dInstance(), PortGrouper.standardPortOccupies);
        inputSplitted.setGraphicalComponentType(analyzer.analyzeComponentType());
        inputSplitted.setPortColumns(analyzer.getPortColumns());
        inputSplitted.setPortRows(analyzer.getPortRows());
        inputSplitted.setRispCharacteristic(analyzer.getRispCharacteristic());
        // Here we separate component ports into port groups if this is an Unsystematic rack component.
        // A port group represents a set of ports that are in close proximity to one another.
        if (inputSplitted.getGraphicalComponentType()
                .equals(PatchAssistentInput.PatchAssistentComponentType.UNSYSTEMATIC)) {
            // Port groups are only computed for UNSYSTEMATIC components. For other types the
            // groups keep whatever value they had.
            PortGrouper grouper = new PortGrouper(component.getJ2dInstance(), PortGrouper.standardPortOccupies);
            inputSplitted.setPortGroups(grouper.separateIntoPortgroups());
        }
    }

    /**
     * the holder gets the split inputs, the j2dinstance and the original input
     *
     * @param j2dinstance - the J2DInstance of the component within the rack
     */
    private J2DPatchAssistentComponentHolder prepareComponentsHolder(PatchAssistentInput patchAssistentInput,
            J2DInstance j2dinstance,
            List<PatchAssistentInput> inputs) {
        J2DPatchAssistentComponentHolder components = new J2DPatchAssistentComponentHolder();
        components.setInputsSplitted(inputs);
        components.setJ2dInstance(j2dinstance);
        components.setPatchAssistentInput(patchAssistentInput);
        return components;
    }

    /**
     * create the rack for the patchassistent and find the J2DInstance of the input's instance within it
     *
     * @return the J2DInstance representing the input's instance within the rack
     */
    private J2DInstance createJ2DInstance(PatchAssistentInput patchAssistentInput) {
        // The rack comes from the main work step, so the input must hold a work steps holder with
        // a main work step.
        Instance rack =
                patchAssistentInput.getWorkStepsHolder()
                        .getMainWorkStep()
                        .getRack();
        J2DInstance j2drack = DatabaseMethodsPatchAssistent.createRack(rack, database);
        // find <Instance> within rack (top molecule) represented by the <patchAssistentInput>
        J2DInstance j2dinstance = J2DInstanceFinder.findJ2DInstance(j2drack, patchAssistentInput.getInstance());
        return j2dinstance;
    }

    /**
     * the bounding rectangles of the LabelGroups of all schemes get their style
     */
    private void setStyleOfLabelGroups(List<J2DPatchAssistentComponent> schemesForComponents) {
        schemesForComponents.forEach(scheme -> setStyleOfLabelGroups(scheme));
    }

    /**
     * adds a component (represented by <code>j2dComponent</code>) to a transformgroup, which understands the needed
     * translation<br>
     * for getting an overall-rack-scheme
     */
    private J2DTransformGroup addJ2DComponentToTransformgroup(J2DPatchAssistentComponent j2dComponent) {
        J2DTransformGroup group = new J2DTransformGroup();
        group.setTranslation(new Point3d(0d, 0d, 0d));
        // A null scheme still produces an empty group, which is registered for work steps all the
        // same.
        if (Objects.nonNull(j2dComponent)) {
            group.addChild(j2dComponent);
        }
        return group;
    }

    private void setStyleOfLabelGroups(J2DPatchAssistentComponent j2dComponent) {
        // the LabelGroup was put as child to <j2dComponent>
        for (J2DNode j2DNode : j2dComponent.getSceneGraphChildren()) {
            if (j2DNode instanceof J2DLabelGroup) {
                J2DLabelGroup labelGroup = (J2DLabelGroup) j2DNode;
                J2DRectangle bounds = labelGroup.findLabelBounds();
                bounds.setProperty(PaintProperties.COLOR.name(), PatchAssistentConstants.BORDER_COLOR_TEXTAREAS.getRGB());
                bounds.setProperty(PaintProperties.STROKE.name(),
                        PatchAssistentConstants.STANDARD_STROKE_FOR_TEXTAREA_BOUNDS);
            }
        }
    }

    /**
     * prepares the ruletextelements for the placing
     */
    private void placeRuleTexts(HashMap<J2DServerPortNodePatchAssistent, J2DTextGroup> ruleTexts) {
        for (J2DServerPortNodePatchAssistent node : ruleTexts.keySet()) {
            J2DTextGroup ruleText = ruleTexts.get(node);
            // The label text area is set even when the node has no text area, but only nodes with
            // one get a translation.
            node.setLabelTextArea(ruleText);
            if(Objects.nonNull(node.getTextArea())) {
                node.getTextArea()
                        .setInstanceLabels(ruleText);
                // the ruletext is translated to the location of the text area, moved down by 400
                Point2D.Double locationOfTextArea = (Point2D.Double) node.getTextAreaLocation();
                // Example: a text area at (120, 50) puts the rule text at (120, 450, 0). The text
                // sits 400 units lower on the y axis.
                Point3d translation = new Point3d(locationOfTextArea.getX(),
                        locationOfTextArea.getY() + 400.0,0d);
                ruleText.setTranslation(translation);
            }
        }
    }

    /**
     * adds each ruletext to every component containing its port node
     *
     * @param j2dPatchAssistentComponentsForTitlePage the <List> contains all components, written into the title page
     */
    private void addRuleTextsToComponent(List<J2DPatchAssistentComponent> j2dPatchAssistentComponentsForTitlePage,
            HashMap<J2DServerPortNodePatchAssistent, J2DTextGroup> ruleTexts) {
        for (J2DPatchAssistentComponent j2dComponent : j2dPatchAssistentComponentsForTitlePage) {
            List<J2DServerPortNode> portNodesForComponent = j2dComponent.getPortNodes();
            for (J2DServerPortNode portNode : ruleTexts.keySet()) {
                // The lookup uses the port node's equals, so a rule text goes to every scheme that
                // contains its node.
                if (portNodesForComponent.contains(portNode)) {
                    J2DTextGroup ruleTextGroup = ruleTexts.get(portNode);
                    j2dComponent.addChild(ruleTextGroup);
                }
            }
        }
    }

    /**
     * Sets the border color to a specific value to better visualize areas around text.
     *
     * @param j2dPortNodes the nodes representing the actual ports
     */
    private void setStyleOfTextAreas(List<J2DServerPortNodePatchAssistent> j2dPortNodes) {
        // Nodes without a text area are skipped and keep their default style.
        for (J2DServerPortNodePatchAssistent j2dPortNode : j2dPortNodes) {
            if(Objects.nonNull(j2dPortNode.getTextArea())) {
                J2DRectangle rectangle = j2dPortNode.getTextArea()
                        .getRectangle();
                rectangle.setProperty(PaintProperties.COLOR.name(),
                        PatchAssistentConstants.BORDER_COLOR_TEXTAREAS.getRGB());
                rectangle.setProperty(PaintProperties.STROKE.name(),
                        PatchAssistentConstants.STANDARD_STROKE_FOR_TEXTAREA_BOUNDS);
            }

        }
    }

    /**
     * fills the inputPreparer, which prepares the component for the scheme creation
     */
    public void setInputPreparer(InputForSchemeCreationPreparer inputPreparer) {
        this.inputPreparer = inputPreparer;
    }

    /**
     * the ruletext creator is responsible for creating a j2dtextgroup for every occupied portnode
     */
    public void setRuleTextCreator(RuleTextCreator ruleTextCreator) {
        this.ruleTextCreator = ruleTextCreator;
    }

    /**
     * @return the schemeCreator
     */
    public PatchassistentSchemeCreator getSchemeCreator() {
        return schemeCreator;
    }

    /**
     * @param schemeCreator to set
     */
    public void setSchemeCreator(PatchassistentSchemeCreator schemeCreator) {
        this.schemeCreator = schemeCreator;
    }

    /**
     * @param inputSplitter needed if the scheme has to be splitted because it shows more than one side of the instance
     */
    public void setInputSplitter(InputSplitter inputSplitter) {
        this.inputSplitter = inputSplitter;
    }

}
