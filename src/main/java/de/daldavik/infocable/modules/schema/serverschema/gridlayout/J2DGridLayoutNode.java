/*
 * Holds a rows-by-columns array of grid cell rectangles and paints the cells that are present.
 */
package de.daldavik.infocable.modules.schema.serverschema.gridlayout;

import de.daldavik.cafm.geom.j2d.model.J2DNode;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Ein GridLayout mit NxM Rechtecken.
 */
public class J2DGridLayoutNode extends J2DNode
{
    /**
     * Indexed [row][column]; a cell stays null when its row is filled with fewer rectangles than
     * there are columns, and paint skips such cells.
     */
    private J2DRectangleServerSchema[][] rectangles;
    
    public J2DGridLayoutNode(int numOfRows, int numOfColumns)
    {
        rectangles = new J2DRectangleServerSchema[numOfRows][numOfColumns];
    }
    
    /**
     * The column parameter selects the row, which is the first array index; children are copied
     * from index 0, so an array longer than the column count throws
     * ArrayIndexOutOfBoundsException.
     */
    public void addChildren(J2DRectangleServerSchema[] children, int column)
    {
        for(int i=0; i<children.length; i++)
        {
            rectangles[column][i] = children[i];
        }
    }
    
    public J2DRectangleServerSchema[][] getJ2DChildNodes()
    {
        return rectangles;
    }

    @Override
    public void paint(Graphics2D graphics)
    {
        for(J2DRectangleServerSchema[] nodes : rectangles)
        {
            for(J2DRectangleServerSchema node : nodes)
            {
                if(node != null)
                {
                    node.paint(graphics);
                }
            }
        }
    }

    public boolean intersects(Rectangle2D rect)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
