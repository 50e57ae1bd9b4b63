/*
 * Derives rectangles around a holder's port nodes from their coordinate extent. Both public
 * methods measure the span between the smallest and largest x and y of the nodes and pad it around
 * the origin: 40 units per side for the outer bound, a quarter of that for the port area itself.
 */
package de.daldavik.infocable.modules.schema.serverschema.boundscalculator.portareabounds;

import de.daldavik.infocable.modules.schema.PortNodeHolder;
import de.daldavik.infocable.modules.schema.serverschema.J2DServerPortNodeUtil;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.DoubleDimension;

import java.awt.geom.Rectangle2D;

/**
 * implementation of the port area bounds calculator of array of server port nodes 
 */
public class PortAreaBoundsCalculatorImpl implements PortAreaBoundsCalculator {

    @Override
    public Rectangle2D.Double calculateBoundsAroundPortArea(PortNodeHolder serverSchemeComponent) {
        DoubleDimension dimensionOfPortArea = calculateDimensionOfPortArea(serverSchemeComponent);
        // Example: nodes spanning 100 by 60 give (-40, -40, 180, 140).
        double space = 40.0;
        return new Rectangle2D.Double(-space, -space,
               dimensionOfPortArea.getWidth()+2*space,
               dimensionOfPortArea.getHeight()+2*space);
    }

    @Override
    public Rectangle2D.Double calculateBoundsOfPortArea(PortNodeHolder serverSchemeComponent){
        DoubleDimension dimension = calculateDimensionOfPortArea(serverSchemeComponent);
        // Padding is 10 per side here, so the same nodes give (-10, -10, 120, 80), which lies
        // inside the outer bound.
        double space = 40.0;
        return new Rectangle2D.Double(-0.25*space,-0.25*space,
                dimension.getWidth()+0.5*space,
                dimension.getHeight()+0.5*space);
    }

    /**
     * Only the span is kept and the nodes' position is dropped, so both rectangles are anchored at
     * the origin whatever minX and minY are.
     */
    private DoubleDimension calculateDimensionOfPortArea(PortNodeHolder serverSchemeComponent) {
        //get the min and max of x and y coordinates so we get the top left and 
        // bottom right corners
        double minX = J2DServerPortNodeUtil.calculateMinX(serverSchemeComponent.getPortNodes());
        double maxX = J2DServerPortNodeUtil.calculateMaxX(serverSchemeComponent.getPortNodes());
        double minY = J2DServerPortNodeUtil.calculateMinY(serverSchemeComponent.getPortNodes());
        double maxY = J2DServerPortNodeUtil.calculateMaxY(serverSchemeComponent.getPortNodes());
        //now calculate dimension
        return new DoubleDimension(maxX-minX, maxY-minY);
    }

}
