// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdRxClass;

import java.util.ArrayList;
import java.util.List;

/** A solid; the stand-in knows boxes (createBox) and moves them with a placement matrix. */
public class OdDb3dSolid extends OdDbEntity {

    private double[] size = new double[3];
    private OdGeMatrix3d placement = new OdGeMatrix3d();

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDb3dSolid.class);
    }

    public static OdDb3dSolid cast(Object object) {
        return object instanceof OdDb3dSolid ? (OdDb3dSolid) object : null;
    }

    public static OdDb3dSolid createObject() {
        return new OdDb3dSolid();
    }

    /** A box of the given size centred at the origin. */
    public void createBox(double xLength, double yLength, double zLength) {
        size = new double[] { xLength, yLength, zLength };
        placement = new OdGeMatrix3d();
    }

    @Override
    public void transformBy(OdGeMatrix3d matrix) {
        placement.preMultBy(matrix);
    }

    @Override
    List<OdGePoint3d> outline() {
        List<OdGePoint3d> corners = new ArrayList<>();
        for (int corner = 0; corner < 8; corner++) {
            corners.add(new OdGePoint3d(((corner & 1) == 0 ? -0.5 : 0.5) * size[0], ((corner & 2) == 0 ? -0.5 : 0.5) * size[1],
                    ((corner & 4) == 0 ? -0.5 : 0.5) * size[2]).transformBy(placement));
        }
        return corners;
    }

    @Override
    void copyFields() {
        super.copyFields();
        size = size.clone();
        placement = new OdGeMatrix3d(placement);
    }
}
