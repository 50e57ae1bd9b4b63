/*
 * Prepares a component for text area placement by computing the points that split its bounds into
 * areas, building the grids for those areas, and then deriving the port area middle point. Each
 * result is stored on the component as it is produced.
 */
package de.daldavik.infocable.modules.schema.serverschema.gridlayout;

import de.daldavik.infocable.modules.schema.serverschema.NoValidServerSchemeFoundException;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.splittingposition.AreaPartitionPointCalculator;
import de.daldavik.infocable.modules.schema.serverschema.splittingposition.AreaPartitionPoints;
import de.daldavik.infocable.modules.schema.serverschema.splittingposition.MiddlePointCalculatorPortArea;

import java.awt.geom.Point2D;

public class GridLayoutCreatorForTextAreas
{
    /**
     * The three collaborators start as null and must be set before createGridlayouts is called, as
     * GridLayoutCreatorFactory does; otherwise that call fails with a NullPointerException.
     */
    private GridLayoutCreatorProportional gridLayoutCreator;
    
    private AreaPartitionPointCalculator areaPartitionPointCalculator;
    
    private MiddlePointCalculatorPortArea middlePointCalculatorPortArea;
        
    public J2DGridLayoutNodeCollector createGridlayouts(ServerSchemeComponent component) throws NoValidServerSchemeFoundException
    {
        // The points must be stored on the component first, because
        // GridLayoutCreatorProportional.createGridlayouts reads them back from the component
        // rather than taking them as an argument.
        AreaPartitionPoints areaPartionPoints = areaPartitionPointCalculator.calculatePoints(component, component.getBoundsOfComponent());
        
        component.setAreaPartitionPoints(areaPartionPoints);
       
        J2DGridLayoutNodeCollector gridLayoutNodeCollector = gridLayoutCreator.createGridlayouts(component);
        
        component.setGridLayoutForTextAreas(gridLayoutNodeCollector);
      
        // Computed last, after both the partition points and the grids have been set on the
        // component.
        Point2D middlePoint = middlePointCalculatorPortArea.calculateMiddlePoint(component); 
        
        component.setMiddlePoint(middlePoint);
        
        return gridLayoutNodeCollector;
    }
    
    public void setGridLayoutCreator(GridLayoutCreatorProportional gridLayoutCreator)
    {
        this.gridLayoutCreator = gridLayoutCreator;
    }
    
    public void setAreaPartitionPointCalculator(AreaPartitionPointCalculator areaPartitionPointCalculator)
    {
        this.areaPartitionPointCalculator = areaPartitionPointCalculator;
    }
    
    public void setMiddlePointCalculatorPortArea(MiddlePointCalculatorPortArea middlePointCalculatorPortArea)
    {
        this.middlePointCalculatorPortArea = middlePointCalculatorPortArea;
    }
}
