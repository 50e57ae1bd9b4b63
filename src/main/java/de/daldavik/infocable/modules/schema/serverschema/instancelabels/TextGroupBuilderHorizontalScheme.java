/*
 * Builds the text group of instance labels for a scheme port node. The flow first creates a
 * RuleTextSymbolGroup from the port instance. It then adds two leading labels (from and to texts
 * from TextNodeInformationBuilder) and levels their top edges. After that it appends one row of
 * port-name labels after each leading label, each row starting at that label's right or top edge.
 * The fields xLocationFirstRow and xLocationSecondRow carry x positions from label creation to row
 * placement, and the row code reads the leading labels as instance labels 0 and 1, so this call
 * order is required. setTextNodeInformationBuilder must be called before buildTextGroup, and
 * angleOfTexts and textIsHorizontal steer rotation and layout.
 */
package de.daldavik.infocable.modules.schema.serverschema.instancelabels;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextSymbolGroup;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DAbstractTextSceneSymbol;
import de.daldavik.infocable.geom.j2d.model.node.text.rule.J2DRuleTextElementNode;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.model.instance.text.style.TextStyle;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.Constants;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

public class TextGroupBuilderHorizontalScheme {
    /**
     * Supplies texts and styles for every label; it must be set via setTextNodeInformationBuilder
     * before buildTextGroup, otherwise the first label creation throws a NullPointerException.
     */
    private TextNodeInformationBuilder textNodeInformationBuilder;

    /**
     * Set by createFromNode to the from label's x, which is 0.0 from getDefaultLocation; read as
     * the first row's start x when text is not horizontal.
     */
    private double xLocationFirstRow = 0.0;
    /**
     * Set by createToNode to the group's right edge after the from label was added; read as the
     * second row's start x when text is not horizontal.
     */
    private double xLocationSecondRow = 0.0;
    /**
     * Applied to each new RuleTextSymbolGroup in createDefaultRuleTextGroup; defaults to 0.0.
     */
    private double angleOfTexts;
    /**
     * When true, the rows sit at y 0.75 and 0.25 times HEIGHT_OF_TEXTAREA and port names continue
     * to the right. When false, both leading labels start at y 0.0 and the second row starts at
     * the to label's top edge.
     */
    private boolean textIsHorizontal;

    /**
     * Creating the Textgroup from the J2DServerPortNodePatchAssistent
     * This means Creation of the instancelabels for the Textgroup  and the
     * movement of the instancelabels
     *
     * @param portNode Scheme-Portnode
     * @return Textgruppe, oder null ohne Arbeitsschritt
     */
    public J2DTextGroup buildTextGroup(J2DServerPortNodePatchAssistent portNode) {
        // Port names come from the work step, so without one no group is built and the caller gets
        // null.
        if (!Objects.isNull(portNode.getWorkStep())) {
            return createTextGroup(portNode);
        } else {
            return null;
        }
    }

    private J2DTextGroup createTextGroup(J2DServerPortNodePatchAssistent portNode) {
        RuleTextSymbolGroup ruleGroup = createDefaultRuleGroup(portNode);
        J2DTextGroup textGroup = new J2DTextGroup();

        // Must run before createPortNameNodes, because the from and to labels become instance
        // labels 0 and 1, which the row code reads by index, and because this step sets both x
        // location fields.
        createFromAndToNode(ruleGroup, textGroup);
        createPortNameNodes(portNode, ruleGroup, textGroup);

        return textGroup;
    }


    private List<J2DRuleTextElementNode> createFromAndToNode(RuleTextSymbolGroup ruleGroup, J2DTextGroup textGroup) {
        List<J2DRuleTextElementNode> vorNach = new LinkedList<>();
        // Von:
        J2DRuleTextElementNode nodeVon = createFromNode(ruleGroup, textGroup, vorNach);

        // Nach:
        J2DRuleTextElementNode nodeNach = createToNode(ruleGroup, textGroup, vorNach);

        moveNodesToRight(nodeVon, nodeNach);
        return vorNach;
    }


