/*
 * Places one text-area rectangle beside each port node of a component, on one of four sides of the
 * component's port area. Each side method first computes the fixed coordinate just outside the
 * port area. The shared calculateTextAreaNodes then asks the injected location calculator for
 * positions along the other axis and builds one rectangle per node. It attaches each rectangle to
 * its node and returns all of them as a list. The component type decides which axis the locations
 * run along and where the constants' text-area width is applied. The location calculator and the
 * text-area dimension are shared mutable state: both must be set before any calculate method runs,
 * and the dimension is read at call time.
 */
package de.daldavik.infocable.modules.patchassitent.textareaplacer;

import de.daldavik.infocable.modules.patchassitent.PatchAssistentConstants;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.schemecreator.NoValidPatchAssistentSchemeFoundException;
import de.daldavik.infocable.modules.schema.serverschema.J2DTextAreaNodeFactory;
import de.daldavik.infocable.modules.schema.serverschema.SchemaComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextAreaNode;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TextAreaCalculatorForGroupedPortNodes<E extends J2DServerPortNode> implements TextAreaCalculator<E> {

    /**
     * Decides in calculateTextAreaNodes whether each calculated location is an x value
     * (HORIZONTAL) or a y value (VERTICAL).
     */
    private final PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType;
    private final J2DTextAreaNodeFactory textAreaFactory;
    /**
     * Must be set through setlLocationCalculator before any calculate method runs; each call
     * overwrites its port nodes and component.
     */
    private LocationCalculatorForTextAreas locationCalculator;
    /**
     * Read while each side is calculated, not captured, so a caller can swap it between sides; the
     * lower and left placements subtract its height or width to keep the area clear of the port
     * area.
     */
    private TextAreaDimension textAreaDimension;

    public TextAreaCalculatorForGroupedPortNodes(PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType) {
        this.textAreaFactory = new J2DTextAreaNodeFactory();
        this.patchAssistentComponentType = patchAssistentComponentType;
    }

    @Override
    public void calculateTextAreas(SchemaComponent<E> component) throws NoValidPatchAssistentSchemeFoundException {

    }

    protected List<J2DTextAreaNode> calculateTextAreasForLowerPortNodes(SchemaComponent<E> component, List<E> lowerPortNodes) throws NoValidPatchAssistentSchemeFoundException {
        double yLower = calculateYForLowerTextAreas(component);
        return calculateTextAreaNodes(lowerPortNodes, yLower, component);
    }

    private double calculateYForLowerTextAreas(SchemaComponent<E> component) {
        // Ends the text area a minimum gap before the port area's y. For a port area at y 20000
        // and a dimension height of 1750, y is 20000 - 1750 -
        // MIN_DISTANCE_BETWEEN_TEXTAREA_AND_PORTAREA.
        double yLower = component.getBoundOfPortArea().getY() - textAreaDimension.getHeight() - PatchAssistentConstants.MIN_DISTANCE_BETWEEN_TEXTAREA_AND_PORTAREA;
        return yLower;
    }


    protected List<J2DTextAreaNode> calculateTextAreasForUpperPortNodes(SchemaComponent<E> component, List<E> upperPortNodes) throws NoValidPatchAssistentSchemeFoundException {
        double yUpper = calculateYForUpperTextAreas(component);
        return calculateTextAreaNodes(upperPortNodes, yUpper, component);
    }

    private double calculateYForUpperTextAreas(SchemaComponent<E> component) {
        // Starts the text area a minimum gap past the far y edge of the port area, so the text
        // area's own height is not subtracted here.
        double yUpper = component.getBoundOfPortArea().getY() + component.getBoundOfPortArea().getHeight() + PatchAssistentConstants.MIN_DISTANCE_BETWEEN_TEXTAREA_AND_PORTAREA;
        return yUpper;
    }

    protected List<J2DTextAreaNode> calculateTextAreasForLeftPortNodes(SchemaComponent<E> component, List<E> leftPortNodes) throws NoValidPatchAssistentSchemeFoundException {
        double xLeft = calculateXForLeftTextAreas(component);
        return calculateTextAreaNodes(leftPortNodes, xLeft, component);
    }

    private double calculateXForLeftTextAreas(SchemaComponent<E> component) {
        // Same rule as the lower side but on x: the area's width plus the gap is subtracted from
        // the port area's x, so the area ends just before it.
        double xLeft = component.getBoundOfPortArea().getX() - textAreaDimension.getWidth() - PatchAssistentConstants.MIN_DISTANCE_BETWEEN_TEXTAREA_AND_PORTAREA;
        return xLeft;
    }

    protected List<J2DTextAreaNode> calculateTextAreasForRightPortNodes(SchemaComponent<E> component, List<E> rightPortNodes) throws NoValidPatchAssistentSchemeFoundException {
        double xRight = calculateXForRightTextAreas(component);
        return calculateTextAreaNodes(rightPortNodes, xRight, component);
    }

    private double calculateXForRightTextAreas(SchemaComponent<E> component) {
        // Starts the area a minimum gap past the port area's far x edge, that is x plus width.
        double xRight = component.getBoundOfPortArea().getX() + component.getBoundOfPortArea().getWidth() + PatchAssistentConstants.MIN_DISTANCE_BETWEEN_TEXTAREA_AND_PORTAREA;
        return xRight;
    }

    private List<J2DTextAreaNode> calculateTextAreaNodes(List<E> portNodes, double coordinate, SchemaComponent<E> component) throws NoValidPatchAssistentSchemeFoundException {
        // With no nodes, the location calculator is never touched and a fresh empty list is
        // returned.
        if (portNodes.isEmpty()) return new LinkedList<>();
        double[] locationsOfTextArea;
        // Both setters must run before calculateLocations, because it works on whatever nodes and
        // component were set last.
        locationCalculator.setPortNodes(portNodes);
        locationCalculator.setComponent(component);
        locationsOfTextArea = locationCalculator.calculateLocations();
        double textAreaWidth = 0;
        double textAreaHeight = 0;
        List<J2DTextAreaNode> textAreas = new LinkedList<>();
        Iterator<E> itPort = portNodes.iterator();
        // Each location consumes the next port node in list order. The array must not be longer
        // than portNodes, or itPort.next throws; nodes past the array's length get no text area.
        for (Double locationOfTextArea : locationsOfTextArea) {
            Rectangle2D rectangle = null;
            E node = itPort.next();
            switch (patchAssistentComponentType) {
                case HORIZONTAL:
                    // In HORIZONTAL, the location is x and the side coordinate is y; the width
                    // comes from the component constants and the height from the shared dimension.
                    textAreaWidth = component.getConstants().getTextAreaWidth();
                    textAreaHeight = textAreaDimension.getHeight();
                    rectangle = new Rectangle2D.Double(locationOfTextArea, coordinate, textAreaWidth, textAreaHeight);
                    break;
                case VERTICAL:
                    // In VERTICAL, the axes swap: the side coordinate is x, the location is y, and
                    // the constants' text-area width becomes the height.
                    textAreaWidth = textAreaDimension.getWidth();
                    textAreaHeight = component.getConstants().getTextAreaWidth();
                    rectangle = new Rectangle2D.Double(coordinate, locationOfTextArea, textAreaWidth, textAreaHeight);
                    break;
            }
            J2DTextAreaNode textArea = textAreaFactory.createTextAreaWithoutTarget(rectangle);
            // The node keeps a reference to its new text area, and the same object goes into the
            // returned list.
            node.setTextArea(textArea);
            textAreas.add(textArea);
        }
        return textAreas;
    }

    public LocationCalculatorForTextAreas getLocationCalculator() {
        return locationCalculator;
    }

    public void setlLocationCalculator(LocationCalculatorForTextAreas horizontalLocationCalculator) {
        this.locationCalculator = horizontalLocationCalculator;
    }

    public TextAreaDimension getTextAreaDimension() {
        return textAreaDimension;
    }


    public void setTextAreaDimension(TextAreaDimension textAreaDimension) {
        this.textAreaDimension = textAreaDimension;
    }

}
