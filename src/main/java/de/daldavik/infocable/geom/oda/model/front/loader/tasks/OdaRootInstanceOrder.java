/*
 * Places a front symbol directly right of another. order reads the left symbol's extents and moves
 * the right symbol to a point just beyond the left one's maximum X.
 */
package de.daldavik.infocable.geom.oda.model.front.loader.tasks;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint3d;

import de.daldavik.infocable.geom.oda.model.object.instance.OdaFrontInstance;

public interface OdaRootInstanceOrder {

    default void order(final OdaFrontInstance odaInstanceLeft,
                       final OdaFrontInstance odaInstanceRight)
            throws Exception {
        OdGeExtents3d odGeExtents3d = odaInstanceLeft.getGeomExtents();
        odaInstanceRight.moveTo(getRightPosition(odGeExtents3d));
    }

    /**
     * Keeps a gap of 0.01 and resets Y and Z to 0; for example, a max X of 2.5 gives (2.51, 0, 0).
     */
    default OdGePoint3d getRightPosition(OdGeExtents3d odGeExtents3d) {
        return new OdGePoint3d(odGeExtents3d.maxPoint().getX() + 0.01,
                0.0,
                0.0);
    }

}
