/*
 * Builds the label group shown for a port in a horizontal scheme: a From and a To heading side by
 * side, then a row of port texts below each heading. All texts share one rule text group set to
 * angle 90 and tied to the port instance. Each text is first created as a rule text object,
 * registered in that group, then wrapped in a node and added to the J2DTextGroup. Layout works in
 * node bound units, while translations are those values scaled by 0.01. The heading x positions
 * are kept in fields for the row builders, and the rows read the headings back as labels 0 and 1
 * of the group.
 */
package de.daldavik.infocable.modules.schema.serverschema.instancelabels;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextSymbolGroup;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DAbstractTextSceneSymbol;
import de.daldavik.infocable.geom.j2d.model.node.text.rule.J2DRuleTextElementNode;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.patchassitent.ruletext.TextGroupBuilder;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

public class TextGroupBuilderForHorizontalSchemes implements TextGroupBuilder {

    /**
     * Supplies texts and styles for headings and rows. It must be set through
     * setTextNodeInformationBuilder before buildTextGroup, or its first use throws
     * NullPointerException.
     */
    private TextNodeInformationBuilder textNodeInformationBuilder;
    private final double angleOfTexts = 90d;
    /**
     * Written by createFromAndToNode on each build and read when placing the rows, so each row
     * starts under its heading.
     */
    private double xLocationFirstRow = 0d;
    private double xLocationSecondRow = 0d;

    @Override
    public J2DTextGroup buildTextGroup(J2DServerPortNodePatchAssistent portNode) {
        // Without a work step no group is built and null is returned, so callers must handle null.
        if(Objects.nonNull(portNode.getWorkStep())){
            return createTextGroup(portNode);
        }
        return null;
    }

    private J2DTextGroup createTextGroup(J2DServerPortNodePatchAssistent portNode) {
        RuleTextSymbolGroup ruleGroup = createDefaultRuleGroup(portNode);
        J2DTextGroup textGroup = new J2DTextGroup();

        // The headings must exist before the rows, since row placement and height limits read
        // labels 0 and 1 of the group.
        createFromAndToNode(ruleGroup, textGroup);

        createPortNameNodes(portNode, ruleGroup, textGroup);
        return textGroup;
    }

    private List<J2DRuleTextElementNode> createFromAndToNode(RuleTextSymbolGroup ruleGroup, J2DTextGroup textGroup) {
        List<J2DRuleTextElementNode> vorNach = new LinkedList<>();

        //create Node for Text "VON" ...
        TextNodeInformation info = textNodeInformationBuilder.createTextNodeInformationsForFrom();
        Point2D.Double locationOfLabel = getDefaultLocation();
        // The From heading sits at the origin, so the first row starts at x 0.
        xLocationFirstRow = getDefaultLocation().getX();
        J2DRuleTextElementNode nodeFrom = createTextGroupText(info, locationOfLabel, ruleGroup);
        vorNach.add(nodeFrom);
        textGroup.addInstanceLabel(nodeFrom);

        //create Node for Text "NACH" ...
        TextNodeInformation infoNach = textNodeInformationBuilder.createTextNodeInformationsForTo();
        locationOfLabel = getDefaultLocation();
        // Read after the From node is added, so the To heading starts at the right edge of the
        // From heading's bounds.
        double x = textGroup.getBounds2D(false).getMaxX();
        xLocationSecondRow = x;
        locationOfLabel = new Point2D.Double(x, locationOfLabel.getY());
        J2DRuleTextElementNode nodeTo = createTextGroupText(infoNach, locationOfLabel, ruleGroup);
        vorNach.add(nodeTo);
        textGroup.addInstanceLabel(nodeTo);
        // Aligns the two headings' bottoms before any row reads them.
        moveNodesVertical(nodeFrom, nodeTo);
        return vorNach;
    }

