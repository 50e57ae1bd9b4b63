package de.daldavik.infocable.modules.schema.serverschema.gridlayout;

import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.splittingposition.AreaPartitionPoints;

import java.awt.geom.Rectangle2D;

/**
 * Die Klasse realisiert ein GridLayout.
 * Die Anzahl der Rechtecke haengt von der Groesse des Server-Components ab.
 */
public class GridLayoutCreatorProportional implements GridLayoutCreator
{
    private Rectangle2D boundOfComponent = null;
    
    private AreaPartitionPoints areaPartitionPoints = null;
    
    //Breite des TextAreas (=Rechteck ohne Beschriftung)
    private double textareaWidth;
    
    //Hoehe des TextAreas
    private double textareaHeight;
  
    // Abstand der Rechtecke 
    private final double horizontalSpaceBetweenTextareas;
    private final double verticalSpaceBetweenTextareas;
    
    public GridLayoutCreatorProportional(double textareaWidth, 
                                         double textareaHeight,
                                         double horizontalSpaceBetweenTextareas,
                                         double verticalSpaceBetweenTextareas)
    {
        this.textareaWidth = textareaWidth;
        this.textareaHeight = textareaHeight;
        
        this.horizontalSpaceBetweenTextareas = horizontalSpaceBetweenTextareas;
        this.verticalSpaceBetweenTextareas = verticalSpaceBetweenTextareas;
    }
    
    @Override
    public J2DGridLayoutNodeCollector createGridlayouts(ServerSchemeComponent component)
    {
        // State comes from the component and overwrites any values set through setBounds or
        // setAreaPartitionPoints.
        areaPartitionPoints = component.getAreaPartitionPoints();

        boundOfComponent = component.getBoundsOfComponent();
        
        J2DGridLayoutNodeCollector layoutCollector = new J2DGridLayoutNodeCollector();
        
        for(PositionInView position : PositionInView.values())
        {
            // Middle regions and NONE get no grid, so the collector holds nothing for those
            // positions.
            if (!PositionInView.isMiddle(position) && position != PositionInView.NONE)
            {
                J2DGridLayoutNode gridLayout = createGridLayout(position);
                
                layoutCollector.setGridLayoutNode(gridLayout, position);
            }
        }
        
        return layoutCollector;
    }
    
    private J2DGridLayoutNode createGridLayout(PositionInView boxPosition)
    {
        double leftX = calculateLeftX(boxPosition);
        
        double lowerY = calculateLowerY(boxPosition);
        
        double rightBound = calculateRightBound(boxPosition);
            
        double upperBound = calculateUpperBound(boxPosition);
        
        return calculateGridNodes(leftX,
                                  lowerY,
                                  upperBound,
                                  rightBound);
    }
    
    /**
     * Erzeugt die Rechtecke eines Bereichs der Komponente.
     * 
     * @return 
     * Liste von Linien mit den Rechtecken, die in eine J2DGridLayoutNode verpackt worden sind.
     */
    private J2DGridLayoutNode calculateGridNodes(double leftX, 
                                                 double lowerY,
                                                 double upperBound,
                                                 double rightBound)
    {
        //Anzahl der benötigten Rechtecke in Spalten und Zeilen berechnen
        int numOfRows = calculateNumberOfGridsVertical(upperBound, lowerY);
        int numOfColumns = calculateNumberOfGridsHorizontal(rightBound, leftX);
        
        // A negative count means the region's bounds are inverted, so an empty 0 by 0 grid is
        // returned.
        if ((numOfRows < 0) || (numOfColumns < 0))
        {
            return new J2DGridLayoutNode(0,0);
        }
        
        J2DGridLayoutNode gridNodes = new J2DGridLayoutNode(numOfRows, numOfColumns);
        
        double x = leftX;
        double y = lowerY;
        
        int column = 0;
        
        //Zeilenweise Rechtecke erzeugen
        while (rectangleFitsInVertical(y, upperBound))
        {
            J2DRectangleServerSchema[] gridNodesRow = calculateGridNodesForRow(x, y, rightBound, numOfColumns);
            
            gridNodes.addChildren(gridNodesRow, column);
            
            x = leftX;
            // Rows grow upward from lowerY in steps of cell height plus spacing.
            y += (textareaHeight + verticalSpaceBetweenTextareas);
            column++;
        }
        
        return gridNodes;
    }
    
    /**
     * Berechnet die Anzahl der Zeilen.
     *
     * @param upperBound Oberes Ende
     * @param lowerY Unteres Ende
     * @return Anzahl der Zeilen
     */
    private int calculateNumberOfGridsVertical(double upperBound, double lowerY)
    {
        // Each step covers one cell and one gap; the last cell needs no trailing gap, so one more
        // is added when it fits. Example: height 10, gap 2, span 34 gives 2 full steps, and 3*10 +
        // 2*2 = 34 fits, so 3 rows.
        int numOfRows = (int)((upperBound - lowerY)/(verticalSpaceBetweenTextareas + textareaHeight));
        
        if((numOfRows+1)*textareaHeight + numOfRows * verticalSpaceBetweenTextareas 
           <= 
           (upperBound - lowerY))
        {
            numOfRows++;
        }
        
        return numOfRows;
    }
    
    private int calculateNumberOfGridsHorizontal(double rightBound, double leftX)
    {
        int numOfColumns = (int)((rightBound - leftX)/(horizontalSpaceBetweenTextareas + textareaWidth));
        
        // Same rule as the rows. Example: width 7, gap 0, span 21 gives 3 columns, and 4*7 = 28
        // does not fit, so it stays at 3.
        if((numOfColumns+1)*textareaWidth + numOfColumns * horizontalSpaceBetweenTextareas 
           <= 
           (rightBound - leftX))
        {
            numOfColumns++;
        }
        
        return numOfColumns;
    }
            