    /*
     * Create the node 'nach', placed at the right edge of the text group
     */
    private J2DRuleTextElementNode createToNode(RuleTextSymbolGroup ruleGroup, J2DTextGroup textGroup, List<J2DRuleTextElementNode> vorNach) {
        TextNodeInformation infoNach = textNodeInformationBuilder.createTextNodeInformationsForTo();
        // The group's right edge is measured after the from label was added, so the to label
        // starts where the group currently ends; this x is kept for the second row.
        double x = textGroup.getBounds2D(false).getMaxX();
        xLocationSecondRow = x;
        double y = calculateYSecondRow();
        Point2D.Double locationOfLabel = new Point2D.Double(x, y);
        J2DRuleTextElementNode nodeNach = createTextGroupText(infoNach, locationOfLabel, ruleGroup);
        vorNach.add(nodeNach);
        textGroup.addInstanceLabel(nodeNach);
        return nodeNach;
    }

    /**
     * Create the node 'von' at its location
     *
     * @param ruleGroup Regel-Textgruppe, die zum Erstellen benutzt wird
     * @param textGroup Textgroup
     * @param vorNach   Liste mit den beiden TextNodes 'von' und 'nach'
     * @return Nodes 'von'
     */
    private J2DRuleTextElementNode createFromNode(RuleTextSymbolGroup ruleGroup, J2DTextGroup textGroup, List<J2DRuleTextElementNode> vorNach) {
        TextNodeInformation info = textNodeInformationBuilder.createTextNodeInformationsForFrom();
        Point2D.Double locationOfLabel = getDefaultLocation();
        double yFirstRow = calculateYFirstRow();
        // Only y is replaced; x stays at the default 0.0.
        locationOfLabel = new Point2D.Double(locationOfLabel.getX(), yFirstRow);
        xLocationFirstRow = locationOfLabel.getX();
        J2DRuleTextElementNode nodeVon = createTextGroupText(info, locationOfLabel, ruleGroup);
        vorNach.add(nodeVon);
        textGroup.addInstanceLabel(nodeVon);
        return nodeVon;
    }

    /**
     * Returns 0.0 for non-horizontal text, and 0.75 times HEIGHT_OF_TEXTAREA for horizontal text,
     * so the first row gets a larger y than the second row at 0.25 times.
     */
    private double calculateYFirstRow() {
        if (!textIsHorizontal) {
            return getDefaultLocation().getY();
        } else {
            return getDefaultLocation().getY() + 0.75 * Constants.HEIGHT_OF_TEXTAREA;
        }
    }

    /**
     * Counterpart of calculateYFirstRow with factor 0.25; both rows share y 0.0 when text is not
     * horizontal.
     */
    private double calculateYSecondRow() {
        if (!textIsHorizontal) {
            return getDefaultLocation().getY();
        } else {
            return getDefaultLocation().getY() + 0.25 * Constants.HEIGHT_OF_TEXTAREA;
        }
    }

    /**
     * Compares the tops (maxY) of both labels and moves the one with the lower top up by the
     * difference. Bounds are 100 times translation units, so the difference is scaled by 0.01. For
     * example, tops of 500 and 300 give a diff of 2.0 added to the to label's translation y.
     * Translation and text shape location are set together so they match. Equal tops leave both
     * labels unchanged.
     */
    private void moveNodesToRight(J2DRuleTextElementNode nodeVon, J2DRuleTextElementNode nodeNach) {
        double yBoundOfVor = nodeVon.getBounds2D(false).getMaxY();
        double yBoundNach = nodeNach.getBounds2D(false).getMaxY();

        if (yBoundOfVor > yBoundNach) {
            Point3d locationOfNach = nodeNach.getTextDbObjectTranslation();
            double diff = (yBoundOfVor - yBoundNach) * 0.01;

            locationOfNach = new Point3d(locationOfNach.getX(), (locationOfNach.getY() + diff), locationOfNach.getZ());

            nodeNach.setTranslation(locationOfNach);
            nodeNach.getTextShape().setLocation(locationOfNach);
        }
        if (yBoundOfVor < yBoundNach) {
            Point3d locationOfVor = nodeVon.getTextDbObjectTranslation();
            double diff = (-yBoundOfVor + yBoundNach) * 0.01;

            locationOfVor = new Point3d(locationOfVor.getX(), (locationOfVor.getY() + diff), locationOfVor.getZ());

            nodeVon.setTranslation(locationOfVor);
            nodeVon.getTextShape().setLocation(locationOfVor);
        }
    }

