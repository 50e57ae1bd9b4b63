/*
 * Sizes and places the text areas for a patch-assistant component's two port groups: upper and
 * lower for HORIZONTAL, left and right for VERTICAL. For each group it measures the largest rule
 * text among the group's nodes and derives a text-area dimension. It hands that dimension to the
 * injected TextAreaCalculatorForGroupedPortNodes, which builds the rectangles. The two resulting
 * lists go into a node holder under upper-left and lower-right positions, and the holder is set on
 * the component. The grouped calculator must be set through its setter before calculateTextAreas
 * runs.
 */
package de.daldavik.infocable.modules.patchassitent.textareaplacer;

import de.daldavik.infocable.modules.patchassitent.PatchAssistenComponent;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponent;
import de.daldavik.infocable.modules.patchassitent.schemecreator.NoValidPatchAssistentSchemeFoundException;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.PositionInView;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DNodeHolder;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextAreaNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class TextAreaSystematicCalculator<E extends J2DServerPortNode> {


    /**
     * Package-private and null until its setter runs; calculateTextAreas overwrites its shared
     * text-area dimension once per group.
     */
    TextAreaCalculatorForGroupedPortNodes textAreaCalculatorForGroupedPortNodes;
    PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType;

    public TextAreaSystematicCalculator(PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType) {
        this.patchAssistentComponentType = patchAssistentComponentType;
    }


    /**
     * ruleTexts maps port nodes to their text groups; a node missing from the map adds nothing to
     * the measured text length.
     */
    public void calculateTextAreas(J2DPatchAssistentComponent j2dcomponent, HashMap<J2DServerPortNodePatchAssistent, J2DTextGroup> ruleTexts) throws NoValidPatchAssistentSchemeFoundException {
        PatchAssistenComponent component = j2dcomponent.getSchemeComponent();
        TextAreaDimension dimension = null;
        List<J2DTextAreaNode> upperOrLeftTextAreas = null;
        List<J2DTextAreaNode> lowerOrRightTextAreas = null;

        //Auswertung und Berechnung Position
        switch (patchAssistentComponentType) {
            case HORIZONTAL:
                dimension = calculateDimensionForTextArea(component.getUpperPortNodes(), ruleTexts);
                break;
            case VERTICAL:
                dimension = calculateDimensionForTextArea(component.getLeftPortNodes(), ruleTexts);
                break;
        }
        // The dimension must be set before the first group is laid out, because the grouped
        // calculator reads it while building the rectangles.
        textAreaCalculatorForGroupedPortNodes.setTextAreaDimension(dimension);
        switch (patchAssistentComponentType) {
            case HORIZONTAL:
                upperOrLeftTextAreas = textAreaCalculatorForGroupedPortNodes.calculateTextAreasForUpperPortNodes(j2dcomponent.getSchemeComponent(), component.getUpperPortNodes());
                // The second group's dimension is computed only after the first group's areas
                // exist, and it then replaces the first. Swapping these steps would size the first
                // group by the second group's texts.
                dimension = calculateDimensionForTextArea(component.getLowerPortNodes(), ruleTexts);
                break;
            case VERTICAL:
                upperOrLeftTextAreas = textAreaCalculatorForGroupedPortNodes.calculateTextAreasForLeftPortNodes(j2dcomponent.getSchemeComponent(), component.getLeftPortNodes());
                dimension = calculateDimensionForTextArea(component.getRightPortNodes(), ruleTexts);
                break;
        }

        textAreaCalculatorForGroupedPortNodes.setTextAreaDimension(dimension);
        switch (patchAssistentComponentType) {
            case HORIZONTAL:
                lowerOrRightTextAreas = textAreaCalculatorForGroupedPortNodes.calculateTextAreasForLowerPortNodes(j2dcomponent.getSchemeComponent(), component.getLowerPortNodes());
                break;
            case VERTICAL:
                lowerOrRightTextAreas = textAreaCalculatorForGroupedPortNodes.calculateTextAreasForRightPortNodes(j2dcomponent.getSchemeComponent(), component.getRightPortNodes());
                break;
        }

        // The first list always goes to UPPER_LEFT_AREA and the second to LOWER_RIGHT_AREA,
        // whatever the component type.
        J2DNodeHolder<E> nodeHolder = this.addNodes(upperOrLeftTextAreas, lowerOrRightTextAreas);

        component.setTextAreas(nodeHolder);
    }

    private J2DNodeHolder addNodes(List<J2DTextAreaNode> upperTextAreas, List<J2DTextAreaNode> lowerTextAreas){
        J2DNodeHolder nodeHolder = new J2DNodeHolder();
        // init runs on the fresh holder before any nodes are added.
        nodeHolder.init();
        nodeHolder.addAllNodes(upperTextAreas, PositionInView.UPPER_LEFT_AREA);
        nodeHolder.addAllNodes(lowerTextAreas, PositionInView.LOWER_RIGHT_AREA);
        return nodeHolder;
    }

    /**
     * Receives any of the four port groups, despite the parameter name.
     */
    private TextAreaDimension calculateDimensionForTextArea(List<E> upperPortNodes, HashMap<J2DServerPortNodePatchAssistent, J2DTextGroup> ruleTexts) {
        TextAreaDimension dimension = null;
        // A fixed extent, paired with the measured text length in the dimension.
        double textStackHeight = 1750;

        double textLength = getMaxTextLengthOfTextArea(upperPortNodes, ruleTexts);

        // Sets a lower bound on the length. With no rule texts the measured length is 0 + 800 =
        // 800, which is raised to 7500; a largest text extent of 9000 gives 9800, which is kept as
        // is.
        if (textLength < 7500) {
            textLength = 7500;
        }

        // The argument order swaps between the cases, so the text length takes opposite positions
        // in TextAreaDimension for HORIZONTAL and VERTICAL.
        switch (patchAssistentComponentType) {
            case HORIZONTAL:
                dimension = new TextAreaDimension(textStackHeight, textLength);
                break;
            case VERTICAL:
                dimension = new TextAreaDimension(textLength, textStackHeight);
                break;
        }
        return dimension;
    }

    private double getMaxTextLengthOfTextArea(List<E> portNodes, HashMap<J2DServerPortNodePatchAssistent, J2DTextGroup> ruleTexts) {
        double maxTextLength = 0;
        for (E node : portNodes) {
            // HashMap.get matches by equals and hashCode, so a node of type E can find its entry
            // even though the map is keyed by J2DServerPortNodePatchAssistent; nodes without an
            // entry are skipped.
            J2DTextGroup group = ruleTexts.get(node);
            if (!Objects.isNull(group)) {
                double textLength = 0;
                switch (patchAssistentComponentType) {
                    case HORIZONTAL:
                        // HORIZONTAL measures each text group's bounds height, and VERTICAL
                        // measures its width.
                        textLength = group.getBounds2D(false).getHeight();
                        break;
                    case VERTICAL:
                        textLength = group.getBounds2D(false).getWidth();
                        break;
                }
                if (textLength > maxTextLength) maxTextLength = textLength;
            }
        }
        // Adds 800 of padding to the largest extent, so an empty list or one with no mapped nodes
        // returns 800.
        return maxTextLength + 800;
    }

    public TextAreaCalculatorForGroupedPortNodes getTextAreaCalculatorForGroupedPortNodes() {
        return textAreaCalculatorForGroupedPortNodes;
    }

    public void setTextAreaCalculatorForGroupedPortNodes(TextAreaCalculatorForGroupedPortNodes textAreaCalculatorForGroupedPortNodes) {
        this.textAreaCalculatorForGroupedPortNodes = textAreaCalculatorForGroupedPortNodes;
    }
}
