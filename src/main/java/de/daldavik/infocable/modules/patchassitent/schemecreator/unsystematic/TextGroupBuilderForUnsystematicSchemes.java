/*
 * Builds the label group drawn for one port in an unsystematic patch scheme, and returns null when
 * the port has no work step. A "to" label and a "from" label are placed first and right-aligned to
 * a shared edge. Two rows of port texts are then appended to the right of them, and any text too
 * tall for the remaining height is cut. Finally the vertical positions of the first four labels
 * are adjusted. Every later step finds earlier labels by their index in the group's label list, so
 * the order in which labels are added must be kept.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator.unsystematic;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextSymbolGroup;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DAbstractTextSceneSymbol;
import de.daldavik.infocable.geom.j2d.model.node.text.rule.J2DRuleTextElementNode;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.patchassitent.ruletext.TextGroupBuilder;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.MaxStringCalculator;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.RuleTextElementFactory;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.RuleTextElementNodeFactory;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.TextNodeInformation;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.TextNodeInformationBuilder;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

public class TextGroupBuilderForUnsystematicSchemes implements TextGroupBuilder {
    /**
     * Supplies the texts and styles for every label; it must be set through the setter before
     * building, or the first label creation dereferences null.
     */
    private TextNodeInformationBuilder textNodeInformationBuilder;
    /**
     * Rotation given to every rule text group this builder creates, so all labels are horizontal.
     */
    private final double angleOfTexts = 0.;

    /**
     * Returns null instead of a group when the port node has no work step; otherwise it builds a
     * new group for each call.
     */
    @Override
    public J2DTextGroup buildTextGroup(J2DServerPortNodePatchAssistent portNode) {
        if (Objects.isNull(portNode.getWorkStep())) {
            return null;
        }
        return createTextGroup(portNode);
    }

    /**
     * The order is fixed: index 0 is the "to" label and index 1 the "from" label, then the row
     * texts follow, and the final step reads indexes 0 to 3.
     */
    private J2DTextGroup createTextGroup(J2DServerPortNodePatchAssistent portNode) {
        RuleTextSymbolGroup ruleGroup = createDefaultRuleGroup(portNode);
        J2DTextGroup textGroup = new J2DTextGroup();
        createFromAndToNode(ruleGroup, textGroup);
        createPortNameNodes(portNode, ruleGroup, textGroup);
        setYForTexts(textGroup);
        return textGroup;
    }

    /**
     * Expects at least four labels and casts each to a rule text element node. Labels 1 and 2 are
     * moved to three quarters of the text area height. Labels 0 and 3 then take the top edge of
     * label 1's moved shape.
     */
    private void setYForTexts(J2DTextGroup textGroup) {
        J2DRuleTextElementNode nodeTo = (J2DRuleTextElementNode) textGroup.getInstanceLabels().get(0);
        J2DRuleTextElementNode nodeFrom = (J2DRuleTextElementNode) textGroup.getInstanceLabels().get(1);
        J2DRuleTextElementNode nodeFromPort = (J2DRuleTextElementNode) textGroup.getInstanceLabels().get(2);
        J2DRuleTextElementNode nodeToPort = (J2DRuleTextElementNode) textGroup.getInstanceLabels().get(3);
        Point3d locationOfNodeFrom = nodeFrom.getTextShape().getLocation();
        Point3d locationOfNodeFromPort = nodeFromPort.getTextShape().getLocation();
        nodeFrom.getTextShape().setLocation(
                new Point3d(locationOfNodeFrom.getX(), ComponentInput.getHeightOfTextArea() * 6.0 / 8.0, 0));
        nodeFromPort.getTextShape().setLocation(
                new Point3d(locationOfNodeFromPort.getX(), ComponentInput.getHeightOfTextArea() * 6.0 / 8.0, 0));
        Point3d locationOfNodeTo = nodeTo.getTextShape().getLocation();
        Point3d locationOfToPort =  nodeToPort.getTextShape().getLocation();
        // This is read after label 1 has been moved, so the other two labels line up with its new
        // position.
        double y = nodeFrom.getTextShape().getBounds2D(false).getMinY();
        nodeTo.getTextShape().setLocation(new Point3d(locationOfNodeTo.getX(), y,0.));
        nodeToPort.getTextShape().setLocation(new Point3d(locationOfToPort.getX(), y, 0.));
    }

    /**
     * Both labels start at the same default point, 400 units right of the origin, before they are
     * right-aligned.
     */
    private List<J2DRuleTextElementNode> createFromAndToNode(RuleTextSymbolGroup ruleGroup, J2DTextGroup textGroup) {
        List<J2DRuleTextElementNode> vorNach = new LinkedList<>();
        // The "to" node is created first so that it lands at index 0 and the "from" node at index
        // 1.
        J2DRuleTextElementNode nodeNach = createToNode(ruleGroup, textGroup, vorNach);
        J2DRuleTextElementNode nodeVon = createFromNode(ruleGroup, textGroup, vorNach);
        moveNodesToRight(nodeVon, nodeNach);
        return vorNach;
    }

    private J2DRuleTextElementNode createToNode(RuleTextSymbolGroup ruleGroup, J2DTextGroup textGroup, List<J2DRuleTextElementNode> vorNach) {
        TextNodeInformation infoNach = textNodeInformationBuilder.createTextNodeInformationsForTo();
        double x = getDefaultLocation().getX() + 400.;
        double y = getDefaultLocation().getY();
        Point2D.Double locationOfLabel = new Point2D.Double(x, y);
        J2DRuleTextElementNode nodeNach = createTextGroupText(infoNach, locationOfLabel, ruleGroup);
        vorNach.add(nodeNach);
        textGroup.addInstanceLabel(nodeNach);
        return nodeNach;
    }

    private J2DRuleTextElementNode createFromNode(RuleTextSymbolGroup ruleGroup, J2DTextGroup textGroup, List<J2DRuleTextElementNode> vorNach) {
        TextNodeInformation info = textNodeInformationBuilder.createTextNodeInformationsForFrom();
        double x = getDefaultLocation().getX() + 400.;
        double y = getDefaultLocation().getY();
        Point2D.Double locationOfLabel = new Point2D.Double(x, y);
        J2DRuleTextElementNode nodeVon = createTextGroupText(info, locationOfLabel, ruleGroup);
        vorNach.add(nodeVon);
        textGroup.addInstanceLabel(nodeVon);
        return nodeVon;
    }


    /**
     * Moves the label whose right edge lies further left so that both right edges match. For
     * example, if "from" ends at 900, "to" ends at 1200 and "from" is 300 wide, "from" is placed
     * at x = 900, y = 0. On equal edges the else branch moves "to" onto its own edge.
     */
    private void moveNodesToRight(J2DRuleTextElementNode nodeVon, J2DRuleTextElementNode nodeNach) {
        double xBoundOfVor = nodeVon.getBounds2D(false).getMaxX();
        double xBoundNach = nodeNach.getBounds2D(false).getMaxX();
        if (xBoundNach > xBoundOfVor) {
            Point3d locationOfVon = new Point3d(xBoundNach - nodeVon.getBounds2D(false).getWidth(), getDefaultLocation().getY(), 0.);
            // The node translation and the text shape location are both set to the same point, so
            // the node and its shape stay together.
            nodeVon.setTranslation(locationOfVon);
            nodeVon.getTextShape().setLocation(locationOfVon);
        } else {
            Point3d locationOfNach = new Point3d(xBoundOfVor - nodeNach.getBounds2D(false).getWidth(), getDefaultLocation().getY(), 0.);
            nodeNach.setTranslation(locationOfNach);
            nodeNach.getTextShape().setLocation(locationOfNach);
        }
    }


    /**
     * The first row must be appended before the second, although the second row's position and
     * height limit come from label 1, not from the first row.
     */
    private J2DTextGroup createPortNameNodes(J2DServerPortNodePatchAssistent portNode, RuleTextSymbolGroup ruleGroup, J2DTextGroup textGroup) {
        createFirstRow(portNode, textGroup, ruleGroup);
        createSecondRow(portNode, textGroup, ruleGroup);
        return textGroup;
    }

    /**
     * The port instance becomes the net object that the shared rule group belongs to; every label
     * text is registered in this one group.
     */
    private RuleTextSymbolGroup createDefaultRuleGroup(J2DServerPortNodePatchAssistent portNode) {
        TextNetObject textNetObject = portNode.getPortInstance();
        return createDefaultRuleTextGroup(textNetObject);
    }


    private void createFirstRow(J2DServerPortNodePatchAssistent portNode, J2DTextGroup labels, RuleTextSymbolGroup ruleGroup) {
        List<TextNodeInformation> information = textNodeInformationBuilder.createTextNodeInformationsForFirstRow(portNode);
        Point2D.Double locationOfLabel = calculateLocationForFirstRow(labels);
        // The height limit is measured from the bottom of label 0.
        double maxHeightLeft = calculateMaxHeightForTextGroup(labels, 0);
        List<J2DRuleTextElementNode> ruleTexts = createTextElementsForRow(information, locationOfLabel, ruleGroup, maxHeightLeft);
        ruleTexts.forEach(rule -> labels.addInstanceLabel(rule));
    }

    private void createSecondRow(J2DServerPortNodePatchAssistent portNode, J2DTextGroup labels, RuleTextSymbolGroup ruleGroup) {
        // The position is computed before the second row's information is fetched, and it is based
        // only on label 1.
        Point2D.Double locationForSecondRow = calculateLocationForSecondRow(labels);
        List<TextNodeInformation> information = textNodeInformationBuilder.createTextNodeInformationsForSecondRow(portNode);
        double maxHeightLeft = calculateMaxHeightForTextGroup(labels, 1);
        List<J2DRuleTextElementNode> ruleTexts = createTextElementsForRow(information, locationForSecondRow, ruleGroup, maxHeightLeft);
        ruleTexts.forEach(rule -> labels.addInstanceLabel(rule));
    }


    /**
     * The row starts at the right edge of label 0's text shape, at y = 0.
     */
    private Point2D.Double calculateLocationForFirstRow(J2DTextGroup textGroup) {
        List<J2DAbstractTextSceneSymbol> textElementNodes = textGroup.getInstanceLabels();
        Rectangle2D boundsOfTextGroup = textElementNodes.get(0).getTextShape().getBounds2D(false);
        double x = boundsOfTextGroup.getMaxX();
        double y = 0.D;
        return new Point2D.Double(x, y);
    }

    /**
     * Starts at the lower right corner of label 1's text shape.
     */
    private Point2D.Double calculateLocationForSecondRow(J2DTextGroup textGroup) {
        List<J2DAbstractTextSceneSymbol> textElementNodes = textGroup.getInstanceLabels();
        Rectangle2D boundsOfTextGroup = textElementNodes.get(1).getTextShape().getBounds2D(false);
        double x = boundsOfTextGroup.getMaxX();
        double y = boundsOfTextGroup.getMaxY();
        return new Point2D.Double(x, y);
    }

    /**
     * Lays the texts out left to right: each one starts where the previous one ends. An empty
     * information list yields an empty row.
     */
    private List<J2DRuleTextElementNode> createTextElementsForRow(List<TextNodeInformation> textInformations, Point2D.Double locationOfTextNode, RuleTextSymbolGroup ruleGroup, double maxHeightLeft) {
        List<J2DRuleTextElementNode> textNodes = new LinkedList<>();
        for (TextNodeInformation textInformation : textInformations) {
            J2DRuleTextElementNode textNode = calculateTextNode(locationOfTextNode, ruleGroup, maxHeightLeft, textInformation);
            textNodes.add(textNode);
            // The next start is the current text's left x plus its width, at its bounds' y, so
            // texts in a row never overlap horizontally.
            locationOfTextNode = updateLocationOfTextNode(textNode);
        }
        return textNodes;
    }

    private J2DRuleTextElementNode calculateTextNode(Point2D.Double locationOfLabel, RuleTextSymbolGroup ruleGroup, double maxHeightLeft, TextNodeInformation textInformation) {
        J2DRuleTextElementNode textNode = createTextGroupText(textInformation, locationOfLabel, ruleGroup);
        Rectangle2D boundsOfTextshape = textNode.getTextShape().getBounds2D(false);
        // Only texts taller than the remaining height are replaced by a shortened copy from the
        // string calculator; all other texts are kept unchanged.
        if (boundsOfTextshape.getHeight() > maxHeightLeft) {
            textNode = cutStringInNode(textNode, maxHeightLeft);
        }
        return textNode;
    }

    /**
     * Returns the right edge of the text bounds as the new x, and keeps the bounds' y.
     */
    private Point2D.Double updateLocationOfTextNode(J2DRuleTextElementNode textNode) {
        Rectangle2D boundsOfTextshape = textNode.getTextShape().getBounds2D(false);
        double locactionY = boundsOfTextshape.getY();
        double locactionX = boundsOfTextshape.getX() + boundsOfTextshape.getWidth();
        return new Point2D.Double(locactionX, locactionY);
    }

    /**
     * A new calculator is created for each cut; nothing is kept between calls.
     */
    private J2DRuleTextElementNode cutStringInNode(J2DRuleTextElementNode node, double maxHeightLeft) {
        MaxStringCalculator stringCalculator = new MaxStringCalculator();
        return stringCalculator.cutStringInNode(node, maxHeightLeft);
    }

    private J2DRuleTextElementNode createTextGroupText(TextNodeInformation info, Point2D.Double locationOfLabel, RuleTextSymbolGroup ruleGroup) {
        return createJ2DPortInstanceTextNode(info, locationOfLabel, ruleGroup);
    }


    /**
     * Uses id -1 in the layout scene and applies the shared text angle after construction.
     */
    private RuleTextSymbolGroup createDefaultRuleTextGroup(TextNetObject textNetObject) {
        RuleTextSymbolGroup ruleGroup = new RuleTextSymbolGroup(-1L, SceneType.Layout, textNetObject, 0., null);
        ruleGroup.setAngle(angleOfTexts);
        return ruleGroup;
    }

    /**
     * Creates the rule text data object, gives it a translation, and registers it in the rule
     * group. It then builds the drawable node from that object at the same translation, so the
     * group ends up holding every text created for the port.
     */
    public J2DRuleTextElementNode createJ2DPortInstanceTextNode(TextNodeInformation info, Point2D location, RuleTextSymbolGroup ruleGroup) {
        RuleTextDbObject ruleTextElement = RuleTextElementFactory.createDefaultRuleTextElement(info.getText(), ruleGroup, info.getTextStyle());
        Point3d translationPoint = createTranslationPoint(location);
        ruleTextElement.setTranslation(translationPoint);
        // Registration happens before the node is built, so the data object already belongs to the
        // group when its node is created.
        ruleGroup.addRuleTextDbObject(ruleTextElement);
        J2DRuleTextElementNode j2DPortInstanceTextNode = RuleTextElementNodeFactory.createDefaultRuleTextElement(ruleTextElement, translationPoint);
        j2DPortInstanceTextNode.build();
        return j2DPortInstanceTextNode;
    }

    private Point3d createTranslationPoint(Point2D location) {
        Point3d translationPoint = Convert2D3d.getPoint3d(location);
        // Drawing coordinates are scaled down by a factor of 100: a location of (400, 0) becomes
        // the translation (4, 0, 0).
        translationPoint.scale(.01);
        return translationPoint;
    }


    // Remaining height below the fixed upper limit of the text area
    private double calculateMaxHeightForTextGroup(J2DTextGroup labels, int rowNumber) {
        // If the row's reference label ends at y = 2600, the row may use 14600 - 2600 = 12000
        // units of height.
        double upperBound = labels.getInstanceLabels().get(rowNumber).getBounds2D(false).getMaxY();
        return 14600. - upperBound;
    }


    /**
     * All default placements start at the origin; a new point is returned each time, so callers
     * cannot change a shared one.
     */
    private Point2D.Double getDefaultLocation() {
        return new Point2D.Double(0., 0.);
    }

    /**
     * Must be called before buildTextGroup.
     */
    @Override
    public void setTextNodeInformationBuilder(TextNodeInformationBuilder textNodeInformationBuilder) {
        this.textNodeInformationBuilder = textNodeInformationBuilder;
    }
}
