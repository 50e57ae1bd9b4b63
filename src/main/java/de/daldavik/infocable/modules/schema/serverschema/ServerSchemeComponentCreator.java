/*
 * Lays out one server scheme component in a fixed order of steps. Ports are assigned to areas and
 * a text-area grid is built, then the port area is moved and the bounds around it are computed.
 * The assignment is then checked, text areas are placed, a line-area grid is built and port lines
 * are routed. Each result is stored on the ServerSchemeComponent before the next step runs,
 * because later collaborators receive only that component and read what earlier steps set.
 * Collaborators are injected through setters, and the finished component can be turned by
 * ServerSchemeComponentRotator at the end.
 */
package de.daldavik.infocable.modules.schema.serverschema;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.app.model.text.instance.PortInstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextSymbolGroup;
import de.daldavik.infocable.geom.app.options.model.PortInstanceTextType;
import de.daldavik.infocable.modules.schema.j2d.ServerSchemeConstants;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.GridInvalidator;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.GridLayoutCreator;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.GridLayoutCreatorForTextAreas;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DGridLayoutNodeCollector;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.PortInstanceTextElementFactory;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.PortInstanceTextTypes;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.RuleTextElementFactory;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.RuleTextElementNodeFactory;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.TextNodeInformation;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.TextNodeInformationBuilder;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.PortLineCalculator;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DNodeHolder;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.simpleorthogonalpath.NoValidPathFound;
import de.daldavik.infocable.modules.schema.serverschema.portassigner.PortAreaAssigner;
import de.daldavik.infocable.modules.schema.serverschema.portplacer.PortPlacer;
import de.daldavik.infocable.modules.schema.serverschema.splittingposition.BoundsAroundPortAreaCalculator;
import de.daldavik.infocable.modules.schema.serverschema.textareaplacer.TextAreaPlacer;

import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

/**
 * Holds no layout data of its own: every intermediate result is written to the component passed
 * in, so one creator can serve several components one after another.
 */
public class ServerSchemeComponentCreator implements SchemeComponentCreator{
	private TextAreaPlacer textAreaPlacer;
	private PortPlacer portPlacer;
	private GridLayoutCreatorForTextAreas gridLayoutCreatorTextAreas;
	private GridLayoutCreator gridLayoutCreatorLines;
	private PortLineCalculator portLineCalculator;
	private PortAreaAssigner portAreaAssigner;
	private GridInvalidator invalidator;
	/**
	 * Replaced on every calculateJ2DComponent call with the constants passed in.
	 */
	private SchemeGroupConstants constants;
	
