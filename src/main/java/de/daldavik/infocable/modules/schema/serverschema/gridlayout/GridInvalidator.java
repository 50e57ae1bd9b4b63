/*
 * Flags the cells of a component's grid layouts as occupied by the port area or by text areas, by
 * testing each cell rectangle for overlap. The public entry point first refreshes the port-area
 * flag in the grid for every position, then sets the text-area flag from the bounds of all the
 * component's text areas. Both flags are overwritten for every cell rather than only set, so a
 * cell that no longer overlaps is cleared on the next run.
 */
package de.daldavik.infocable.modules.schema.serverschema.gridlayout;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextAreaNode;

import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;

public class GridInvalidator
{
    public void invalidateRectanglesInAroundPortAreaAndTextAreas(ServerSchemeComponent component, 
                                                                J2DGridLayoutNodeCollector layoutCollector)
    {
        List<Rectangle2D> textAreas = getAllTextAreas(component);
        
        Rectangle2D boundsAroundPortArea = component.getBoundsAroundPortArea();
        
        invalidateRectanglesInAroundPortArea(layoutCollector, boundsAroundPortArea);
        
        // Text areas are checked against the same grids after the port area; the two flags are
        // separate, so a cell can carry both.
        for(PositionInView position : PositionInView.values())
        {
            J2DGridLayoutNode layoutNode = layoutCollector.getNodes(position);
            
            invalidateArea(layoutNode, textAreas);
        }
    }
    
    private List<Rectangle2D> getAllTextAreas(ServerSchemeComponent component)
    {
        List<Rectangle2D> textAreas = new LinkedList<>();
        
        // Bounds are taken with getBounds2D(false); the list holds one rectangle per text area
        // node, in node order.
        for(J2DNode textarea : (List<J2DNode>) component.getTextAreas().getAllNodes())
        {
            textAreas.add(((J2DTextAreaNode)textarea).getBounds2D(false));
        }
        
        return textAreas;
    }
    
    /**
     * Grows each text area by 0.001 on every side: a 10 by 5 area at (0, 0) becomes (-0.001,
     * -0.001, 10.002, 5.002), so cells that only share an edge with it would also count as
     * overlapping.
     */
    private List<Rectangle2D> getAllTextAreasAround(ServerSchemeComponent component)
    {
        List<Rectangle2D> textAreas = new LinkedList<>();
        
        for(J2DNode textarea : (List<J2DNode>) component.getTextAreas().getAllNodes())
        {
            Rectangle2D rectangle = ((J2DTextAreaNode)textarea).getBounds2D(false);
            
            double epsilon = 0.001;
            
            Rectangle2D souroundingRectangle =  new Rectangle2D.Double(rectangle.getX()-epsilon,
                                                                       rectangle.getY()-epsilon,
                                                                       rectangle.getWidth()+2*epsilon,
                                                                       rectangle.getHeight()+2*epsilon);
            
            textAreas.add(souroundingRectangle);
        }
        
        return textAreas;
    }
    
    private void invalidateArea(J2DGridLayoutNode layoutNode, List<Rectangle2D> textAreas)
    {
        J2DRectangleServerSchema[][] node = layoutNode.getJ2DChildNodes();
        
        for(int i=0; i<node.length; i++)
        {
            // Uses the first row's length for every row; J2DGridLayoutNode allocates the array as
            // a rectangle, and an empty grid ends the outer loop before node[0] is read.
            for(int j=0; j<node[0].length; j++)
            {
                node[i][j].setOccupiedByTextArea(isOccupiedByTextArea(node[i][j], textAreas));
            }
        }
    }
    
    private boolean isOccupiedByTextArea(J2DRectangleServerSchema node, List<Rectangle2D> textAreas)
    {
        // A null list means no text areas and gives the same result as an empty list, for which
        // anyMatch returns false.
        if(textAreas == null)
        {
            return false;
        }
        
        // Rectangle2D.intersects requires the interiors to overlap, so a cell that only touches a
        // text area's edge is not marked occupied.
        if(textAreas.stream().anyMatch(rectangle -> node.getRectangle().intersects(rectangle)))
        {
            return true;
        }
        
        return false;
    }
    
    public void invalidateRectanglesInAroundPortArea(J2DGridLayoutNodeCollector boxLayoutNodes,
                                                     Rectangle2D boundsAroundPortArea)
    {
        for(PositionInView position : PositionInView.values())
        {
            J2DGridLayoutNode layoutNode = boxLayoutNodes.getNodes(position);
            
            invalidateArea(layoutNode, boundsAroundPortArea);
        }
    }
    
    private void invalidateArea(J2DGridLayoutNode layoutNode, Rectangle2D portArea)
    {
        J2DRectangleServerSchema[][] nodes = layoutNode.getJ2DChildNodes();
        
        for(J2DRectangleServerSchema[] node : nodes)
        {
            for(int j=0; j<nodes[0].length; j++)
            {
                node[j].setOccupiedByPortArea(isOccupiedByPortArea(node[j], portArea));
            }
        }
    }

    private boolean isOccupiedByPortArea(J2DRectangleServerSchema node, Rectangle2D portArea)
    {   
        // Uses the same interior-overlap test as for text areas, so a cell that only shares a
        // border with the port area stays free.
        return node.getRectangle().intersects(portArea);
    }
}
