/*
 * Builds the text labels for one server port node: a right-aligned pair of labels from the
 * information builder's "to" and "from" entries, then two rows of port texts, each row chained
 * from a corner of the "to" label. All labels share one RuleTextSymbolGroup, which receives every
 * created rule text element, and one J2DTextGroup whose order matters: index 0 is the "to" label
 * and index 1 the "from" label, and later steps read them by position. Row texts wider than the
 * space left before x = 14600 are shortened by MaxStringCalculator. A last pass moves the "from"
 * label and the labels at indices 2 and 3 onto common y values. The information builder must be
 * set before building.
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
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * Keeps no per-build state besides the injected information builder; each build creates a fresh
 * rule group and text group.
 */
public class TextGroupBuilderForVerticalSchemes implements TextGroupBuilder {

    /**
     * Source of text and style for every label; it stays null until setTextNodeInformationBuilder
     * runs, so building before that throws a NullPointerException at the first lookup in
     * createToNode.
     */
    private TextNodeInformationBuilder textNodeInformationBuilder;

    /**
     * Angle given to every rule group this builder creates, so all labels use angle 0.
     */
    private final double angleOfTexts=0.0;

    //**** creating of Texts with information about Ports  *****//


    @Override
    public J2DTextGroup buildTextGroup(J2DServerPortNodePatchAssistent portNode) {
       // Ports without a work step get no labels, and callers receive null.
       if(Objects.nonNull(portNode.getWorkStep())){
           return createTextGroup(portNode);
        }
       return null;
    }

    private J2DTextGroup createTextGroup(J2DServerPortNodePatchAssistent portNode) {

        RuleTextSymbolGroup ruleGroup=createDefaultRuleGroup(portNode);
        J2DTextGroup textGroup=new J2DTextGroup();

        // Order matters: the pair labels must exist at indices 0 and 1 before the rows compute
        // their start points and width limits, and setYForTexts runs last because it reads the
        // first four labels by index.
        createFromAndToNode(ruleGroup,textGroup);
        createPortNameNodes(portNode, ruleGroup,textGroup);

        setYForTexts(textGroup);
        return  textGroup;
    }
    /*
         NodeTo and NodeFrom need to be printed in the same y- value for correct format
         calculates location for both nodes and sets it on their text shapes
         */
    private void setYForTexts(J2DTextGroup textGroup) {
        // Expects at least four labels; index 2 is the first row text, and index 3 is whichever
        // text was added after it.
        J2DRuleTextElementNode nodeTo=(J2DRuleTextElementNode) textGroup.getInstanceLabels().get(0);

        J2DRuleTextElementNode nodeFrom=(J2DRuleTextElementNode) textGroup.getInstanceLabels().get(1);
        J2DRuleTextElementNode nodeFromPort=(J2DRuleTextElementNode) textGroup.getInstanceLabels().get(2);
        J2DRuleTextElementNode nodeToPort=(J2DRuleTextElementNode) textGroup.getInstanceLabels().get(3);

        Point3d locationOfNodeFrom=nodeFrom.getTextShape().getLocation();
        Point3d locationOfNodeFromPort=nodeFromPort.getTextShape().getLocation();

        // Example: a text area height of 800 gives y = 800*6/8 = 600 for both the from label and
        // index 2. Only the text shapes move here; the nodes' translations are not set.
        Point3d newLocationofNodeFrom=new Point3d(locationOfNodeFrom.getX(),(ComponentInput.getHeightOfTextArea()*6/8),0);
        Point3d newLocationOfNodeFromPort=new Point3d(locationOfNodeFromPort.getX(),(ComponentInput.getHeightOfTextArea()*6/8),0);

        nodeFrom.getTextShape().setLocation(newLocationofNodeFrom);
        nodeFromPort.getTextShape().setLocation(newLocationOfNodeFromPort);

        Point3d locationOfNodeTo=nodeTo.getTextShape().getLocation();
        Point3d locationOfToPort=nodeToPort.getTextShape().getLocation();

        // Read after the from label was moved, so the to label and index 3 line up with the from
        // label's minimum y.
        double y=nodeFrom.getTextShape().getBounds2D(false).getMinY();

        Point3d newLocationOfNodeTo=new Point3d(locationOfNodeTo.getX(),y,0);
        Point3d newLocationOfToPort=new Point3d(locationOfToPort.getX(),y,0);

        nodeTo.getTextShape().setLocation(newLocationOfNodeTo);
        nodeToPort.getTextShape().setLocation(newLocationOfToPort);

    }

