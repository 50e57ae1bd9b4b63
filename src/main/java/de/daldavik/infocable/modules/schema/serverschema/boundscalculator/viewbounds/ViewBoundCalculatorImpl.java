/*
 * Computes the rectangle of the view inside a server frame, either from the component's own scheme
 * size or from given frame bounds. Both paths place the view at x 0 and y equal to the frame
 * header height, so it sits directly below the frame header. Only the size calculation differs
 * between the two.
 */
package de.daldavik.infocable.modules.schema.serverschema.boundscalculator.viewbounds;

import de.daldavik.infocable.geom.j2d.view.schema.HeaderFooterConstants;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponentsGroup;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsCalculatorUtil;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsForServerScheme;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

public class ViewBoundCalculatorImpl 
       implements ViewBoundsCalculator
{
    @Override
    public Rectangle2D.Double calculateBound(ServerSchemeComponentsGroup serverSchemeComponent)
    {
        // The view size is the component size plus a fixed 80.0 and twice the frame side margin in
        // width, plus the view header and footer heights in height; see sizeOfView.
        Dimension dimensionOfView = sizeOfView(serverSchemeComponent.getBoundsForServerScheme());
        
        double XCoordinateOfViewLocation = calculateXCoordinateOfViewLocation();
        
        double YCoordinateOfViewLocation = calculateYCoordinateOfViewLocation();
        
        return new Rectangle2D.Double(XCoordinateOfViewLocation,
                                      YCoordinateOfViewLocation,
                                      dimensionOfView.getWidth(),
                                      dimensionOfView.getHeight());
    }

    @Override
    public Rectangle2D.Double calculateBounds(Rectangle2D.Double boundOfFrame)
    {
        double XCoordinateOfViewLocation = calculateXCoordinateOfViewLocation();
        
        double YCoordinateOfViewLocation = calculateYCoordinateOfViewLocation();
        
        // Reverses ServerFrameBoundCalculatorImpl.calculateBounds: subtracting the same fixed
        // differences turns a frame of width W into a view of width W minus the width difference.
        double width = boundOfFrame.getWidth() - BoundsCalculatorUtil.widthDifferenceServerFrameAndView();
        
        double height = boundOfFrame.getHeight() - BoundsCalculatorUtil.heightDifferenceServerFrameAndView();
        
        return new Rectangle2D.Double(XCoordinateOfViewLocation,
                                      YCoordinateOfViewLocation,
                                      width,
                                      height);
    }
    
    private double calculateXCoordinateOfViewLocation()
    {
        return 0.0;
    }
    
    private double calculateYCoordinateOfViewLocation()
    {
        // The view starts below the frame header, so its top edge equals the header height of the
        // frame.
        return HeaderFooterConstants.getHeaderHeightOfFrame();
    }
    
    /**
     * Each sum is cast to int, which drops any fraction: a component width of 120.7 gives (int)
     * 200.7 = 200, and twice the side margin is added after that. The height is truncated once,
     * after its three terms are summed.
     */
    private Dimension sizeOfView(BoundsForServerScheme boundsForServerScheme)
    {
        int widthOfView = (int) (boundsForServerScheme.getWidthOfComponent() + 80.0);

        int heightOfView = (int) (boundsForServerScheme.getHeightOfComponent() + 
                                  HeaderFooterConstants.getFooterHeightOfView() + 
                                  HeaderFooterConstants.getHeaderHeightOfView());

        widthOfView += (2 * HeaderFooterConstants.getSideMarginOfFrame());

        return new Dimension(widthOfView, heightOfView);
    }
    
    /**
     * Applies the same arithmetic as the overload above, but to a given rectangle's width and
     * height instead of the component's scheme size.
     */
    private Dimension sizeOfView(Rectangle2D.Double boundOfFrame)
    {
        int widthOfView = (int) (boundOfFrame.getWidth() + 80.0);

        int heightOfView = (int) (boundOfFrame.getHeight() + 
                                  HeaderFooterConstants.getFooterHeightOfView() + 
                                  HeaderFooterConstants.getHeaderHeightOfView());

        widthOfView += (2 * HeaderFooterConstants.getSideMarginOfFrame());

        return new Dimension(widthOfView, heightOfView);
    }
}
