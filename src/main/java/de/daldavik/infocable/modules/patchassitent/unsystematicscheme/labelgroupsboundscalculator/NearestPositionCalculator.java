/*
 * Places each port group's label group next to the component. Groups on the left or right are
 * centred vertically on their ports, and groups on the top or bottom are centred horizontally. The
 * first pass places every group whose row is not 2. The second pass stacks row-2 groups beyond the
 * outermost first-row labels on the top and bottom, using y limits stored in fields between the
 * passes. Each label group's bounds must already hold its width and height, and each group must
 * already have an area and a row.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.labelgroupsboundscalculator;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.Constants;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas.Area;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;

import java.awt.geom.Rectangle2D;

/**
 * Calculates the nearest available position of the PortGroup according to its area<br> 
 * (TOP, RIGHT, BUTTOM, LEFT).<br>
 * The labels in LEFT and RIGHT Area are centered in the area according to its y-coordinate.<br>
 * The labels in the TOP and BUTTOM area are centered according to its respective x-coordinate.<br>
 */
public class NearestPositionCalculator {
	
	/**
	 * Bottom edge of the second top row and top edge of the second bottom row. Both are derived
	 * from the first-row results.
	 */
	private double yForSecondTopRow;
	private double yForSecondBottomRow;
	
	/**
	 *  calculates the nearest positions
	 *  @param componentInput
	 *  
	 */
	public void calculateNearestPositions(ComponentInput componentInput){
		// The order matters: the second pass reads the label bounds that the first pass wrote.
		calculateNearestLabelPositionForFirstRow(componentInput);
		calculateNearestLabelPositionForSecondRow(componentInput);
	}
	
	private void calculateNearestLabelPositionForFirstRow(ComponentInput componentInput){
		for (PortGroup portGroup: componentInput.getPortGroups()){
			// Row 1 groups, and groups with any row other than 2, are placed in this pass.
			if (portGroup.getRowInArea() != 2){
				Rectangle2D.Double nearestPosition = calculateNearestPositionForGroup(portGroup, componentInput);
				portGroup.setBoundsOfLabelGroup(nearestPosition);
			}
		}
	}
	
	private void calculateNearestLabelPositionForSecondRow(ComponentInput componentInput){
		
		// For example, if the highest first-row top label starts at y = -5000, the second top row
		// ends at -5000 minus the minimum gap.
		this.yForSecondTopRow = calculateMinYForFirstRowOnTop(componentInput) - Constants.MIN_DISTANCE_BETWEEN_LABELGROUPS;
		this.yForSecondBottomRow = calculateMaxYForFirstRowOnBottom(componentInput) + Constants.MIN_DISTANCE_BETWEEN_LABELGROUPS;
		
		for (PortGroup portGroup: componentInput.getPortGroups()){
			if (portGroup.getRowInArea() == 2){
				Rectangle2D.Double nearestPosition = calculateNearestPositionForGroup(portGroup, componentInput);
				portGroup.setBoundsOfLabelGroup(nearestPosition);
			}
		}
	}
	
	
	private Rectangle2D.Double calculateNearestPositionForGroup(PortGroup portGroup, ComponentInput componentInput){
		
		return calculateNearestLabelBounds(portGroup, componentInput);
	}
	
	private Rectangle2D.Double calculateNearestLabelBounds(PortGroup group, ComponentInput input){
		
		// A null area would make this switch throw a NullPointerException.
		switch (group.getArea()){
		case LEFT :
			return getBoundsForLabelGroupOnLeft(group, input);
		case RIGHT :
			return getBoundsForLabelGroupOnRight(group, input);
			
		case TOP :
			return 	getBoundsForLabelGroupOnTop(group, input);
		case BOTTOM :
			return 	getBoundsForLabelGroupOnBottom(group, input);
		}
		
		// This is reached only for an area value outside the four cases.
		return null;
	}
	
	private Rectangle2D.Double getBoundsForLabelGroupOnLeft(PortGroup group, ComponentInput input){
		
		// For a component at x = 1000 and a label 3000 wide, x = 1000 - gap - 3000, so the label's
		// right edge sits one gap left of the component.
		double x = input.getBoundsOfComponent().getX() - Constants.MIN_DISTANCE_OF_LABELGROUP_TO_COMPONENT - group.getBoundsOfLabelGroup().getWidth();
		double y = getYForLeftRight(group, input);
		
		Rectangle2D.Double bounds = new Rectangle2D.Double(x, y, group.getBoundsOfLabelGroup().getWidth(), group.getBoundsOfLabelGroup().getHeight());
		return bounds;
	}
	
