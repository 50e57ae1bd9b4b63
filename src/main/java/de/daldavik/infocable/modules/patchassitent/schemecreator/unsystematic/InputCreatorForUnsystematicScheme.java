/*
 * Turns a PatchAssistentInput into the ComponentInput the unsystematic scheme works on. It
 * collects the ports of all analyzed groups, sets a view of fixed size at the origin, and moves
 * the component and every port group by the one offset that centres the component in that view.
 * For each group it also stores the column count, the tallest column and, per column, the widest
 * rule text plus a margin. The rule-text map passed to createInput is kept in a field and read
 * while the groups are built.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator.unsystematic;

import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.patchassitent.PatchAssistentConstants;
import de.daldavik.infocable.modules.patchassitent.input.AnalyzedPortGroup;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InputCreatorForUnsystematicScheme {

	/**
	 * Holds the map of the latest createInput call; findWidthForTextArea reads it.
	 */
	HashMap<J2DServerPortNodePatchAssistent,J2DTextGroup> ruleTexts;

	/**
	 * Order matters here: the view is needed to compute the shift, and the shift is needed for the
	 * component and group bounds. moveX and moveY are stored so the output side can subtract them
	 * again.
	 */
	public ComponentInput createInput(PatchAssistentInput patchAssistentinput,HashMap<J2DServerPortNodePatchAssistent,J2DTextGroup> ruleTexts){
		this.ruleTexts = ruleTexts;
		ComponentInput componentInput = new ComponentInput();
		//Sammelt die Ports aller Portgruppen im Input
		addJ2DPortinstancesToInput(componentInput,patchAssistentinput);
		//definiert Bildschirm auf den die Module vollst. drauf passen (width,height)
		setBoundsOfView(componentInput);
		// These are the original, unshifted bounds; getBounds2D must return a Rectangle2D.Double
		// for this cast to hold.
		Rectangle2D.Double boundsOfJ2DInstance = (Rectangle2D.Double) patchAssistentinput.getJ2DInstance().getBounds2D(false);
		//Verschiebung, mit der die Komponente in der Ansicht zentriert wird
		double newXOfComponent = InputTransformerUtil.calculateMoveX(componentInput.getBoundsOfView(), boundsOfJ2DInstance);
		double newYOfComponent = InputTransformerUtil.calculateMoveY(componentInput.getBoundsOfView(), boundsOfJ2DInstance);
		//Verschiebt Schaltschrank an die richtige Stelle
		Rectangle2D.Double boundsOfComponent = calculateBoundsOfComponent(boundsOfJ2DInstance, newXOfComponent, newYOfComponent);
		componentInput.setBoundsOfComponent(boundsOfComponent);
		List<PortGroup> portGroups = calculatePortGroups(patchAssistentinput, newXOfComponent, newYOfComponent);
		componentInput.setPortGroups(portGroups);
		componentInput.setMoveX(newXOfComponent);
		componentInput.setMoveY(newYOfComponent);
		return componentInput;
	}


	/**
	 * Concatenates the ports in group order, so a port that belongs to two groups appears twice.
	 */
	private void addJ2DPortinstancesToInput(
			ComponentInput componentInput,
			PatchAssistentInput patchAssistentInput) {
			List<J2DPortInstance> j2dInstances = new LinkedList<>();
			for(AnalyzedPortGroup analyzedPortGroup : patchAssistentInput.getPortGroups()) {
				j2dInstances.addAll(analyzedPortGroup.getPorts());
			}
			componentInput.setJ2dPortInstances(j2dInstances);
	}

	private void setBoundsOfView(ComponentInput componentInput) {
		double width = PatchAssistentConstants.WIDTH_OF_VIEW_FOR_UNSYSTEMATIC;
		double height = PatchAssistentConstants.HEIGHT_OF_VIEW_FOR_UNSYSTEMATIC;
		double x = 0;
		double y = 0;
		Rectangle2D.Double boundsOfView = new Rectangle2D.Double(x,y,width,height);
		componentInput.setBoundsOfView(boundsOfView);
	}

	private Rectangle2D.Double calculateBoundsOfComponent(
			Rectangle2D.Double boundsOfJ2DInstance,
			double moveX,
			double moveY) {
		// Only the origin moves. Example: (50, 20, 400, 300) moved by (250, 100) gives (300, 120,
		// 400, 300).
		Rectangle2D.Double boundsOfComponent = new Rectangle2D.Double(boundsOfJ2DInstance.getX() + moveX,boundsOfJ2DInstance.getY() + moveY,boundsOfJ2DInstance.getWidth(),boundsOfJ2DInstance.getHeight());
		return boundsOfComponent;
	}

	/**
	 * Creates one PortGroup per analyzed group, in the same order, each shifted by the component's
	 * offset.
	 */
	private List<PortGroup> calculatePortGroups(PatchAssistentInput patchAssistentinput, double moveX,double moveY) {
		List<AnalyzedPortGroup> analyzedPortGroups =  patchAssistentinput.getPortGroups();
		List<PortGroup> portGroups = new LinkedList<>();
		for(AnalyzedPortGroup analyzedPortGroup : analyzedPortGroups){
			PortGroup portGroup = createPortGroup(analyzedPortGroup,moveX,moveY);
			portGroup.setJ2dInstances(analyzedPortGroup.getPorts());
			portGroups.add(portGroup);
		}
		return portGroups;
	}

	private PortGroup createPortGroup(
			AnalyzedPortGroup analyzedPortGroup,
			double moveX,
			double moveY) {
		PortGroup portGroup = new PortGroup();
		Rectangle2D.Double bounds = calculateBoundsOfPortGroup(analyzedPortGroup,moveX,moveY);
		portGroup.setBoundsOfPortGroup(bounds);
		portGroup.setNumberOfColumnsOfPort(analyzedPortGroup.getPortColumns().size());
		// The row count is the length of the longest column.
		portGroup.setNumberOfRowsOfPort(calculateNumberOfRowsForSqueezingColumn(analyzedPortGroup));
		portGroup.setAnalyzedPortGroup(analyzedPortGroup);
		double[] maxWidthOfColumns = calculateWidthOfColumns(analyzedPortGroup);
		portGroup.setWidthOfRows(maxWidthOfColumns);
		return portGroup;
	}

	/**
	 * Holds one slot per column of the port column map; slot i is the widest text area among the
	 * ports that PositionInLabelCalculator places in column i.
	 */
	private double[] calculateWidthOfColumns(AnalyzedPortGroup analyzedPortGroup) {
		PositionInLabelCalculator positionInLabelCalculator = new PositionInLabelCalculator();
		Map<PortInstance, int[]> rowsAndColumns = positionInLabelCalculator.calculateRowsAndColumns(analyzedPortGroup);
		double[] maxWidthOfColumns = new double[analyzedPortGroup.getPortColumns().size()];
		for(int i = 0; i < maxWidthOfColumns.length; i++) {
			double maxWidthForColumn = calculateMaxWidthForColumn(i,rowsAndColumns);
			maxWidthOfColumns[i] = maxWidthForColumn;
		}
		return maxWidthOfColumns;
	}

	/**
	 * Keeps the largest width among ports whose pair has this column as its second entry; since it
	 * starts at 0, a column with no matching ports or no rule texts yields 0.
	 */
	private double calculateMaxWidthForColumn(int column,Map<PortInstance, int[]> rowsAndColumns) {
		double x = 0;
		for(PortInstance portInstance : rowsAndColumns.keySet()) {
			int[] rowAndColumn = rowsAndColumns.get(portInstance);
			if(rowAndColumn[1] == column) {
				double width = findWidthForTextArea(portInstance);
				if(width > x) {
					x = width;
				}
			}
		}
		return x;
	}

	/**
	 * Does a linear search over the rule-text keys for an equal port instance; the first match
	 * wins, and a port with no rule text gets 0, without the margin.
	 */
	private double findWidthForTextArea(PortInstance portInstance) {
		for(J2DServerPortNodePatchAssistent portNode : ruleTexts.keySet() ) {
			if(portNode.getPortInstance().equals(portInstance)) {
				double width = ruleTexts.get(portNode).getBounds2D(false).getWidth();
				// Example: a text 400 wide gives 2000.
				return width + 1600; // 1600 freies Feld noch

			}
		}
		return 0;
	}

	/**
	 * Example: columns of 3, 5 and 2 ports give 5; a group with no columns gives 0.
	 */
	private int calculateNumberOfRowsForSqueezingColumn(
			AnalyzedPortGroup analyzedPortGroup) {
		int maxRows = 0;
		Map<J2DPortInstance, List<J2DPortInstance>> columns = analyzedPortGroup.getPortColumns();
		for(List<J2DPortInstance> column: columns.values()) {
			int numberOfRows = column.size();
			if(numberOfRows > maxRows) {
				maxRows = numberOfRows;
			}
		}
		return maxRows;
	}

	/**
	 * Returns a new rectangle shifted like the component and leaves the group's own bounds as they
	 * are.
	 */
	private Rectangle2D.Double calculateBoundsOfPortGroup(AnalyzedPortGroup analyzedPortGroup,double moveX, double moveY) {
		Rectangle2D.Double boundsOfPortGroup =  (Rectangle2D.Double) analyzedPortGroup.getBounds();
		double width = boundsOfPortGroup.getWidth();	
		double height = boundsOfPortGroup.getHeight();
		//transform
		double x = boundsOfPortGroup.getX() + moveX;
		double y = boundsOfPortGroup.getY() + moveY;
		return new Rectangle2D.Double(x,y,width,height);
	}

}
