package de.daldavik.infocable.modules.schema.serverschema.splittingposition;

import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Computes the points where a component's bound is split into the areas for its ports.
 */
public interface AreaPartitionPointCalculator<E extends J2DServerPortNode> {
    
    /**
     * Uses the component's port counts to decide how the bound is divided.
     */
    AreaPartitionPoints calculatePoints(ServerSchemeComponent serverSchemeComponent, Rectangle2D bound);
    
    /** ------------------------------------------------------------------------
     * Calculates the upper partition point
     * -------------------------------------------------------------------------
     * @param bound     Area to partition.
     * @return          The middle point of the bound area where the left upper
     *                  area and left lower area will be separated.
     */
    Point2D calculateUpperPoint(Rectangle2D bound);
    /** ------------------------------------------------------------------------
     * Calculates the lower partition point
     * -------------------------------------------------------------------------
     * @param bound     Area to partition.
     * @param upper     The upper partition point.
     * @return          The Point where the left lower and right lower (from 
     *                  left to right) area will be separated
     */
    Point2D calculateLowerPoint(Rectangle2D bound, Point2D upper);
    
}
