/*
 * Carries the shared state of one label layout run: the bounds of the view and of the component,
 * the port groups being placed, move offsets and port instances. Later steps read the port groups
 * back, either filtered by area or summed by label columns. The fixed text-area height sets the
 * height of each label row.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input;

import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas.Area;

import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;

/**
 * Input that is used by the LabelGroupsBoundsCalculator.
 */
public class ComponentInput {
	private Rectangle2D.Double boundsOfView;
	private Rectangle2D.Double boundsOfComponent;
	private List<PortGroup> portGroups;
	private double moveX;
	private double moveY;
	private List<J2DPortInstance> j2dPortInstances;
	
	public ComponentInput(){
	}
	public Rectangle2D.Double getBoundsOfView() {
		return boundsOfView;
	}
	public void setBoundsOfView(Rectangle2D.Double boundsOfView) {
		this.boundsOfView = boundsOfView;
	}
	public Rectangle2D.Double getBoundsOfComponent() {
		return boundsOfComponent;
	}
	public void setBoundsOfComponent(Rectangle2D.Double boundsOfComponent) {
		this.boundsOfComponent = boundsOfComponent;
	}
	public List<PortGroup> getPortGroups() {
		return portGroups;
	}
	
	/**
	 * Adds up the column counts of all port groups, so groups with 2, 1 and 3 columns give 6 and
	 * an empty list gives 0. The port groups must be set first, because iterating a null list
	 * throws a NullPointerException.
	 */
	public int calculateSumOfLabelColumns(){
		int sum = 0;
		for (PortGroup group: portGroups){
			sum = sum + group.getNumberOfColumns();
		}
		return sum;
	}
	public void setPortGroups(List<PortGroup> portGroups) {
		this.portGroups = portGroups;
	}
	
	/**
	 * Builds a new list, in input order, of the groups whose area is the given constant, compared
	 * by identity. It returns an empty list when no group matches.
	 */
	public List<PortGroup> getPortGroupsForArea(Area area){
		List<PortGroup> portGroupsInArea = new LinkedList<PortGroup>();
		for (PortGroup portGroup : portGroups){
			if (portGroup.getArea() == area){
				portGroupsInArea.add(portGroup);
			}
		}
		return portGroupsInArea;
	}
	public double getMoveX() {
		return moveX;
	}
	public void setMoveX(double moveX) {
		this.moveX = moveX;
	}
	public double getMoveY() {
		return moveY;
	}
	public void setMoveY(double moveY) {
		this.moveY = moveY;
	}
	public List<J2DPortInstance> getJ2dPortInstances() {
		return j2dPortInstances;
	}
	public void setJ2dPortInstances(List<J2DPortInstance> j2dPortInstances) {
		this.j2dPortInstances = j2dPortInstances;
	}
	/**
	 * Fixed width of one label text area, static so callers need no instance.
	 */
	public static double getWidthOfTextArea(){
		return 15000;
	}
	/**
	 * The bounds calculator multiplies this by a group's row count, so two rows give 3500 plus one
	 * label gap.
	 */
	public static double getHeightOfTextArea(){
		return 1750;
	}
}
