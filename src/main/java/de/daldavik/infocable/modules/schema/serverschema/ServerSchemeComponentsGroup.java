/*
 * Holds several alternative drawable server-scheme components and paints only the one picked by an
 * index, which increaseActiveComponent and decreaseActiveComponent step through cyclically. Layout
 * rectangles come from a BoundsForServerScheme set from outside, and the view, frame and port-area
 * getters read through it, so they throw NullPointerException until setBoundsForServerScheme has
 * run. Spacing and text-area size getters read a SchemeGroupConstants object the same way and need
 * setConstants first. Port node lists are stored as given, and the bulk setters push constants or
 * a J2DInstance into every component already in the list.
 */
package de.daldavik.infocable.modules.schema.serverschema;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.schema.PortNodeHolder;
import de.daldavik.infocable.modules.schema.j2d.ServerSchemeConstants;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsForServerScheme;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.DoubleDimension;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.PortInstanceTextTypes;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;

public class ServerSchemeComponentsGroup extends J2DGroup implements PortNodeHolder {
	
	private List<J2DServerSchemeComponent> serverSchemeComponents;
	private BoundsForServerScheme boundsForServerScheme;
	private List<J2DServerPortNodeImpl> portNodes;
	private List<J2DServerPortNodeImpl> occupiedPortNodes;
	/**
	 * Index into serverSchemeComponents of the one component that paint draws; it starts at 0, so
	 * painting needs at least one component.
	 */
	private int currentActiveComponent = 0;
	private PortInstanceTextTypes labelTypes;
	private boolean validServerSchemesFound;
	private SchemeGroupConstants constants;
	private int numberOfOccupiedPortsPerView;
	/**
	 * Starts from ServerSchemeConstants.IS_VERTICAL_COMPONENT; the bounds calculator reads it to
	 * decide whether the computed bounds are turned by 90 degrees.
	 */
	private boolean isVerticalComponent = ServerSchemeConstants.IS_VERTICAL_COMPONENT;
	J2DInstance j2dInstance;

	public void initServerSchemeComponents(Instance instance) {
	}

	public ServerSchemeComponentsGroup() {
		serverSchemeComponents = new LinkedList<J2DServerSchemeComponent>();
	}

	public List<J2DServerSchemeComponent> getServerSchemeComponents() {
		return serverSchemeComponents;
	}

	/**
	 * Stores the given list itself, so later addServerSchemeComponent calls add to the caller's
	 * list.
	 */
	public void setServerSchemeComponents(List<J2DServerSchemeComponent> serverSchemeComponents) {
		this.serverSchemeComponents = serverSchemeComponents;
	}
	
	public J2DServerSchemeComponent getServerSchemeComponent(int index) {
		return serverSchemeComponents.get(index);
	}

	public void addServerSchemeComponent(J2DServerSchemeComponent serverSchemeComponent) {
		serverSchemeComponents.add(serverSchemeComponent);
	}

	public int numberOfComponents() {
		return serverSchemeComponents.size();
	}

	public BoundsForServerScheme getBoundsForServerScheme() {
		return boundsForServerScheme;
	}

	public void setBoundsForServerScheme(BoundsForServerScheme boundsForServerScheme) {
		this.boundsForServerScheme = boundsForServerScheme;
	}

	@Override
	public List<J2DServerPortNodeImpl> getPortNodes() {
		return portNodes;
	}

	public void setPortNodes(List<J2DServerPortNodeImpl> portNodes) {
		this.portNodes = portNodes;
	}

	/**
	 * Reads the port-area rectangle, not the larger rectangle around it that
	 * getBoundsAroundPortArea and calculatePortAreaSize use.
	 */
	public DoubleDimension getDimensionfPortArea() {
		Rectangle2D.Double boundsOfPortArea = getBoundsForServerScheme().getBoundsOfPortArea();
		return new DoubleDimension(boundsOfPortArea.getWidth(), boundsOfPortArea.getHeight());
	}

	public double getHeightOfView() {
		return getBoundOfView().getHeight();
	}

	public double getWidthOfView() {
		return getBoundOfView().getWidth();
	}

	public Rectangle2D getBoundOfView() {
		return boundsForServerScheme.getBoundsOfView();
	}

	/**
	 * Area of the rectangle around the port area; for example, 200 wide by 50 high gives 10000.
	 */
	public double calculatePortAreaSize() {
		return getBoundsAroundPortArea().getHeight() * getBoundsAroundPortArea().getWidth();
	}