    /**
     * Shifts the heading with the smaller maximum Y down by the gap, converted to translation
     * units by 0.01. For example, From maxY 500 and To maxY 300 add 2 to To's translation Y. Equal
     * bottoms leave both untouched.
     */
    private void moveNodesVertical(J2DRuleTextElementNode nodeFrom, J2DRuleTextElementNode nodeTo) {
        double yBoundFrom = nodeFrom.getBounds2D(false).getMaxY();
        double yBoundTo = nodeTo.getBounds2D(false).getMaxY();
        if(yBoundFrom > yBoundTo){
            Point3d locationOfTo = nodeTo.getTextDbObjectTranslation();
            double diff = (yBoundFrom - yBoundTo) * 0.01;
            locationOfTo = new Point3d(locationOfTo.getX(), locationOfTo.getY() + diff,locationOfTo.getZ());
            nodeTo.setTranslation(locationOfTo);
            // The text shape is moved too, since row placement later reads the text shape's
            // bounds.
            nodeTo.getTextShape().setLocation(locationOfTo);
        }
        if(yBoundFrom < yBoundTo){
            Point3d locationOfFrom = nodeFrom.getTextDbObjectTranslation();
            double diff = (yBoundTo - yBoundFrom) * 0.01;
            locationOfFrom = new Point3d(locationOfFrom.getX(),locationOfFrom.getY() + diff,locationOfFrom.getZ());
            nodeFrom.setTranslation(locationOfFrom);
            nodeFrom.getTextShape().setLocation(locationOfFrom);
        }

    }

    private J2DTextGroup createPortNameNodes(J2DServerPortNodePatchAssistent portNode, RuleTextSymbolGroup ruleGroup, J2DTextGroup textGroup) {
        createFirstRow(portNode, textGroup, ruleGroup);
            createSecondRow(portNode, textGroup, ruleGroup);
        return textGroup;
    }

    private RuleTextSymbolGroup createDefaultRuleGroup(J2DServerPortNodePatchAssistent portNode) {
        TextNetObject textNetObject = portNode.getPortInstance();
        return createDefaultRuleTextGroup(textNetObject);
    }

    private void createFirstRow(J2DServerPortNodePatchAssistent portNode, J2DTextGroup labels, RuleTextSymbolGroup ruleGroup) {
        List<TextNodeInformation> information = textNodeInformationBuilder.createTextNodeInformationsForFirstRow(portNode);
        Point2D.Double location = calculateLocationForFirstRow(labels);
        // Row 0's height limit is measured from the From heading's bottom.
        double maxHeightLeft = calculateMaxHeightForTextGroup(labels, 0);
        List<J2DRuleTextElementNode> ruleTexts = createTextElementsForRow(information, location, ruleGroup, maxHeightLeft);
        ruleTexts.forEach(rule -> labels.addInstanceLabel(rule));
    }

    private void createSecondRow(J2DServerPortNodePatchAssistent portNode, J2DTextGroup labels, RuleTextSymbolGroup ruleGroup) {
        Point2D.Double location = calculateLocationForSecondRow(labels);
        List<TextNodeInformation> information = textNodeInformationBuilder.createTextNodeInformationsForSecondRow(portNode);
        // Row 1's height limit is measured from the To heading's bottom.
        double maxHeightLeft = calculateMaxHeightForTextGroup(labels, 1);
        List<J2DRuleTextElementNode> ruleTexts = createTextElementsForRow(information, location, ruleGroup, maxHeightLeft);
        ruleTexts.forEach(rule -> labels.addInstanceLabel(rule));
    }

    private Point2D.Double calculateLocationForFirstRow(J2DTextGroup textGroup) {
        List<J2DAbstractTextSceneSymbol> textElementNodes = textGroup.getInstanceLabels();
        // Label 0 is the From heading. The row starts at its text shape's bottom edge and at the
        // stored heading x.
        Rectangle2D boundsOfTextGroup = textElementNodes.get(0).getTextShape().getBounds2D(false);
        double x = this.xLocationFirstRow;
        double y = boundsOfTextGroup.getMaxY();
        return new Point2D.Double(x, y);
    }

    private Point2D.Double calculateLocationForSecondRow(J2DTextGroup textGroup) {
        List<J2DAbstractTextSceneSymbol> textElementNodes = textGroup.getInstanceLabels();
        // Label 1 is the To heading, whose x was stored as xLocationSecondRow.
        Rectangle2D boundsOfTextGroup = textElementNodes.get(1).getTextShape().getBounds2D(false);
        double x = this.xLocationSecondRow;
        double y = boundsOfTextGroup.getMaxY();
        return new Point2D.Double(x,y);

    }