    /**
     * Creating the nodes with the portnames
     *
     * @param portNode  Scheme-Portnode
     * @param ruleGroup Vorlage für die TextGruppe
     * @param textGroup Textgruppe
     * @return Textgroup
     */
    private J2DTextGroup createPortNameNodes(J2DServerPortNodePatchAssistent portNode, RuleTextSymbolGroup ruleGroup, J2DTextGroup textGroup) {
        createFirstRow(portNode, textGroup, ruleGroup);
        createSecondRow(portNode, textGroup, ruleGroup);
        return textGroup;
    }


    /**
     * Create a RuleTextSymbolGroup for the textgroup
     *
     * @param portNode  Scheme-Portnode
     * @return RuleTextSymbolGroup
     */
    private RuleTextSymbolGroup createDefaultRuleGroup(J2DServerPortNodePatchAssistent portNode) {
        // The rule group is bound to the port instance as its TextNetObject.
        TextNetObject textNetObject = portNode.getPortInstance();
        return createDefaultRuleTextGroup(textNetObject);
    }

    private void createFirstRow(J2DServerPortNodePatchAssistent portNode, J2DTextGroup labels, RuleTextSymbolGroup ruleGroup) {
        // Holds one entry with the work step's port name.
        List<TextNodeInformation> informations = textNodeInformationBuilder.createTextNodeInformationsForFirstRow(portNode);

        Point2D.Double locationOfLabel = calculateLocationForFirstRow(labels);

        // The height limit is measured from the top of label 0, the from label.
        double maxHeightLeft = calculateMaxHeightForTextGroup(labels, 0);
        List<J2DRuleTextElementNode> ruleTexts = createTextElementsForRow(informations, locationOfLabel, ruleGroup, maxHeightLeft);
        ruleTexts.forEach(rule -> labels.addInstanceLabel(rule));
    }

    private void createSecondRow(J2DServerPortNodePatchAssistent portNode, J2DTextGroup labels, RuleTextSymbolGroup ruleGroup) {
        // Depends only on label 1, the to label, so it can be computed before the row texts are
        // fetched.
        Point2D.Double locationForSecondRow = calculateLocationForSecondRow(labels);

        List<TextNodeInformation> informationsSecondRow = textNodeInformationBuilder.createTextNodeInformationsForSecondRow(portNode);

        // Uses the top of label 1 as the reference for the height limit.
        double maxHeightLeft = calculateMaxHeightForTextGroup(labels, 1);

        List<J2DRuleTextElementNode> ruleTexts = createTextElementsForRow(informationsSecondRow, locationForSecondRow, ruleGroup, maxHeightLeft);
        ruleTexts.forEach(rule -> labels.addInstanceLabel(rule));
    }

    /**
     * Insertion point for the first row of port names
     *
     * @param textGroup Texte
     * @return Punkt
     */

    private Point2D.Double calculateLocationForFirstRow(J2DTextGroup textGroup) {
        // Index 0 is the from label because createFromNode adds it first; an empty group throws
        // IndexOutOfBoundsException here.
        List<J2DAbstractTextSceneSymbol> textElementNodes = textGroup.getInstanceLabels();
        Rectangle2D boundsOfTextGroup = textElementNodes.get(0).getTextShape().getBounds2D(false);
        double x;
        double y;
        // Non-horizontal text starts at xLocationFirstRow and y 0.0; horizontal text starts at the
        // from label's right edge and y 0.75 times HEIGHT_OF_TEXTAREA.
        if (!isTextIsHorizontal()) {
            x = xLocationFirstRow;
            y = calculateYFirstRow();
        } else {
            x = boundsOfTextGroup.getMaxX();
            y = calculateYFirstRow();
        }
        return new Point2D.Double(x, y);
    }

