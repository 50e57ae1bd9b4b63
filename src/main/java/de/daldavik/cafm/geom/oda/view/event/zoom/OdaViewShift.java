package de.daldavik.cafm.geom.oda.view.event.zoom;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.core.OdGsView;

/**
 * Moves a view by a distance in world coordinates.
 */
public final class OdaViewShift {

    private OdaViewShift() {
    }

    /**
     * Moves camera and target of the view by (dx, dy) in the world.
     */
    public static void shift(OdGsView view, double dx, double dy) {
        // z stays 0, so the view moves only in the world's x-y plane.
        OdGeVector3d offset = new OdGeVector3d(dx, dy, 0.0);
        OdGePoint3d position = view.position().add(offset);
        OdGePoint3d target = view.target().add(offset);
        // Camera and target move alike, and the up vector and field size are kept, so direction
        // and scale stay unchanged.
        view.setView(position, target, view.upVector(), view.fieldWidth(), view.fieldHeight());
    }
}