	private Rectangle2D.Double getBoundsForLabelGroupOnRight(PortGroup group, ComponentInput input){
		
		double x = input.getBoundsOfComponent().getMaxX() + Constants.MIN_DISTANCE_OF_LABELGROUP_TO_COMPONENT;
		double y = getYForLeftRight(group, input);
		
		return new Rectangle2D.Double(x, y, group.getBoundsOfLabelGroup().getWidth(), group.getBoundsOfLabelGroup().getHeight());
	}
	
	
	private double getYForLeftRight(PortGroup group, ComponentInput input){
		
		double centerYOfGroup = group.getBoundsOfPortGroup().getCenterY();
		// The cast binds before the division, so the factor is 0.5 and not 0. A port group centred
		// at y = 500 with a label 1750 high gives y = -375.
		return centerYOfGroup - group.getBoundsOfLabelGroup().getHeight() * (double) 1/2;
	}
	
	private Rectangle2D.Double getBoundsForLabelGroupOnTop(PortGroup group, ComponentInput input){
		
		double x = getXForBottomAndTopArea(group, input);
		double y = calculateYForTopArea(group, input);
		
		return new Rectangle2D.Double(x, y, group.getBoundsOfLabelGroup().getWidth(), group.getBoundsOfLabelGroup().getHeight());
	}
	
	private double calculateYForTopArea(PortGroup group, ComponentInput input){
		if (group.getRowInArea() == 1){
			// The label's bottom edge sits one gap above the component's top edge.
			return input.getBoundsOfComponent().getMinY() - Constants.MIN_DISTANCE_OF_LABELGROUP_TO_COMPONENT - group.getBoundsOfLabelGroup().getHeight();
		}
		else if (group.getRowInArea() == 2){
			// The label ends exactly at the stored second-row edge.
			return yForSecondTopRow - group.getBoundsOfLabelGroup().getHeight();
		}
		// Rows other than 1 or 2 get y = 0.
		return 0;
	}
	
	private Rectangle2D.Double getBoundsForLabelGroupOnBottom(PortGroup group, ComponentInput input){
		
		double x = getXForBottomAndTopArea(group, input);
		double y = calculateYForBottomArea(group, input);
		
		return new Rectangle2D.Double(x, y, group.getBoundsOfLabelGroup().getWidth(), group.getBoundsOfLabelGroup().getHeight());
	}
	
	private double calculateYForBottomArea(PortGroup group, ComponentInput input){
		if (group.getRowInArea() == 1){
			return input.getBoundsOfComponent().getMaxY() + Constants.MIN_DISTANCE_OF_LABELGROUP_TO_COMPONENT;
		}
		else if (group.getRowInArea() == 2){	
			// The second bottom row starts at the stored edge, which already includes the gap
			// below the first row.
			return yForSecondBottomRow;
		}
		return 0;
	}
	
	private double getXForBottomAndTopArea(PortGroup group, ComponentInput input){
		double centerXOfGroup = group.getBoundsOfPortGroup().getCenterX();
		// For a port group centred at x = 2000 with a label 3000 wide, x = 500.
		return centerXOfGroup - group.getBoundsOfLabelGroup().getWidth() * (double) 1/2;
	}
	
	private double calculateMinYForFirstRowOnTop(ComponentInput input){
		double minY = Double.MAX_VALUE;			   
		for (PortGroup portGroup: input.getPortGroups()){
			if (portGroup.getRowInArea() == 1 && portGroup.getArea() == Area.TOP){
				double y = portGroup.getBoundsOfLabelGroup().getMinY();
				if (y < minY){
					minY = y;
				}
			}
		}
		// Without first-row top groups, the method returns 0, so the second top row is anchored to
		// 0 minus the gap.
		if (minY == Double.MAX_VALUE){
			return 0;
		}
		return minY;
	}
	
	private double calculateMaxYForFirstRowOnBottom(ComponentInput input){
		// The search starts from the most negative double, because Double.MIN_VALUE is the
		// smallest positive value and would be wrong here.
		double maxY = -Double.MAX_VALUE;
		for (PortGroup portGroup: input.getPortGroups()){
			if (portGroup.getRowInArea() == 1 && portGroup.getArea() == Area.BOTTOM){
				double y = portGroup.getBoundsOfLabelGroup().getMaxY();
				if (y > maxY){
					maxY = y;
				}
			}
		}
		// Without first-row bottom groups, the method returns 0 in place of the sentinel.
		if (maxY == -Double.MAX_VALUE){
			return 0;
		}
		return maxY;
	}
}
