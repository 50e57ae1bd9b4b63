package de.daldavik.infocable.modules.schema.serverschema.boundscalculator.componentbounds;

import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponentsGroup;

import java.awt.geom.Rectangle2D;

public interface ComponentBoundsCalculator {

    /**
     * calculates bound for each component
     * @param serverSchemeComponent the component for which the bound should be calculated
     * @return the calculated bound
     */
    Rectangle2D.Double calculateBound(ServerSchemeComponentsGroup serverSchemeComponent);

    /**
     * Fits component bounds into the given view area; implementations may rely on state left by an
     * earlier calculateBound call.
     */
    Rectangle2D.Double calculateBounds(Rectangle2D.Double boundOfView);
    
}
