/*
 * Creates a text area for each port node of the unsystematic patch-assistant scheme and attaches
 * them to the component. For every port group in the input, PositionInLabelCalculator gives each
 * port a row and column inside the label group. calculateBoundsOfTextArea turns that position into
 * a rectangle: columns run across by cumulative column width, and rows stack from the label's
 * bottom edge. Each area is stored on its port node. addTextAreas then adds every node's area as a
 * child of the component.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator.unsystematic;

import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.patchassitent.input.AnalyzedPortGroup;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponent;
import de.daldavik.infocable.modules.patchassitent.schemecreator.NoValidPatchAssistentSchemeFoundException;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.Constants;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;
import de.daldavik.infocable.modules.schema.serverschema.J2DTextAreaNodeFactory;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.PositionInView;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DNodeHolder;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextAreaNode;

import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TextAreaCalculatorUnsystematic {
    private final J2DTextAreaNodeFactory textAreaFactory = new J2DTextAreaNodeFactory();
    /**
     * PositionInLabelCalculator has no fields, so this one instance serves every port group.
     */
    private  PositionInLabelCalculator positionInLabelCalculator = new PositionInLabelCalculator();



    /**
     * Text areas must be set on the port nodes before addTextAreas runs, because that step only
     * reads node.getTextArea().
     */
    public void calculateTextAreas(J2DPatchAssistentComponent j2dcomponent, PatchAssistentInput patchAssistentInput, ComponentInput input) throws NoValidPatchAssistentSchemeFoundException {

        j2dcomponent.getSchemeComponent();
        List <J2DTextAreaNode> texAreas = calculateTextAreaNodes(j2dcomponent.getPortNodes(), patchAssistentInput, input);
        addNodes(texAreas);
        addTextAreas(j2dcomponent);


    }

   private J2DNodeHolder addNodes( List<J2DTextAreaNode> textAreas ) {

        J2DNodeHolder nodeHolder = new J2DNodeHolder();
        nodeHolder.init();
        nodeHolder.addAllNodes(textAreas,PositionInView.UPPER_LEFT_AREA);

        return  nodeHolder;
    }

    /**
     * Nodes without an area are skipped; these are nodes that matched no J2D instance of any port
     * group.
     */
    private void addTextAreas(J2DPatchAssistentComponent component){
        List<J2DServerPortNode> portNodes = component.getPortNodes();

        for(J2DServerPortNode node : portNodes){
            if (Objects.nonNull(node.getTextArea()))
                component.addChild(node.getTextArea());
        }



    }

    /**
     * With no port nodes, returns an empty list without reading the port groups. Otherwise the
     * per-group results are joined in port-group order.
     */
    private List<J2DTextAreaNode> calculateTextAreaNodes(List<J2DServerPortNodePatchAssistent> portNodes, PatchAssistentInput patchAssistentInput, ComponentInput input) throws NoValidPatchAssistentSchemeFoundException {
        if (portNodes.isEmpty()){
            return new LinkedList<>();
        }

        List<J2DTextAreaNode> textAreas = new LinkedList<>();
        for (PortGroup portGroup : input.getPortGroups()){

            List<J2DTextAreaNode> textAreasForPortGroup= calculateTextAreasForPortGroup(portGroup, portNodes, input);
            textAreas.addAll(textAreasForPortGroup);

        }
        return textAreas;
    }

   /**
    * Grid positions are computed once per group. Instances without a matching port node get no
    * text area.
    */
   private List<J2DTextAreaNode> calculateTextAreasForPortGroup(PortGroup portGroup, List<J2DServerPortNodePatchAssistent> portNodes, ComponentInput input) {
       List<J2DTextAreaNode> textAreas = new LinkedList<>();
       Rectangle2D.Double boundsOfLabel = portGroup.getBoundsOfLabelGroup();

       AnalyzedPortGroup analyzedPortGroup = portGroup.getAnalyzedPortGroup();

       Map <PortInstance, int[]> positionOfPortInstance = positionInLabelCalculator.calculateRowsAndColumns( analyzedPortGroup);

       for (J2DPortInstance j2dPortInstance : portGroup.getJ2dInstances()) {
           J2DServerPortNodePatchAssistent portNode = PortNodeUtil.findPatchAssistentNode(portNodes, j2dPortInstance);
           // Ist ein Portknoten vorhanden, wird für diesen Knoten ein Textbereich berechnet
           if (Objects.nonNull(portNode)) {
               Rectangle2D rectangle = calculateBoundsOfTextArea(boundsOfLabel, positionOfPortInstance, j2dPortInstance, input, portGroup);

               J2DTextAreaNode textArea = textAreaFactory.createTextAreaWithoutTarget(rectangle);
               portNode.setTextArea(textArea);
               textAreas.add(textArea);
           }
       }
       return textAreas;
   }


   private Rectangle2D calculateBoundsOfTextArea( Rectangle2D.Double boundsOfLabel, Map<PortInstance, int[]> positionOfPortInstance,
                                                  J2DPortInstance j2dPortInstance, ComponentInput input, PortGroup portGroup ) {

       // The instance must be among the analyzed group's ports; otherwise the lookup gives no
       // array to read.
       int [] rowsAndColumns = positionOfPortInstance.get(j2dPortInstance.getInstance());
       int row = rowsAndColumns[0];
       int column = rowsAndColumns[1];
       //Ermittlung der x-Koordiante
       double x = boundsOfLabel.getX();
       // Sums the widths of all columns left of this one. For example, with a label at x 10 and
       // column widths 30 and 40, column 2 starts at 80.
       for (int i = 0; i < column; i++){
           x = x + portGroup.getWidthOfRows(i);
       }

       // Ermittlung der y-Koordinate
       double y = boundsOfLabel.getY() + boundsOfLabel.getHeight() - (row+1) * ComponentInput.getHeightOfTextArea() - (row) * Constants.MIN_DISTANCE_OF_LABELS_IN_LABELGROUPS;

       // Row 0 sits flush with the label's bottom edge (y plus height), and each higher row moves
       // one text height plus the minimum label distance toward smaller y. For example, with label
       // y 10, height 100, text height 20 and gap 5, row 0 is at y 90 and row 1 at y 65. The width
       // is the column's own width.
       return new Rectangle2D.Double(x,y, portGroup.getWidthOfRows(column), ComponentInput.getHeightOfTextArea());
   }


}