    private Point2D.Double calculateLocationForSecondRow(J2DTextGroup textGroup) {
        List<J2DAbstractTextSceneSymbol> textElementNodes = textGroup.getInstanceLabels();
        Rectangle2D boundsOfTextGroup = textElementNodes.get(1).getTextShape().getBounds2D(false);
        double x;
        double y;

        // Non-horizontal text starts at xLocationSecondRow and the to label's top edge (maxY);
        // horizontal text starts at the to label's right edge at the second row's y.
        if (!isTextIsHorizontal()) {
            x = xLocationSecondRow;
            y = boundsOfTextGroup.getMaxY();
        } else {
            x = boundsOfTextGroup.getMaxX();
            y = calculateYSecondRow();
        }
        return new Point2D.Double(x, y);
    }


    /**
     * Create the Textnode for a port instancelabel in the Textgroup
     *
     * @param textInformations  Informationen für den Text
     * @param locationOfTextNode Einf"ugepunkt für die Nodes der Reihe
     * @param ruleGroup         Regel-Textgruppe, die als Vorlage dient
     * @return List<J2DRuleTextElementNode> Liste mit den Textnodes
     */
    private List<J2DRuleTextElementNode> createTextElementsForRow(List<TextNodeInformation> textInformations,
                                                                  Point2D.Double locationOfTextNode,
                                                                  RuleTextSymbolGroup ruleGroup,
                                                                  double maxHeightLeft) {

        List<J2DRuleTextElementNode> textNodes = new LinkedList<>();

        // Each node starts where the previous one ended, as given by updateLocationOfTextNode; the
        // first uses the row's start point, and an empty list yields an empty result.
        for (TextNodeInformation textInformation : textInformations) {
            J2DRuleTextElementNode textNode = calculateTextNode(locationOfTextNode, ruleGroup, maxHeightLeft, textInformation);
            textNodes.add(textNode);
            locationOfTextNode = updateLocationOfTextNode(textNode);
        }
        return textNodes;
    }

    /**
     * Nodes taller than maxHeightLeft are replaced by what MaxStringCalculator.cutStringInNode
     * returns for that limit, and others are kept. If the reference label's top exceeds 14600, the
     * limit is negative and every node with any height is passed to the cutter.
     */
    private J2DRuleTextElementNode calculateTextNode(Point2D.Double locationOfLabel, RuleTextSymbolGroup ruleGroup, double maxHeightLeft, TextNodeInformation textInformation) {
        J2DRuleTextElementNode textNode = createTextGroupText(textInformation, locationOfLabel, ruleGroup);
        Rectangle2D boundsOfTextshape = textNode.getTextShape().getBounds2D(false);

        if (boundsOfTextshape.getHeight() > maxHeightLeft) {
            textNode = cutStringInNode(textNode, maxHeightLeft);
        }
        return textNode;
    }

    /**
     * The next start point takes x at the node's right edge, and y at its top (y + height) for
     * non-horizontal text or its bottom (y) for horizontal text. For example, bounds x 10, y 20,
     * width 30, height 5 give (40, 25) or (40, 20).
     */
    private Point2D.Double updateLocationOfTextNode(J2DRuleTextElementNode textNode) {
        Rectangle2D boundsOfTextshape = textNode.getTextShape().getBounds2D(false);
        double locactionY;
        if (!isTextIsHorizontal()) {
            locactionY = boundsOfTextshape.getY() + boundsOfTextshape.getHeight();
        } else {
            locactionY = boundsOfTextshape.getY();
        }
        double locactionX = boundsOfTextshape.getX() + boundsOfTextshape.getWidth();
        return new Point2D.Double(locactionX, locactionY);
    }



    private J2DRuleTextElementNode cutStringInNode(J2DRuleTextElementNode node, double maxHeightLeft) {
        // A new calculator is created for each cut.
        MaxStringCalculator stringCalculator = new MaxStringCalculator();
        return stringCalculator.cutStringInNode(node, maxHeightLeft);
    }

    /**
     * Create Text for one Instancelabel
     *
     * @param info        LabelInformation
     * @param ruleGroup   Vorlage für die Textgruppe
     * @return J2DRuleTextElementNode
     */
    private J2DRuleTextElementNode createTextGroupText(TextNodeInformation info, Point2D.Double locationOfLabel, RuleTextSymbolGroup ruleGroup) {
        return createJ2DPortInstanceTextNode(info, locationOfLabel, ruleGroup);
    }

