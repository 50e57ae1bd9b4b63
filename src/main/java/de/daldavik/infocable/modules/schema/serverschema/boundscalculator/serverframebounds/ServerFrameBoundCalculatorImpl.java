/*
 * Derives the server frame rectangle from the group's view size, checks a stored frame against the
 * maximum frame size, and gives that maximum as a rectangle. Every rectangle it returns is
 * anchored at the origin (0, 0), so only width and height vary. Frame size is always view size
 * plus the fixed differences from BoundsCalculatorUtil.
 */
package de.daldavik.infocable.modules.schema.serverschema.boundscalculator.serverframebounds;

import de.daldavik.infocable.modules.schema.j2d.ServerSchemeConstants;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponentsGroup;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsCalculatorUtil;

import java.awt.geom.Rectangle2D;

public class ServerFrameBoundCalculatorImpl 
         implements ServerFrameBoundsCalculator
{
    @Override
    public Rectangle2D.Double calculateBounds(ServerSchemeComponentsGroup serverSchemeComponentGroup)
    {
        // Frame height is view height plus the fixed gap; ViewBoundCalculatorImpl.calculateBounds
        // subtracts the same amount, so converting a view to a frame and back returns the original
        // size.
        double height = serverSchemeComponentGroup.getHeightOfView() +
                        BoundsCalculatorUtil.heightDifferenceServerFrameAndView();
        
        double width = serverSchemeComponentGroup.getWidthOfView() + 
                       BoundsCalculatorUtil.widthDifferenceServerFrameAndView();
        
        return new Rectangle2D.Double(getX(), getY(), width, height);
    }

    @Override
    public boolean sizeOfFrameIsValid(ServerSchemeComponentsGroup serverSchemeComponent)
    {
        // Reads the bounds already stored on the group, not freshly calculated ones; the cast
        // throws ClassCastException if a different Rectangle2D subtype was stored.
        Rectangle2D.Double boundsOfFrame = (Rectangle2D.Double)serverSchemeComponent.getBoundsOfServerFrame();
        
        // Only a strictly larger size fails, so a width exactly equal to the maximum still passes.
        if (boundsOfFrame.getWidth() > ServerSchemeConstants.MAX_WIDTH_OF_SERVERFRAME)
        {
            return false;
        }
        if (boundsOfFrame.getHeight() > ServerSchemeConstants.MAX_HEIGHT_OF_SERVERFRAME)
        {
            return false;
        }
        
        return true;
    }

    @Override
    public Rectangle2D.Double calculateMaxBounds()
    {
        return new Rectangle2D.Double(getX(),
                                      getY(), 
                                      ServerSchemeConstants.MAX_WIDTH_OF_SERVERFRAME, 
                                      ServerSchemeConstants.MAX_HEIGHT_OF_SERVERFRAME); 
    }
  
    private double getX()
    {
        return 0;
    }
   
    private double getY()
    {
        return 0;
    }   
}