	/**
	 * Runs the pipeline in the order the steps depend on each other; moving a step ahead of the
	 * one that stores what it reads would leave that value unset on the component. Returns the
	 * same wrapper it was given unless the vertical flag is on, in which case a new wrapper around
	 * the rotated component is returned.
	 */
	@Override
	public J2DServerSchemeComponent calculateJ2DComponent(J2DServerSchemeComponent j2dcomponent, PortInstanceTextTypes labelTypes, SchemeGroupConstants constants) throws NoValidServerSchemeFoundException {
		ServerSchemeComponent component = j2dcomponent.getSchemeComponent();
		this.constants = constants;
		J2DNodeHolder<J2DServerPortNode> serverNodes = assignPortsToArea(component);
		component.setServernodeHolder(serverNodes);
		J2DGridLayoutNodeCollector gridLayout = createGridlayout(component);
		component.setGridLayoutForTextAreas(gridLayout);
		movePortArea(j2dcomponent);
		// Runs after movePortArea, so the bounds around the port area are computed from the port
		// area's moved position.
		calculateNotValidForTextArea(component);
		// An invalid assignment ends the whole calculation here, before any text area or line is
		// created.
		checkAndChangeAssignment(component);
		J2DNodeHolder areas = createTextAreas(component);
		component.setTextAreas(areas);
		J2DGridLayoutNodeCollector gridLayoutsLineArea = createGridlayoutLineareas(component);
		component.setGridLayoutsLineArea(gridLayoutsLineArea);
		J2DGroup portLines = null;
		try {
			portLines = createPortLines(component);
		} catch (NoValidPathFound e) {
			throw new NoValidServerSchemeFoundException("NoPortLinesFound");
		}
		component.setPortLines(portLines);
		component.setTextAreaLabels(createTextAreaLabels(component, labelTypes));
		// Rotation is chosen by a global constant, not by anything in the component or the
		// constants argument.
		if(ServerSchemeConstants.IS_VERTICAL_COMPONENT) {
			ServerSchemeComponentRotator rotator = new ServerSchemeComponentRotator();
			j2dcomponent = rotator.rotateJ2dComponent(j2dcomponent);
		}
		return j2dcomponent;
	}
	
	
	/**
	 * The labels in the text areas of the occupied port nodes: a line for each label type, from
	 * the top, with the text of that type of the node's port instance.
	 */
	public List<J2DTextGroup> createTextAreaLabels(ServerSchemeComponent component, PortInstanceTextTypes labelTypes) {
		List<J2DServerPortNode> portNodes = component.getOccupiedPortNodesForThisComponent();
		// texts is read by the same index i as portNodes, so the factory's result is taken to
		// follow the order of the occupied nodes.
		List<PortInstanceTextDbObject> texts = PortInstanceTextElementFactory.createPortInstanceTextElements(null,
				portNodes.stream().map(J2DServerPortNode::getPortInstance).collect(Collectors.toList()));
		TextNodeInformationBuilder informationBuilder = new TextNodeInformationBuilder();
		List<J2DTextGroup> labels = new LinkedList<>();
		for (int i = 0; i < portNodes.size(); i++) {
			J2DServerPortNode portNode = portNodes.get(i);
			// Occupied nodes without a text area get no label and add nothing to the returned
			// list.
			if (portNode.getTextArea() != null) {
				Rectangle2D area = portNode.getTextArea().getBounds2D(false);
				RuleTextSymbolGroup ruleGroup = new RuleTextSymbolGroup(-1, SceneType.Layout, portNode.getPortInstance(), 0.0, null);
				// the texts are drawn in hundredths, as those of the patch assistant, and the group
				// scales them to the scheme
				J2DTextGroup textGroup = new J2DTextGroup();
				textGroup.setScale(ServerSchemeConstants.DXFSCALE);
				textGroup.setTranslation(new Point3d(area.getX(), area.getY(), 0));
				// Centres the block of lines vertically in the area. For example, with an area 40
				// high, two label types and a line height of 10, the block is 20 high and the
				// first line sits at y = 40 - (40 - 20) / 2 = 30, the second at 20.
				double heightOfLines = labelTypes.numberOfLabelTypes() * ServerSchemeConstants.LINE_HEIGHT_OF_TEXTAREA;
				double y = area.getHeight() - (area.getHeight() - heightOfLines) / 2;
				for (PortInstanceTextType type : labelTypes.getPortInstanceTextTypes()) {
					// The text type's ordinal picks that type's value from the port instance's
					// text values, so the array order must match the enum order.
					String value = texts.get(i).getTextValues()[type.ordinal()];
					// Only the first row the builder returns is used; further rows are dropped.
					TextNodeInformation information = informationBuilder.createInformationForRow(value).get(0);
					RuleTextDbObject text = RuleTextElementFactory.createDefaultRuleTextElement(information.getText(), ruleGroup, information.getTextStyle());
					Point3d translation = new Point3d(0, y, 0);
					text.setTranslation(translation);
					textGroup.addInstanceLabel(RuleTextElementNodeFactory.createDefaultRuleTextElement(text, translation));
					// Steps down one line per label type, so the lines follow the order of
					// getPortInstanceTextTypes from the top.
					y -= ServerSchemeConstants.LINE_HEIGHT_OF_TEXTAREA;
				}
				// The group is kept on the node as well as being returned.
				portNode.setLabelTextArea(textGroup);
				labels.add(textGroup);
			}
		}
		return labels;
	}