    private RuleTextSymbolGroup createDefaultRuleTextGroup(TextNetObject textNetObject) {
        // The group uses SceneType.Layout and the port's TextNetObject. The angle is read from
        // angleOfTexts at this point, so setAngleOfTexts must be called before buildTextGroup to
        // take effect.
        RuleTextSymbolGroup ruleGroup = new RuleTextSymbolGroup(-1, SceneType.Layout, textNetObject, 0.0, null);

        ruleGroup.setAngle(getAngleOfTexts());

        return ruleGroup;
    }

    /**
     * Create the text node and add its text element to the RuleTextSymbolGroup
     *
     * @param info        LabelInformation for the Textnode of the RuleTextSymbolGroup
     * @param location    Location
     * @param ruleGroup   Vorlage für die Textgruppe
     * @return J2DRuleTextElementNode
     */
    public J2DRuleTextElementNode createJ2DPortInstanceTextNode(TextNodeInformation info, Point2D location, RuleTextSymbolGroup ruleGroup) {
        // Text and style come from info, and the translation is set before the element is added to
        // ruleGroup, so the group receives an already placed element.
        RuleTextDbObject ruleTextElement = createRuleTextElement(info.getText(), ruleGroup, info.getTextStyle());
        Point3d translationPoint = createTranslationPoint(location);
        ruleTextElement.setTranslation(translationPoint);

        ruleGroup.addRuleTextDbObject(ruleTextElement);

        // The node gets the same scaled translation point as its element.
        J2DRuleTextElementNode j2DPortInstanceTextNode = createRuleTextElementNode(ruleTextElement, translationPoint);

        // build() runs here because callers read the node's bounds and text shape right after this
        // returns.
        j2DPortInstanceTextNode.build();

        return j2DPortInstanceTextNode;
    }

    private Point3d createTranslationPoint(Point2D location) {

        // Scene coordinates are 100 times translation units, so location (250, 40) becomes
        // translation (2.5, 0.4), with z scaled by the same factor.
        Point3d translationPoint = Convert2D3d.getPoint3d(location);

        translationPoint.scale(0.01);

        return translationPoint;
    }

    private J2DRuleTextElementNode createRuleTextElementNode(RuleTextDbObject ruleTextElement, Point3d translationPoint) {
        return RuleTextElementNodeFactory.createDefaultRuleTextElement(ruleTextElement, translationPoint);
    }

    private RuleTextDbObject createRuleTextElement(String text, RuleTextSymbolGroup ruleGroup, TextStyle textStyle) {
        return RuleTextElementFactory.createDefaultRuleTextElement(text, ruleGroup, textStyle);
    }

    // Height left between the upper bound of the row's label and the fixed limit of 14600
    private double calculateMaxHeightForTextGroup(J2DTextGroup labels, int rowNumber) {
        // rowNumber indexes the group's instance labels, so 0 is the from label and 1 the to
        // label; for example, a top of 600 leaves 14000.
        double upperBound = labels.getInstanceLabels().get(rowNumber).getBounds2D(false).getMaxY();
        return 14600.0 - upperBound;
    }

    /**
     * Default-Position der Port-Text
     *
     * @return Punkt
     */
    private Point2D.Double getDefaultLocation() {
        // Every label position is derived from this origin, and a new point is created on each
        // call.
        return new Point2D.Double(0.0, 0.0);
    }

    public void setTextNodeInformationBuilder(TextNodeInformationBuilder textNodeInformationBuilder) {
        this.textNodeInformationBuilder = textNodeInformationBuilder;
    }

    public double getAngleOfTexts() {
        return angleOfTexts;
    }

    public void setAngleOfTexts(double angleOfTexts) {
        this.angleOfTexts = angleOfTexts;
    }

    public boolean isTextIsHorizontal() {
        return textIsHorizontal;
    }

    public void setTextIsHorizontal(boolean textIsHorizontal) {
        this.textIsHorizontal = textIsHorizontal;
    }
}
