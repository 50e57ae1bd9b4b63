/*
 * Maps each unique component of a holder to a list of rectangles. calculateRectangles returns a
 * new empty list for every component, so the map has one key per unique component and every value
 * is empty.
 */
package de.daldavik.infocable.modules.patchassitent.overlayingrectangle;

import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponent;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponentHolder;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class TranparentRectangleCalculator {

    public HashMap<J2DPatchAssistentComponent, List<Rectangle2D.Double>> calculate (J2DPatchAssistentComponentHolder components) {
        HashMap<J2DPatchAssistentComponent, List<Rectangle2D.Double>> rectanglesForComponents = new HashMap<>();
        // Components come from getJ2dPatchAssistentComponentsUnique; under HashMap rules a key
        // equal to an earlier one would replace its entry.
        for (J2DPatchAssistentComponent component : components.getJ2dPatchAssistentComponentsUnique()) {
            List<Rectangle2D.Double> rectangles = calculateRectangles(component);
            rectanglesForComponents.put(component, rectangles);
        }
        return rectanglesForComponents;
    }

    private List<Rectangle2D.Double> calculateRectangles(J2DPatchAssistentComponent j2dcomponent) {
        List<Rectangle2D.Double> rectangles = new LinkedList<>();
        new Rectangle2D.Double(0, 0 , 10000,10000);
        return rectangles;
    }

}
