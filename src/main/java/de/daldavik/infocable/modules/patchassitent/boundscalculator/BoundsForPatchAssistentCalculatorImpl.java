/*
 * Builds a BoundsForPatchAssistent for a patch assistant component. The view always gets a fixed
 * 980 by 700 rectangle at the origin, and the port area takes the 2D bounds of the component's J2D
 * instance. The stored PortAreaBoundsCalculatorImpl is not read by calculateBounds.
 */
package de.daldavik.infocable.modules.patchassitent.boundscalculator;

import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponent;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.portareabounds.PortAreaBoundsCalculatorImpl;

import java.awt.geom.Rectangle2D;

public class BoundsForPatchAssistentCalculatorImpl {

    private PortAreaBoundsCalculatorImpl portAreaBoundsCalculatorImpl;

    /**
     * Setzt die Größe der View und die Größe der Port-Area.
     *
     * @param patchAssistentGroup
     * @return
     */
    public BoundsForPatchAssistent calculateBounds(J2DPatchAssistentComponent patchAssistentGroup) {
        BoundsForPatchAssistent boundsForPatchAssistent = new BoundsForPatchAssistent();

        /**
         * Size der View als feste Zahlen
         */
        Rectangle2D.Double boundsOfView = new Rectangle2D.Double(0, 0, 980, 700);

        boundsForPatchAssistent.setBoundsOfView(boundsOfView);

        // The cast needs getBounds2D(false) to return a Rectangle2D.Double at runtime; any other
        // Rectangle2D subtype throws ClassCastException. The rectangle is stored as returned,
        // without a copy.
        Rectangle2D.Double boundsOfPortArea = (Rectangle2D.Double) patchAssistentGroup.getJ2dinstance().getBounds2D(false);

        boundsForPatchAssistent.setBoundsOfPortArea(boundsOfPortArea);

        return boundsForPatchAssistent;
    }

    public void setPortAreaBoundsCalculatorImpl(PortAreaBoundsCalculatorImpl portAreaBoundsCalculatorImpl) {
        this.portAreaBoundsCalculatorImpl = portAreaBoundsCalculatorImpl;
    }


}
