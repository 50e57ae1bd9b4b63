/*
 * Prepares the group of server scheme components for one instance's port nodes. create stores the
 * label types, fixed spacing constants, instance and nodes on a new group. When no node is
 * occupied, it adds a single component that holds every node. assignNodesToComponent later cuts
 * the node list into consecutive slices, one per component, and gives each component its own
 * copies of the nodes.
 */
package de.daldavik.infocable.modules.schema.serverschema;

import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.schema.j2d.ServerSchemeConstants;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.PortInstanceTextTypes;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;

import java.util.LinkedList;
import java.util.List;

public class ServerSchemeComponentHolderCalculator{

	/**
	 * With occupied nodes, no component is added here: only the occupied nodes are recorded, and
	 * assignNodesToComponent must be called to create the components.
	 */
	public ServerSchemeComponentsGroup create(List<J2DServerPortNodeImpl> portNodes, PortInstanceTextTypes labelTypes, J2DInstance j2dinstance) {
		ServerSchemeComponentsGroup componentsGroup = new ServerSchemeComponentsGroup();
		componentsGroup.setLabelTypes(labelTypes);
		SchemeGroupConstants constants = createConstants(labelTypes);
		componentsGroup.setConstants(constants);
		componentsGroup.setConstantsForAllComponents(constants);
		componentsGroup.setJ2DInstanceForAllComponents(j2dinstance);
		componentsGroup.setPortNodes(portNodes);
		List<J2DServerPortNodeImpl> occupiedNodes = PortNodeFilter.getOccupiedPortNodes(portNodes);
		if (occupiedNodes.isEmpty()) {
			componentsGroup.addServerSchemeComponent(createComponentForNoneOccupiedNodes(portNodes,j2dinstance.getInstance()));
			return componentsGroup;
		}
		componentsGroup.setOccupiedPortNodes(occupiedNodes);
		return componentsGroup;
	}
	
	/**
	 * Slices are consecutive and follow the counts in order. For example, counts [3, 2] over five
	 * nodes give the first component nodes 0 to 2 and the second nodes 3 to 4. The whole list is
	 * copied again for each component, and the slice is a subList view of that copy, so a
	 * component's slice shares node objects with its own full list but not with other components.
	 * Counts that add up to more than the list size make subList throw IndexOutOfBoundsException.
	 */
	public void assignNodesToComponent(ServerSchemeComponentsGroup components) {
		List<J2DServerPortNodeImpl> portNodes = components.getPortNodes();
		NumberOfNodesPerComponentCounter assigner = new NumberOfNodesPerComponentCounter();
		List<Integer> numberOfNodesForComponent = assigner.calculateNumberOfNodesForComponents(components);
		int count = 0;
		for (Integer numberOfPorts : numberOfNodesForComponent) {
			ServerSchemeComponent component = new ServerSchemeComponent();
			List<J2DServerPortNodeImpl> copyPortNodes = copyPortNodes(portNodes);
			List<J2DServerPortNodeImpl> copyPortNodesPart = copyPortNodes.subList(count, count+numberOfPorts);		
			component.setPortNodesForThisComponent(copyPortNodesPart);
			component.setPortNodes(copyPortNodes);
			List<J2DServerPortNodeImpl> occupiedNodesPart = PortNodeFilter.getOccupiedPortNodes(copyPortNodesPart);
			component.setOccupiedPortNodesForThisComponent(occupiedNodesPart);
			component.setConstants(components.getConstants());
			J2DServerSchemeComponent j2dcomponent = new J2DServerSchemeComponent(component);
			j2dcomponent.setJ2dInstance(components.getJ2dInstance());
			components.addServerSchemeComponent(j2dcomponent);
			count+=numberOfPorts;
		}
		
	}

	/**
	 * Both the slice and the full list are the same copied list here; constants and the J2D
	 * instance are not set on this component.
	 */
	private J2DServerSchemeComponent createComponentForNoneOccupiedNodes(List<J2DServerPortNodeImpl> portNodes, Instance instance) {
		ServerSchemeComponent component = new ServerSchemeComponent();
		List<J2DServerPortNodeImpl> copyPortNodes = copyPortNodes(portNodes);
		component.setPortNodesForThisComponent(copyPortNodes);
		component.setPortNodes(copyPortNodes);
		List<J2DServerPortNodeImpl> occupiedNodesPart = PortNodeFilter.getOccupiedPortNodes(copyPortNodes);
		component.setOccupiedPortNodesForThisComponent(occupiedNodesPart);
		return new J2DServerSchemeComponent(component);
	}

	/**
	 * Copies each node with copyNode into a new list, so changes to the copies do not reach the
	 * caller's nodes.
	 */
	private List<J2DServerPortNodeImpl> copyPortNodes(List<J2DServerPortNodeImpl> portNodes){
		List<J2DServerPortNodeImpl> copyOfPortNodes = new LinkedList<>();
		portNodes.forEach(n -> copyOfPortNodes.add(n.copyNode()));
		return copyOfPortNodes;
	}
	
	/**
	 * Fixed values: 35 between text areas in both directions, 5 lines between them, text areas 147
	 * wide and as high as the shared constant.
	 */
	private SchemeGroupConstants createConstants(PortInstanceTextTypes labelTypes) {
		SchemeGroupConstants constants = new SchemeGroupConstants();
		constants.setHorizonalSpaceBetweenTextareas(35.0);
		constants.setVerticalSpaceBetweenTextareas(35.0);
		constants.setLineBetweenTextAreas(5);
		constants.setTextAreaHeight(ServerSchemeConstants.TEXTAREA_HEIGHT);
		constants.setTextAreaWidth(147.0);
		return constants;
	}
	
	/**
	 * Delegates to NumberOfOccupiedNodesPerPageCalculator, which gets a fresh instance on each
	 * call.
	 */
	public int calculateNumberOfOccupiedNodesPerView(ServerSchemeComponentsGroup components) {
		NumberOfOccupiedNodesPerPageCalculator calculator = new NumberOfOccupiedNodesPerPageCalculator();
		return calculator.calculateNumberOfOccupiedNodesPerView(components);
	}
	
}