    /**
     * The to label is created first so it lands at index 0 and the from label at index 1; both
     * start at x = 400, y = 0 and are then right-aligned.
     */
    private List<J2DRuleTextElementNode> createFromAndToNode(RuleTextSymbolGroup ruleGroup, J2DTextGroup textGroup) {

        List<J2DRuleTextElementNode> vonNach=new LinkedList<>();
        J2DRuleTextElementNode nodeTo= createToNode(ruleGroup, textGroup,vonNach);
        J2DRuleTextElementNode nodeFrom= createFromNode(ruleGroup, textGroup,vonNach);

        moveNodesToRight(nodeFrom, nodeTo);

        return vonNach;
    }

    private J2DRuleTextElementNode createFromNode(RuleTextSymbolGroup ruleGroup, J2DTextGroup textGroup,List<J2DRuleTextElementNode> vorNach) {

        TextNodeInformation infoFrom=textNodeInformationBuilder.createTextNodeInformationsForFrom();
        Point2D.Double locationOfLabel=getDefaultLocation();
        // 400 is added to the origin x; createTextGroupText scales it by 0.01, so the translation
        // becomes 4.0.
        double x=locationOfLabel.getX()+400;
        double y=getDefaultLocation().getY();
        locationOfLabel=new Point2D.Double(x,y);

        J2DRuleTextElementNode nodeVon=createTextGroupText(infoFrom, locationOfLabel, ruleGroup);

       vorNach.add(nodeVon);
        textGroup.addInstanceLabel(nodeVon);
        return nodeVon;
    }

    private J2DRuleTextElementNode createToNode(RuleTextSymbolGroup ruleGroup, J2DTextGroup textGroup,List<J2DRuleTextElementNode> vorNach) {

        TextNodeInformation infoTo=textNodeInformationBuilder.createTextNodeInformationsForTo();
        double x=getDefaultLocation().getX()+400;
        double y=getDefaultLocation().getY();

        Point2D.Double locationOfLabel=new Point2D.Double(x,y);
        J2DRuleTextElementNode nodeNach=createTextGroupText(infoTo,locationOfLabel,ruleGroup);

        vorNach.add(nodeNach);
        textGroup.addInstanceLabel(nodeNach);

        return nodeNach;
    }

    /**
     * Aligns the right edges by moving whichever label ends further left. Example: from ends at
     * 500 with width 100, to ends at 700; from is placed at x = 600 so it also ends at 700. On a
     * tie, to is moved onto its own right edge. Both translation and text shape location are set,
     * and y goes back to the default 0.
     */
    private void moveNodesToRight(J2DRuleTextElementNode nodeFrom,J2DRuleTextElementNode nodeTo ) {

        double xBoundFrom=nodeFrom.getBounds2D(false).getMaxX();
        double xBoundTo=nodeTo.getBounds2D(false).getMaxX();

        if(xBoundTo>xBoundFrom){
            //move from

            Point3d locationFrom=new Point3d(xBoundTo-nodeFrom.getBounds2D(false).getWidth(),getDefaultLocation().getY(),0);

            nodeFrom.setTranslation(locationFrom);
            nodeFrom.getTextShape().setLocation(locationFrom);

        }
        else{
            //move to
            Point3d locationTo=new Point3d(xBoundFrom-nodeTo.getBounds2D(false).getWidth(),getDefaultLocation().getY(),0);
            nodeTo.setTranslation(locationTo);
            nodeTo.getTextShape().setLocation(locationTo);
        }
    }

