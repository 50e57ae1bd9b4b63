package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.labelgroupsboundscalculator;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.Constants;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea.DistanceToComponentBounds;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea.NoValidAssignmentFoundException;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea.PortGroupToAreaAssigner;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.positioninarea.PositionInAreaCalculator;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.rowassignment.RowAssignmentCalculator;

import java.awt.geom.Rectangle2D;

/**
 * In LabelGroupsBoundsCalculator all subclasses are combined in order to get the bounds of the generated
 * labelgroups. The calculation takes place in calculateAreas().
 */
public class LabelGroupsBoundsCalculator {
	private NearestPositionCalculator nearestPositionCalculator;
	private PortGroupToAreaAssigner assigner;
	private RowAssignmentCalculator rowAssignmentCalculator ;
	private PositionInAreaCalculator positionInAreaCalculator;
	
	/**
	 * calculates the PortGroups of the input. If no valid assignment was found,<br> 
	 * it throws
	 * 
	 * @param componentInput input 
	 * @throws NoValidAssignmentFoundException
	 */
	public void calculateAreas(ComponentInput componentInput) throws NoValidAssignmentFoundException {
		// Mutates every PortGroup of the input in place. The setters of all four collaborators
		// must have been called first, otherwise this throws NullPointerException.
		initInput(componentInput);
	    assigner.assignAll(componentInput);
	    rowAssignmentCalculator.calculateRowsForGroups(componentInput);
	    nearestPositionCalculator.calculateNearestPositions(componentInput);
	    positionInAreaCalculator.setInput(componentInput);
	    positionInAreaCalculator.movePortGroups(componentInput.getPortGroups());
	}
	
	/**
	 * inits the Input with calculated values
	 */
	private void initInput(ComponentInput input){
		// Needs boundsOfComponent to be set, and each group's boundsOfPortGroup.
		calculateDistancesToComponentBounds(input);
		calculateLabelgroupDimension(input);
	}
	
	/**
	 * calculates the Dimension of LabelGroups that contain one or more rows of labels depending on the 
	 * number of rows in the PortGroup
	 * @param input ComponentInput
	 */
	private void calculateLabelgroupDimension(ComponentInput input){
		for (PortGroup portGroup : input.getPortGroups()){
			
			//add Height 
			double height = portGroup.getNumberOfRowsOfPort() * ComponentInput.getHeightOfTextArea();
			height = height + (portGroup.getNumberOfRowsOfPort()-1) * Constants.MIN_DISTANCE_OF_LABELS_IN_LABELGROUPS;
			
			//set width to the sum of the row widths
			double width = 0;
			double[] widthOfRows = portGroup.getWidthOfRows();
			for (int i=0; i<widthOfRows.length; i++){
				width = width + widthOfRows[i];
			}
			// Only the size is meaningful here. The origin 0,0 is replaced later by
			// NearestPositionCalculator.
			Rectangle2D.Double labelGroupDimension = new Rectangle2D.Double(0,0, width, height);
			portGroup.setBoundsOfLabelGroup(labelGroupDimension);
		}
	}
	
	/**
	 * calculates the distance of each PortGroup to the bounds of the component
	 * @param input ComponentInput
	 */
	private void calculateDistancesToComponentBounds(ComponentInput input){
		for (PortGroup portGroup : input.getPortGroups()){
			DistanceToComponentBounds distanceToBounds = calculateDistances(portGroup, input.getBoundsOfComponent());
			portGroup.setDistanceToComponentBounds(distanceToBounds);
		}
	}
	
	/**
	 * calculates the distances from the bounds of the PortGroup to the bounds of the Component 
	 * @param portGroup 
	 * @param boundsOfComponent
	 * @return DistanceToComponentBounds Object
	 */
	private DistanceToComponentBounds calculateDistances (PortGroup portGroup, Rectangle2D.Double boundsOfComponent){
		Rectangle2D.Double boundsOfPortGroup =  portGroup.getBoundsOfPortGroup();
		
		double leftDistance = boundsOfPortGroup.getX() -  boundsOfComponent.getX();
		double rightDistance = boundsOfComponent.getMaxX() -  boundsOfPortGroup.getMaxX();
		double upperDistance = boundsOfPortGroup.getY() -  boundsOfComponent.getY();
		double lowerDistance = boundsOfComponent.getMaxY() -  boundsOfPortGroup.getMaxY();
		
		return new DistanceToComponentBounds(upperDistance, lowerDistance, leftDistance, rightDistance);
	}
	
	public PortGroupToAreaAssigner getAssigner() {
		return assigner;
	}
	public void setAssigner(PortGroupToAreaAssigner assigner) {
		this.assigner = assigner;
	}
	public void setNearestAreaCalculator(NearestPositionCalculator nearestAreaCalculator) {
		this.nearestPositionCalculator = nearestAreaCalculator;
	}
	public void setRowAssignmentCalculator(RowAssignmentCalculator rowAssignmentCalculator) {
		this.rowAssignmentCalculator = rowAssignmentCalculator;
	}
	public void setPositionInAreaCalculator(PositionInAreaCalculator positionInAreaCalculator) {
		this.positionInAreaCalculator = positionInAreaCalculator;
	}
	
}