    /**
     * Each next text starts at the bottom-right corner of the previous one's text shape, and the
     * remaining height shrinks by the vertical step. For example, a limit of 13600 and a text
     * spanning y 1000 to 3000 leave 11600. Once the limit reaches zero or below, any following
     * text with positive height is cut to an empty string.
     */
    private List<J2DRuleTextElementNode> createTextElementsForRow(List<TextNodeInformation> textInformations,
                                                                  Point2D.Double locationOfTextNode, RuleTextSymbolGroup ruleGroup, double maxHeightLeft) {
        List<J2DRuleTextElementNode> textNodes = new LinkedList<>();
        for (TextNodeInformation textInformation : textInformations) {
            J2DRuleTextElementNode textNode = calculateTextNode(locationOfTextNode, ruleGroup, maxHeightLeft, textInformation);
            textNodes.add(textNode);
            Point2D.Double nextLocation = updateLocationOfTextNode(textNode);
            maxHeightLeft -= nextLocation.getY() - locationOfTextNode.getY();
            locationOfTextNode = nextLocation;
        }
        return textNodes;
    }

    private J2DRuleTextElementNode calculateTextNode(Point2D.Double locationOfLabel, RuleTextSymbolGroup ruleGroup, double maxHeightLeft, TextNodeInformation textInformation) {
        J2DRuleTextElementNode textNode = createTextGroupText(textInformation, locationOfLabel, ruleGroup);
        Rectangle2D boundsOfTextshape = textNode.getTextShape().getBounds2D(false);
        // Only texts taller than the space left are shortened. The cutter itself stops at the
        // first prefix whose height reaches the limit.
        if(boundsOfTextshape.getHeight() > maxHeightLeft){
            textNode = cutStringInNode(textNode, maxHeightLeft);
        }
        return textNode;
    }

    private Point2D.Double updateLocationOfTextNode(J2DRuleTextElementNode textNode) {
        Rectangle2D boundsOfTextshape = textNode.getTextShape().getBounds2D(false);
        double locationY = boundsOfTextshape.getY() + boundsOfTextshape.getHeight();
        double locationX = boundsOfTextshape.getX() + boundsOfTextshape.getWidth();
        return new Point2D.Double(locationX, locationY);
    }

    private J2DRuleTextElementNode cutStringInNode(J2DRuleTextElementNode node, double maxHeightLeft) {
        MaxStringCalculator stringCalculator = new MaxStringCalculator();
        return stringCalculator.cutStringInNode(node, maxHeightLeft);
    }

    private J2DRuleTextElementNode createTextGroupText(TextNodeInformation info, Point2D.Double locationOfLabel, RuleTextSymbolGroup ruleGroup) {

        RuleTextDbObject ruleTextElement = RuleTextElementFactory.createDefaultRuleTextElement(info.getText(), ruleGroup, info.getTextStyle());
        Point3d translationPoint = createTranslationPoint(locationOfLabel);
        ruleTextElement.setTranslation(translationPoint);

        // Registers the object in the shared group, which RuleTextElementFactory leaves to its
        // caller.
        ruleGroup.addRuleTextDbObject(ruleTextElement);

        return RuleTextElementNodeFactory.createDefaultRuleTextElement(ruleTextElement, translationPoint);

    }

    private RuleTextSymbolGroup createDefaultRuleTextGroup(TextNetObject textNetObject) {
        // A new group is made for every build and tied to the port instance. All its texts take
        // angleOfTexts.
        RuleTextSymbolGroup ruleGroup = new RuleTextSymbolGroup(-1l, SceneType.Layout, textNetObject,0d, null);
        ruleGroup.setAngle(angleOfTexts);
        return ruleGroup;
    }

    private Point3d createTranslationPoint(Point2D location) {
        Point3d translationPoint = Convert2D3d.getPoint3d(location);
        // Bound units become translation units, so (300, 1200) becomes (3, 12).
        translationPoint.scale(0.01);
        return translationPoint;
    }

    /**
     * Uses the label node's bounds rather than its text shape. For example, a label ending at maxY
     * 2600 leaves 12000 for the row.
     */
    private double calculateMaxHeightForTextGroup(J2DTextGroup labels, int rowNumber) {
        double upperBound = labels.getInstanceLabels().get(rowNumber).getBounds2D(false).getMaxY();
        // vertical space left for the row below the given label
        return 14600d - upperBound;
    }

    private Point2D.Double getDefaultLocation() {
        return new Point2D.Double(0d, 0d);

    }


    @Override
    public void setTextNodeInformationBuilder(TextNodeInformationBuilder textNodeInformationBuilder) {
        this.textNodeInformationBuilder = textNodeInformationBuilder;
    }
}