    private J2DTextGroup createPortNameNodes(J2DServerPortNodePatchAssistent portNode,RuleTextSymbolGroup ruleGroup,J2DTextGroup textGroup) {

       // Rows come after the pair labels because their positions and widths are taken from labels
       // 0 and 1.
       createFirstRow(portNode,textGroup,ruleGroup);
       createSecondRow(portNode,textGroup,ruleGroup);

        return textGroup;
    }

    private RuleTextSymbolGroup createDefaultRuleGroup(J2DServerPortNodePatchAssistent portNode){

        TextNetObject textNetObject=portNode.getPortInstance();
        return createDefaultRuleTextGroup( textNetObject);
    }

    private void createFirstRow(J2DServerPortNodePatchAssistent portNode, J2DTextGroup labels,RuleTextSymbolGroup ruleGroup) {
        List<TextNodeInformation> information=textNodeInformationBuilder.createTextNodeInformationsForFirstRow(portNode);

        // The first row starts at the bottom-right corner (max x, max y) of the to label's text
        // shape, and its width limit is measured from the to label.
        Point2D.Double location=calculateLocationForFirstRow(labels);
        double maxWidthLeft=calculateMaxWidthForTextGroup(labels,0);
        List<J2DRuleTextElementNode> ruleTexts=createTextElementsForRow(information,location,ruleGroup,maxWidthLeft);

        ruleTexts.forEach(rule -> labels.addInstanceLabel(rule));
    }

    private void createSecondRow(J2DServerPortNodePatchAssistent portNode, J2DTextGroup labels,RuleTextSymbolGroup ruleGroup) {

        List<TextNodeInformation> information=textNodeInformationBuilder.createTextNodeInformationsForSecondRow(portNode);

        // The second row starts at the to label's max x but at its minimum y, while its width
        // limit is measured from the from label at index 1.
        Point2D.Double location=calculateLocationForSecondRow(labels);
        double maxWidthLeft=calculateMaxWidthForTextGroup(labels,1);

        List<J2DRuleTextElementNode> ruleTexts=createTextElementsForRow(information,location,ruleGroup,maxWidthLeft);

        ruleTexts.forEach(rule -> labels.addInstanceLabel(rule));
    }

    /*
    calculate location of first text node
     */
    private Point2D.Double calculateLocationForFirstRow(J2DTextGroup textGroup) {

        List<J2DAbstractTextSceneSymbol> textElementNodes=textGroup.getInstanceLabels();

        Rectangle2D boundsOfTextGroup=textElementNodes.get(0).getTextShape().getBounds2D(false);

        double x=boundsOfTextGroup.getMaxX();
        double y=boundsOfTextGroup.getMaxY();

        return new Point2D.Double(x,y);
    }

    /*
    calculate location of the first text node of the second row
     */
    private Point2D.Double calculateLocationForSecondRow(J2DTextGroup textGroup) {

        List<J2DAbstractTextSceneSymbol> textElementNodes=textGroup.getInstanceLabels();

        Rectangle2D boundsOfTextGroup=textElementNodes.get(0).getTextShape().getBounds2D(false);

        double x=boundsOfTextGroup.getMaxX();
        double y=boundsOfTextGroup.getY();

        return new Point2D.Double(x,y);
    }

    /*
    creates text nodes for the given text informations
     */
    private List<J2DRuleTextElementNode> createTextElementsForRow(List<TextNodeInformation> textInformations,
                                                                  Point2D.Double locationOfTextNode, RuleTextSymbolGroup ruleGroup, double maxWidthLeft) {

        List<J2DRuleTextElementNode> textNodes=new LinkedList<>();

        // Each text starts at the previous text's max x and max y; every text is checked against
        // the same maxWidthLeft, which is not reduced as the row grows.
        for (TextNodeInformation textInformation :textInformations) {

            J2DRuleTextElementNode textNode = calculateTextNode(locationOfTextNode, ruleGroup, maxWidthLeft, textInformation);
            textNodes.add(textNode);
            locationOfTextNode = updateLocationOfTextNode(textNode);
        }

        return  textNodes;
    }

