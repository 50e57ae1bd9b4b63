// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdError;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdRxClass;

import java.util.ArrayList;
import java.util.List;

/** A 3D face with four corners (the last two equal for a triangle). */
public class OdDbFace extends OdDbEntity {

    private OdGePoint3d[] corners = { new OdGePoint3d(), new OdGePoint3d(), new OdGePoint3d(), new OdGePoint3d() };

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbFace.class);
    }

    public static OdDbFace cast(Object object) {
        return object instanceof OdDbFace ? (OdDbFace) object : null;
    }

    public static OdDbFace createObject() {
        return new OdDbFace();
    }

    public void getVertexAt(int index, OdGePoint3d point) {
        OdGePoint3d corner = corner(index);
        point.set(corner.getX(), corner.getY(), corner.getZ());
    }

    public void setVertexAt(int index, OdGePoint3d point) {
        corner(index);
        corners[index] = new OdGePoint3d(point);
    }

    @Override
    public void transformBy(OdGeMatrix3d matrix) {
        for (OdGePoint3d corner : corners) {
            corner.transformBy(matrix);
        }
    }

    @Override
    List<OdGePoint3d> outline() {
        List<OdGePoint3d> points = new ArrayList<>();
        for (OdGePoint3d corner : corners) {
            points.add(new OdGePoint3d(corner));
        }
        return points;
    }

    @Override
    void copyFields() {
        super.copyFields();
        corners = outline().toArray(new OdGePoint3d[0]);
    }

    private OdGePoint3d corner(int index) {
        if (index < 0 || index > 3) {
            throw new OdError("eInvalidIndex: " + index);
        }
        return corners[index];
    }
}
