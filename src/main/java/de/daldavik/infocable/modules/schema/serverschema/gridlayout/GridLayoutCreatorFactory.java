/*
 * Builds the two kinds of proportional grid creators. The text-area creator is sized from the
 * scheme constants and wrapped with the partition-point and middle-point calculators it needs. The
 * line-area creator uses fixed cells.
 */
package de.daldavik.infocable.modules.schema.serverschema.gridlayout;

import de.daldavik.infocable.modules.schema.serverschema.SchemeGroupConstants;
import de.daldavik.infocable.modules.schema.serverschema.splittingposition.AreaPartitionPointCalculatorProportional;
import de.daldavik.infocable.modules.schema.serverschema.splittingposition.MiddlePointCalculatorPortArea;

public class GridLayoutCreatorFactory
{
    public static GridLayoutCreatorForTextAreas createGridLayoutCreatorForTextAreas(SchemeGroupConstants constants)
    {        
        GridLayoutCreatorProportional gridlayout = createGridLayoutCreatorProptional(constants);
        
        GridLayoutCreatorForTextAreas gridLayoutForTextAreas = new GridLayoutCreatorForTextAreas();
        
        // All three collaborators are set here because
        // GridLayoutCreatorForTextAreas.createGridlayouts uses each of them in turn.
        gridLayoutForTextAreas.setGridLayoutCreator(gridlayout);
        
        gridLayoutForTextAreas.setAreaPartitionPointCalculator(new AreaPartitionPointCalculatorProportional(constants));
                
        gridLayoutForTextAreas.setMiddlePointCalculatorPortArea(new MiddlePointCalculatorPortArea());
                
        return gridLayoutForTextAreas;
    }
    
    public static GridLayoutCreatorProportional createGridLayoutCreatorForLineAreas()
    {
        // Cells are 7.0 by 7.0 with no spacing, so a region 50 wide holds (int)(50 / 7) = 7
        // columns; an eighth would need 56, which exceeds 50.
        GridLayoutCreatorProportional gridlayout = 
                        new GridLayoutCreatorProportional(7.0,
                                                          7.0,
                                                          0.0, 
                                                          0.0);  
        
        return gridlayout;
    }
    
    private static GridLayoutCreatorProportional createGridLayoutCreatorProptional(SchemeGroupConstants constants)
    {
        // The constants supply cell width, cell height, horizontal spacing and vertical spacing,
        // in that constructor order.
        return new GridLayoutCreatorProportional(constants.getTextAreaWidth(),
                                                 constants.getTextAreaHeight(),
                                                 constants.getHorizonalSpaceBetweenTextareas(), 
                                                 constants.getVerticalSpaceBetweenTextareas());
    }
}