    /**
     * Berechnet Rechtecke für eine Reihe des Gridlayout.
     * 
     * @param x Erste x-Koordinate
     * @param y Erste y-Koordinate
     * @param rightBound Rechte Grenze des Schemebereichs
     * @param numOfColumn Anzahl der Spalten
     * 
     * @return Array von Gridlayoutrechtecken (evtl. mit leeren Eintraegen)
     */
    private J2DRectangleServerSchema[] calculateGridNodesForRow(double x, double y, double rightBound, int numOfColumn)
    {
        J2DRectangleServerSchema[] gridNodesRow = new J2DRectangleServerSchema[numOfColumn];
        
        // A zero-column region gives an empty row without testing for fit.
        if (numOfColumn == 0)
        {
            return gridNodesRow;
        }
        
        int i = 0;
        
        //zeilenweise Rechteckobjekt erzeugen
        while (rectangleFitsInHorizontal(x, rightBound))
        {
            J2DRectangleServerSchema node = J2DRectangleFactory.createGridRectangleNode(x,
                                                                                       y, 
                                                                                       textareaWidth, 
                                                                                       textareaHeight);
            
            gridNodesRow[i] = node;
            
            x += textareaWidth + horizontalSpaceBetweenTextareas;
            i++;
        }
        
        return gridNodesRow;
    }
    
    /**
     * Berechnet die obere Grenze des Bereichs.
     * 
     * @param boxPosition Position des Bereichs
     * @return Obere Grenze
     */
    private double calculateUpperBound(PositionInView boxPosition)
    {
        //Falls es sich um einen der oberen Bereiche handelt
        boolean isUpper = PositionInView.isUpper(boxPosition);
                
        // Upper regions reach the component top; lower regions stop at the lower partition point's
        // y.
        return isUpper ? 
                       (boundOfComponent.getY() + boundOfComponent.getHeight()) :
                       areaPartitionPoints.getLowerPosition().getY();
        
    }
    
    private double calculateRightBound(PositionInView boxPosition)
    {
        //Falls es sich um einen der linken Bereiche handelt
        boolean isLeft = PositionInView.isLeft(boxPosition);

        if(isLeft)
        {
            // Left regions end at the partition x of their own half; right regions end at the
            // component's right edge.
            return PositionInView.isUpper(boxPosition) ? 
                    areaPartitionPoints.getUpperPosition().getX() :
                    areaPartitionPoints.getLowerPosition().getX();
        }
        
        return boundOfComponent.getX() + boundOfComponent.getWidth();
        
    }
    
    private double calculateLeftX(PositionInView boxPosition)
    {
        if (PositionInView.isLeft(boxPosition))
        {
            return boundOfComponent.getX();
        }
        else
        {
            // Right regions start at the partition x where the left regions end, so the halves do
            // not overlap.
            return  PositionInView.isUpper(boxPosition) ?
                areaPartitionPoints.getUpperPosition().getX() :
                areaPartitionPoints.getLowerPosition().getX();
        }
    }
    
    private double calculateLowerY(PositionInView boxPosition)
    {
        //Obere Bereiche?
        boolean lowerY = PositionInView.isUpper(boxPosition);
                
        // Upper regions start at the lower partition point's y, which is where lower regions end.
        return lowerY ? 
                areaPartitionPoints.getLowerPosition().getY() :
                boundOfComponent.getY();
    }
            
    /**
     * Eine boolsche Funktion, die angibbt, ob ein Rechteck horizontal in eine Spalte reinpasst 
     * oder nicht.
     * 
     * @param x X-Koordinate des linken Schemebereichs
     * @param rightBound Rechter Schemebereich 
     * @return true: Rechteck passt in einer Zeile
     */
    private boolean rectangleFitsInHorizontal(double x, double rightBound)
    {
        // A cell that ends exactly on the bound still fits.
        return x + textareaWidth <= rightBound;
    }
    
    /**
     * Eine boolsche Funktion, die angibbt, ob ein Rechteck vertikal in eine Zeile reinpasst 
     * oder nicht.
     * 
     * @param y Y-Koordinate des oberen Schemebereichs
     * @param upperBound Oberer Schemebereich 
     * @return true: Rechteck passt in einer Zeile
     */
    private boolean rectangleFitsInVertical(double y, double upperBound)
    {
        return y + textareaHeight <= upperBound;
    }

    public void invalidateRectangles()
    {
    }
    
    @Override
    public void setBounds(Rectangle2D bounds)
    {
        boundOfComponent = bounds;
    }

    public Rectangle2D getBoundOfComponent()
    {
        return boundOfComponent;
    }

    @Override
    public void setAreaPartitionPoints(AreaPartitionPoints splittingPosition)
    {
        this.areaPartitionPoints = splittingPosition;
    }

    public AreaPartitionPoints getAreaPartitionPoints()
    {
        return areaPartitionPoints;
    }
    
    public double getHorizontalSpaceBetweenTextareas()
    {
        return horizontalSpaceBetweenTextareas;
    }
    
    public double getVerticalSpaceBetweenTextareas()
    {
        return verticalSpaceBetweenTextareas;
    }
    
    public void setTextareaWidth(double textareaWidth)
    {
        this.textareaWidth = textareaWidth;
    }
    
    public void setTextareaHeight(double textareaHeight)
    {
        this.textareaHeight = textareaHeight;
    }
}