	public J2DNodeHolder createTextAreas(ServerSchemeComponent component) throws NoValidServerSchemeFoundException {
		return textAreaPlacer.createTextAreas(component);
	}
	/**
	 * Reads the line-area grid from the component, so setGridLayoutsLineArea must have been called
	 * first; the grid cells are invalidated before the calculator routes the lines over it.
	 */
	public J2DGroup createPortLines(ServerSchemeComponent component) throws NoValidPathFound {
		invalidator.invalidateRectanglesInAroundPortAreaAndTextAreas(component,component.getGridLayoutsLineArea());
		return portLineCalculator.calculateLines(component);
	}
	/**
	 * Stores the grid on the component itself as well as returning it.
	 */
	public J2DGridLayoutNodeCollector createGridlayout(ServerSchemeComponent component) throws NoValidServerSchemeFoundException {
		J2DGridLayoutNodeCollector layoutCollector = gridLayoutCreatorTextAreas.createGridlayouts(component);
		component.setGridLayoutForTextAreas(layoutCollector);
		return layoutCollector;
	}
	
	public void calculateNotValidForTextArea(ServerSchemeComponent component) {
		 BoundsAroundPortAreaCalculator calculator = new BoundsAroundPortAreaCalculator();
		 Rectangle2D.Double boundsAroundPortArea = calculator.calculate(component);
		 component.setBoundsAroundPortArea(boundsAroundPortArea);
	}
	
	public J2DNodeHolder<J2DServerPortNode> assignPortsToArea(ServerSchemeComponent component) {
		return portAreaAssigner.assignPortsToAreas(component);
	}
	
	/**
	 * Only checks: the component is left as it is, and an invalid assignment throws with an empty
	 * message.
	 */
	public void checkAndChangeAssignment(ServerSchemeComponent component) throws NoValidServerSchemeFoundException {
		if (!portAreaAssigner.assignmentIsValid(component)){
			throw new NoValidServerSchemeFoundException("");
		}
	}
	
	public J2DGridLayoutNodeCollector createGridlayoutLineareas(ServerSchemeComponent component)  {
		return gridLayoutCreatorLines.createGridlayouts(component);
	}

	/**
	 * Moves the port area first and then the bounds around it, the same order used in the
	 * pipeline.
	 */
	@Override
	public void movePortArea(J2DServerSchemeComponent component) {
		portPlacer.movePortArea(component);
		portPlacer.moveBoundsAroundPortArea(component);
	}
	

	/**
	 * Each setter supplies a collaborator that calculateJ2DComponent dereferences, so all seven
	 * must be set before it is called; ServerSchemeComponentsCreatorFactory sets them.
	 */
	public void setTextAreaPlacer(TextAreaPlacer textAreaPlacer) {
		this.textAreaPlacer = textAreaPlacer;
	}

	public void setPortPlacer(PortPlacer portPlacer) {
		this.portPlacer = portPlacer;
	}


	/**
	 * Sets the text-area grid creator; the line-area one is set by setGridLayoutCreatorLines.
	 */
	public void setGridLayoutCreator(GridLayoutCreatorForTextAreas gridLayoutCreator) {
		this.gridLayoutCreatorTextAreas = gridLayoutCreator;
	}

	public void setPortLineCalculator(PortLineCalculator portLineCalculator) {
		this.portLineCalculator = portLineCalculator;
	}


	public void setGridLayoutCreatorLines(GridLayoutCreator gridLayoutCreatorLines) {
		this.gridLayoutCreatorLines = gridLayoutCreatorLines;
	}




	public void setPortAreaAssigner(PortAreaAssigner portAreaAssigner) {
		this.portAreaAssigner = portAreaAssigner;
	}




	public void setInvalidator(GridInvalidator invalidator) {
		this.invalidator = invalidator;
	}

	
	

	
}
