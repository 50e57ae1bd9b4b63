package de.daldavik.infocable.modules.schema.serverschema.boundscalculator.portareabounds;

import de.daldavik.infocable.modules.schema.PortNodeHolder;

import java.awt.geom.Rectangle2D;

/**
 * interface for calculating bounds for port area of particular server scheme component
 */
public interface PortAreaBoundsCalculator {
    
    /**
     * calculates bound of ports of sthe given server scheme component around ports.
     *
     * @param serverSchemeComponent the bounds wihich round ports
     *
     * the port area should be at first round, just in the middle, surrounded by port area bound
     * then locator drwings are places arround port area bound
     *
     */

    Rectangle2D.Double  calculateBoundsAroundPortArea(PortNodeHolder serverSchemeComponent);

    /**
     * this calculates just bounds for port area
     * @param serverSchemeComponent
     * @return rectangle for port area
     */

    Rectangle2D.Double  calculateBoundsOfPortArea(PortNodeHolder serverSchemeComponent);
}