    /*
    check if node is to big for text group, then the name will be shortet
     */
    private J2DRuleTextElementNode calculateTextNode(Point2D.Double locationOfLabel,
               RuleTextSymbolGroup ruleGroup, double maxWidthLeft, TextNodeInformation textInformation) {
        J2DRuleTextElementNode textNode=createTextGroupText(textInformation,locationOfLabel,ruleGroup);
        Rectangle2D boundsOfTextshape=textNode.getTextShape().getBounds2D(false);

        // Only texts strictly wider than the limit are shortened; if the limit is negative because
        // a label ends past 14600, every text is shortened.
        if(boundsOfTextshape.getWidth()>maxWidthLeft){
            textNode =cutStringInNode(textNode,maxWidthLeft);
        }

        return  textNode;

    }

    private Point2D.Double updateLocationOfTextNode(J2DRuleTextElementNode textNode) {

        Rectangle2D boundsOfTextshape=textNode.getTextShape().getBounds2D(false);
        // These equal the bounds' max y and max x, the far corner of this text, which becomes the
        // next text's start.
        double locactionY=boundsOfTextshape.getY()+boundsOfTextshape.getHeight();
        double locactionX=boundsOfTextshape.getX()+boundsOfTextshape.getWidth();

        return  new Point2D.Double(locactionX,locactionY);
    }

    /**
     * A new MaxStringCalculator is made per call, and the width limit is passed on unchanged.
     */
    private J2DRuleTextElementNode cutStringInNode(J2DRuleTextElementNode node,double maxHeightLeft) {
        MaxStringCalculator stringCalculator = new MaxStringCalculator();
        return stringCalculator.cutStringInNode(node, maxHeightLeft);
    }

    /*
    create a default j2drutetextelement
    */
    private J2DRuleTextElementNode createTextGroupText(TextNodeInformation info, Point2D.Double location,
                                                       RuleTextSymbolGroup ruleTextGroup) {

        RuleTextDbObject ruleTextElement = RuleTextElementFactory.createDefaultRuleTextElement(info.getText(),ruleTextGroup
                ,info.getTextStyle());
        // The location is converted to 3D and scaled by 0.01 before it becomes the translation,
        // e.g. (400, 0) turns into (4.0, 0.0, 0.0); the same scaled point goes to the node
        // factory.
        Point3d translationPoint = Convert2D3d.getPoint3d(location);
        translationPoint.scale(0.01);
        ruleTextElement.setTranslation(translationPoint);

        // Each element is added to the shared rule group, so that group ends up holding every
        // label of this port.
        ruleTextGroup.addRuleTextDbObject(ruleTextElement);
        return RuleTextElementNodeFactory.createDefaultRuleTextElement(ruleTextElement,translationPoint);

    }

    private RuleTextSymbolGroup createDefaultRuleTextGroup(TextNetObject textNetObject){

        // The group is tied to the port's text net object and the Layout scene type; the other
        // arguments are fixed values.
        RuleTextSymbolGroup ruleGroup=new RuleTextSymbolGroup(-1L, SceneType.Layout,textNetObject,0,null);
        ruleGroup.setAngle(this.angleOfTexts);

        return  ruleGroup;
    }

    private double calculateMaxWidthForTextGroup(J2DTextGroup labels, int rowNumber) {

        // The index doubles as the row: 0 reads the to label, 1 the from label.
        double upperBound= labels.getInstanceLabels().get(rowNumber).getBounds2D(false).getMaxX();

        // Remaining width is 14600 minus that label's right edge; a label ending at x = 4600
        // leaves 10000.
        return 14600.0-upperBound;


    }

    private Point2D.Double getDefaultLocation() {
        // A new origin point is returned on each call, so no caller can alter a shared instance.
        return new Point2D.Double(0,0);
    }

    @Override
    public void setTextNodeInformationBuilder(TextNodeInformationBuilder textNodeInformationBuilder) {
        // Must run before buildTextGroup, since every label lookup goes through this builder.
        this.textNodeInformationBuilder = textNodeInformationBuilder;
    }

}