	@Override
	public void paint(final Graphics2D g) {
		// Only the active component is drawn, and the other components stay hidden until the index
		// moves to them.
		serverSchemeComponents.get(currentActiveComponent).paint(g);
	}

	private void paintPortArea(final Graphics2D g) {
		getPortNodes().forEach(node -> node.paint(g));
		g.setColor(Color.BLACK);
		g.draw(getBoundsAroundPortArea());
	}

	public Rectangle2D getBoundsAroundPortArea() {
		return boundsForServerScheme.getBoundsAroundPortArea();
	}

	public void increaseActiveComponent() {
		// Moves forward with wrap-around; with 3 components, index 2 becomes (2+1)%3 = 0. An empty
		// list makes the modulo divide by zero.
		currentActiveComponent = (currentActiveComponent + 1) % serverSchemeComponents.size();
	}

	public void decreaseActiveComponent() {
		// wrap around to the last component when stepping back from the first
		if (currentActiveComponent == 0) {
			currentActiveComponent = serverSchemeComponents.size();
		}
		// Trace with 3 components: from 0 the index is first set to 3, then (3-1)%3 = 2. From 1 it
		// becomes (1-1)%3 = 0.
		currentActiveComponent = (currentActiveComponent - 1) % serverSchemeComponents.size();
	}
	
	public List<J2DServerPortNodeImpl> getOccupiedPortNodes() {
		return occupiedPortNodes;
	}

	public void setOccupiedPortNodes(List<J2DServerPortNodeImpl> occupiedPortNodes) {
		this.occupiedPortNodes = occupiedPortNodes;
	}

	public int getNumberOfOccupiedPortNodes() {
		// An occupied list that was never set counts as zero ports instead of failing.
		if(occupiedPortNodes == null) {
			return 0;
		}
		return occupiedPortNodes.size();
	}

	public PortInstanceTextTypes getLabelTypes() {
		return labelTypes;
	}

	public void setLabelTypes(PortInstanceTextTypes labelTypes) {
		this.labelTypes = labelTypes;
	}

	public boolean validServerSchemesFound() {
		return validServerSchemesFound;
	}

	public void setValidServerSchemesFound(boolean validServerSchemesFound) {
		this.validServerSchemesFound = validServerSchemesFound;
	}

	public Rectangle2D getBoundsOfServerFrame() {
		return boundsForServerScheme.getBoundsOfFrame();
	}

	public SchemeGroupConstants getConstants() {
		return constants;
	}

	public void setConstants(SchemeGroupConstants constants) {
		this.constants = constants;
	}

	public void setConstantsForAllComponents(SchemeGroupConstants constants) {
		// Only components already in the list receive the constants, and this group's own
		// constants field is left as it was.
		serverSchemeComponents.forEach(component -> component.setConstants(constants));
	}

	public void setJ2DInstanceForAllComponents(J2DInstance j2dinstance) {
		serverSchemeComponents.forEach(component -> component.setJ2dInstance(j2dinstance));
	}

	public double getHorizonalSpaceBetweenTextareas() {
		// Delegates to constants, so setConstants must have been called first.
		return constants.getHorizonalSpaceBetweenTextareas();
	}

	public int getLineBetweenTextAreas() {
		return constants.getLineBetweenTextAreas();
	}

	public double getVerticalSpaceBetweenTextareas() {
		return constants.getVerticalSpaceBetweenTextareas();
	}

	public int getNumberOfOccupiedPortsPerView() {
		return numberOfOccupiedPortsPerView;
	}

	public void setNumberOfOccupiedPortsPerView(int numberOfOccupiedPortsPerView) {
		this.numberOfOccupiedPortsPerView = numberOfOccupiedPortsPerView;
	}

	public boolean isVerticalComponent() {
		return isVerticalComponent;
	}

	public void setVerticalComponent(boolean isVerticalComponent) {
		this.isVerticalComponent = isVerticalComponent;
	}

	public double getTextAreaWidth() {
		return constants.getTextAreaWidth();
	}

	public double getTextAreaHeight() {
		return constants.getTextAreaHeight();
	}

	public J2DInstance getJ2dInstance() {
		return j2dInstance;
	}

	public void setJ2dInstance(J2DInstance j2dInstance) {
		this.j2dInstance = j2dInstance;
	}

}
