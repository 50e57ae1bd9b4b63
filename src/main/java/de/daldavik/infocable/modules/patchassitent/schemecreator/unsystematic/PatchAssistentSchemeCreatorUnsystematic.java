/*
 * Produces one or more patch assistant scheme components for a single J2D component.
 * calculateScheme builds a centred ComponentInput and lets the multi-scheme creator split it into
 * several inputs. Each input becomes its own component: a reduced PatchAssistentInput is prepared,
 * then label group boxes, port group boxes, port lines and text areas are added, with every
 * coordinate shifted back out of view space. Finally each port node of the original component is
 * linked to the line object of its port group. The input creator and the preparer must both be set
 * before calculateScheme is called.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator.unsystematic;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.patchassitent.input.InputParameters;
import de.daldavik.infocable.modules.patchassitent.input.InputSplitter;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.input.WorkStepsHolderUtil;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.patchassitent.schemecreator.InputForSchemeCreationPreparer;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponent;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentSchemeUtil;
import de.daldavik.infocable.modules.patchassitent.schemecreator.NoValidPatchAssistentSchemeFoundException;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.labelgroupsboundscalculator.J2DLabelGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.schemeunsystematic.SchemeCreatorForMultipleScheme;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.schemeunsystematic.SchemeCreatorForMultipleSchemeFactory;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepsHolder;
import de.daldavik.infocable.modules.schema.nodes.J2DRectangle;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.J2DPath;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Path;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class PatchAssistentSchemeCreatorUnsystematic {
	
	private InputCreatorForUnsystematicScheme inputCreatorForUnsystematicScheme;
	private IfcaDatabase database;
	private InputForSchemeCreationPreparer preparer;
	private InputSplitter inputSplitter;
	/**
	 * One calculator instance is shared by every scheme this object builds.
	 */
	TextAreaCalculatorUnsystematic textAreaCalculator = new TextAreaCalculatorUnsystematic();

	/**
	 * Returns one component per input from the split, in that order; the given j2dComponent is not
	 * added to the list, and only its port nodes are reused and updated.
	 */
	public List<J2DPatchAssistentComponent> calculateScheme(
			J2DPatchAssistentComponent j2dComponent,
			HashMap<J2DServerPortNodePatchAssistent, J2DTextGroup> ruleTexts,
			PatchAssistentInput patchAssistentinput)
					throws NoValidPatchAssistentSchemeFoundException {
		List<J2DPatchAssistentComponent> schemes = new LinkedList<>();
		//Erzeugt Input Parameter für die unsystematische Schemaerzeugung.
		ComponentInput inputForLabelPositioner = inputCreatorForUnsystematicScheme.createInput(patchAssistentinput,ruleTexts);
		//Teilt PortInstanzen gruppenweise auf verschiedene Schema auf
		SchemeCreatorForMultipleScheme schemeCreator = SchemeCreatorForMultipleSchemeFactory.create();
		// Each returned input is handled on its own below, and the list order fixes the order of
		// the schemes.
		List<ComponentInput> inputs = schemeCreator.createSchemes(inputForLabelPositioner);
		addInputToJ2DPatchAssistentSchemes(schemes,inputs,patchAssistentinput,ruleTexts,j2dComponent);
		// This must run after the schemes are built, because the J2DPath objects handed to the
		// port nodes are assigned to the port groups only while the port lines are created.
		addPathesToJ2DPortNodes(inputs,j2dComponent.getPortNodes());
		
		return schemes;
	}

	private void addInputToJ2DPatchAssistentSchemes(List<J2DPatchAssistentComponent> schemes,
			List<ComponentInput> inputs, PatchAssistentInput patchAssistentinput,
			HashMap<J2DServerPortNodePatchAssistent, J2DTextGroup> ruleTexts,
			J2DPatchAssistentComponent j2dComponent) {
		for(ComponentInput input : inputs) {
			PatchAssistentInput patchassistentInputSplitted =  createInputForScheme(input, patchAssistentinput);
			// Every split component is prepared against the same port node list of the original
			// component.
			J2DPatchAssistentComponent j2dComponentSplitted = preparer.prepareComponent(
					patchassistentInputSplitted, patchassistentInputSplitted.getJ2DInstance(),
					patchassistentInputSplitted.getJ2DInstanceOfPatchAssistentAction(),
					j2dComponent.getPortNodes());
			// Label groups come first because they rewrite each port group's label bounds into
			// component coordinates, and the later steps on this input then see those bounds.
			addLabelGroupsToJ2DComponent(j2dComponentSplitted,input);
			addPortGroupBoundsToScheme(j2dComponentSplitted,input);
			addPathGroupsToJ2DComponent(j2dComponentSplitted,input); 
			// If the text area calculation fails for one scheme, the error is only printed; the
			// component is still added and the loop goes on.
			try {
				textAreaCalculator.calculateTextAreas(j2dComponentSplitted,patchassistentInputSplitted,input);
			} catch (NoValidPatchAssistentSchemeFoundException e) {
				e.printStackTrace();
			}
			schemes.add(j2dComponentSplitted);
		}
		
	}

	/**
	 * Links port nodes for every split input; a port node found in several inputs keeps the path
	 * set last.
	 */
	private void addPathesToJ2DPortNodes(List<ComponentInput> componentInputs,List<J2DServerPortNodePatchAssistent> portNodes) {
		for(ComponentInput input : componentInputs) {
			addPathesToJ2DPortNodes(input,portNodes);
		}

	}

	/**
	 * For each port of each group, the matching node of the original component gets the group's
	 * J2DPath, so the node and the drawn line share one path object.
	 */
	private void addPathesToJ2DPortNodes(
			ComponentInput componentInput, 
			List<J2DServerPortNodePatchAssistent> portNodes) {
		for(PortGroup portGroup: componentInput.getPortGroups()) {
			List<J2DPortInstance> portInstancesOfGroup = portGroup.getJ2dInstances();
			for(J2DPortInstance portInstance : portInstancesOfGroup) {
				J2DServerPortNodePatchAssistent portNode = PortNodeUtil.findPatchAssistentNode(portNodes,portInstance);
				portNode.setPath(portGroup.getJ2dPath());
			}
		}
	}

	
	
	/**
	 * Builds the reduced input for one scheme: status, J2D instance, action instance and wire
	 * ports are taken over unchanged, while the port list is narrowed to this scheme's ports.
	 */
	private PatchAssistentInput createInputForScheme(
			ComponentInput componentInput, 
			PatchAssistentInput patchAssistentinput) {
		PatchAssistentInput inputSplitted = new InputParameters();
		inputSplitted.setStatus(patchAssistentinput.getStatus());
		inputSplitted.setJ2DInstance(patchAssistentinput.getJ2DInstance());
		inputSplitted.setJ2DInstanceOfPatchAssistentAction(patchAssistentinput.getJ2DInstanceOfPatchAssistentAction());
		List<PortInstance> portInstances = portInstances(componentInput.getJ2dPortInstances());
		inputSplitted.setAllPorts(portInstances);
		inputSplitted.setAllWirePorts(patchAssistentinput.getAllWirePorts());
		List<Instance> slotInstancesInGroup = findSlotInstancesForPortsInGroup(portInstances,patchAssistentinput.getAllInstances());
		//Ergebnis wird durch alle Instanzen ersetzt
		slotInstancesInGroup = patchAssistentinput.getAllInstances();
		// The work steps are rebuilt from the original holder for just this scheme's ports,
		// together with the full instance list.
		WorkStepsHolder workStepsHolder = WorkStepsHolderUtil.createWorkStepHolder(
				portInstances,
				slotInstancesInGroup,
				patchAssistentinput.getWorkStepsHolder());
		inputSplitted.setWorkStepsHolder(workStepsHolder);
		return inputSplitted;
	}

	private List<Instance> findSlotInstancesForPortsInGroup(
			List<PortInstance> portInstances, 
			List<Instance> instances) {
		List<Instance> slotInstancesInGroup = new LinkedList<>();
		for(Instance instance : instances) {
			List<PortInstance> portInstancesInstance = (List) instance.getPortInstances();
			for(PortInstance port: portInstancesInstance) {
				if(portInstances.contains(port)) {
					slotInstancesInGroup.add(instance);
					break;
				}
			}
		}
		return slotInstancesInGroup;
	}

	/**
	 * Unwraps each J2D port into its model port, keeping order and duplicates.
	 */
	private List<PortInstance> portInstances(List<J2DPortInstance> j2dPortInstances) {
		List<PortInstance> portInstances = new LinkedList<>();
		for(J2DPortInstance j2dPortInstance : j2dPortInstances) {
			portInstances.add(j2dPortInstance.getInstance());
		}
		return portInstances;
	}

	/**
	 * Adds one rectangle per port group, drawn at the group's bounds shifted back to component
	 * coordinates; unlike the label groups, the port group's stored bounds stay in view
	 * coordinates.
	 */
	private void addPortGroupBoundsToScheme(
			J2DPatchAssistentComponent j2dComponent,
			ComponentInput inputForLabelPositioner) {
		for(PortGroup portGroup : inputForLabelPositioner.getPortGroups()) {
			Rectangle2D.Double boundsOfPortGroup= portGroup.getBoundsOfPortGroup();
			J2DLabelGroup labelGroup = new J2DLabelGroup();
			boundsOfPortGroup = 
					OutputTransformerUnsystematic.calculateRectangle(boundsOfPortGroup,inputForLabelPositioner);
			labelGroup.setBounds(boundsOfPortGroup);
			J2DRectangle rectangle = new J2DRectangle(boundsOfPortGroup);
			labelGroup.addChild(rectangle);
			j2dComponent.addChild(labelGroup);
		}
		
	}
	
	/**
	 * Adds one rectangle per port group at its label bounds mapped back to component coordinates.
	 * The mapped bounds are written back into the port group, so calling this twice on the same
	 * input would shift them twice.
	 */
	private void addLabelGroupsToJ2DComponent(J2DPatchAssistentComponent j2dComponent,
			ComponentInput inputForLabelPositioner) {
		for(PortGroup portGroup : inputForLabelPositioner.getPortGroups()) {
			Rectangle2D.Double boundsOfLabelGroup = portGroup.getBoundsOfLabelGroup();
			J2DLabelGroup labelGroup = new J2DLabelGroup();
			boundsOfLabelGroup = 
					OutputTransformerUnsystematic.calculateRectangle(boundsOfLabelGroup,inputForLabelPositioner);
			portGroup.setBoundsOfLabelGroup(boundsOfLabelGroup);
			labelGroup.setBounds(boundsOfLabelGroup);
			J2DRectangle rectangle = new J2DRectangle(boundsOfLabelGroup);
			labelGroup.addChild(rectangle);
			j2dComponent.addChild(labelGroup);
		}
		
	}

	/**
	 * Installs the port lines as the scheme component's port line group first, so that
	 * J2DPatchAssistentSchemeUtil.addPathes runs on a component whose lines are already set.
	 */
	private void addPathGroupsToJ2DComponent( 
			J2DPatchAssistentComponent j2dComponent,
			ComponentInput inputForLabelPositioner) {
		J2DGroup portLines = createPortlines(j2dComponent,inputForLabelPositioner);	
		j2dComponent.getSchemeComponent().setPortLines(portLines);
		new J2DPatchAssistentSchemeUtil();
		J2DPatchAssistentSchemeUtil.addPathes(j2dComponent);

	}



	/**
	 * Builds one J2DPath per port group that has a path, in group order; groups with a null path
	 * get no line and keep their previous J2DPath.
	 */
	private J2DGroup createPortlines(J2DPatchAssistentComponent j2dComponent,ComponentInput inputForLabelPositioner) {
		J2DGroup group = new J2DGroup();
		for(PortGroup portGroup : inputForLabelPositioner.getPortGroups()) {
			Path path = portGroup.getPath();
			if(Objects.nonNull(path)) {
				Path pathTransformed = transformPath(path,inputForLabelPositioner);
				J2DPath j2dPath = new J2DPath(pathTransformed);
				portGroup.setJ2dPath(j2dPath); // Damit wird die Verbindung mit Portinstanz-> Linie realisiert
				group.addChild(j2dPath);
			}
		}
		return group;
	}

	/**
	 * Copies the path point by point with the view shift removed, so the port group's own path
	 * keeps view coordinates. Example: moveX 250 and moveY 100 map (300, 120) to (50, 20).
	 */
	private Path transformPath(
			Path path, 
			ComponentInput inputForLabelPositioner) {
		Path pathTransformed = new Path();
		for(Point2D.Double point : path.getPoints()) {
			Point2D.Double pointTransformed = OutputTransformerUnsystematic.calculatePoint(point,inputForLabelPositioner);
			pathTransformed.addPointToEndOfPath(pointTransformed);
		}
		return pathTransformed;
	}


	/**
	 * @param inputCreatorForUnsystematicScheme the inputCreatorForUnsystematicScheme to set
	 */
	public void setInputCreatorForUnsystematicScheme(
			InputCreatorForUnsystematicScheme inputCreatorForUnsystematicScheme) {
		this.inputCreatorForUnsystematicScheme = inputCreatorForUnsystematicScheme;
	}




	/**
	 * @return the database
	 */
	public IfcaDatabase getDatabase() {
		return database;
	}




	/**
	 * @param database the database to set
	 */
	public void setDatabase(IfcaDatabase database) {
		this.database = database;
	}




	/**
	 * @return the preparer
	 */
	public InputForSchemeCreationPreparer getPreparer() {
		return preparer;
	}




	/**
	 * @param preparerUnsystematic the preparer to set
	 */
	public void setPreparer(
			InputForSchemeCreationPreparer preparerUnsystematic) {
		this.preparer = preparerUnsystematic;
	}




}
