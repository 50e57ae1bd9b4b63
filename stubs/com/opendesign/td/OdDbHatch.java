// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdError;
import com.opendesign.core.OdGeDoubleArray;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint2d;
import com.opendesign.core.OdGePoint2dArray;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdRxClass;

import java.util.ArrayList;
import java.util.List;

/**
 * A filled area at an elevation. Loops are kept as outlines in the xy plane: a loop given by
 * boundary entities takes their outlines when it is appended.
 */
public class OdDbHatch extends OdDbEntity {

    /** Kind of a boundary loop (bit flags). */
    public enum HatchLoopType {
        kDefault(0), kExternal(1), kPolyline(2), kDerived(4), kTextbox(8), kOutermost(16);

        private final int value;

        HatchLoopType(int value) {
            this.value = value;
        }

        public int swigValue() {
            return value;
        }
    }

    /** Where the pattern comes from. */
    public enum HatchPatternType {
        kUserDefined, kPreDefined, kCustomDefined
    }

    /** Which islands are filled. */
    public enum HatchStyle {
        kNormal, kOuter, kIgnore
    }

    private List<double[]> loops = new ArrayList<>();
    private List<Integer> loopTypes = new ArrayList<>();
    private HatchPatternType patternType = HatchPatternType.kPreDefined;
    private String patternName = "SOLID";
    private HatchStyle hatchStyle = HatchStyle.kNormal;
    private double elevation;
    private boolean associative;

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbHatch.class);
    }

    public static OdDbHatch cast(Object object) {
        return object instanceof OdDbHatch ? (OdDbHatch) object : null;
    }

    public static OdDbHatch createObject() {
        return new OdDbHatch();
    }

    /** A loop made of the outlines of the boundary entities. */
    public void appendLoop(int loopType, OdDbObjectIdArray boundary) {
        // Boundary entities are flattened here into the xy points of their outlines, and no edge
        // geometry is stored, unlike the ODA kernel, whose hatch loops hold edges or polylines.
        List<Double> points = new ArrayList<>();
        for (OdDbObjectId id : boundary) {
            OdDbObject object = id.safeOpenObject();
            if (!(object instanceof OdDbEntity)) {
                throw new OdError("eWrongObjectType: boundary is no entity");
            }
            for (OdGePoint3d point : ((OdDbEntity) object).outline()) {
                points.add(point.getX());
                points.add(point.getY());
            }
        }
        addLoop(loopType, points);
    }

    /** A polyline loop; bulges (one per vertex, may be empty) make arc segments. */
    public void appendLoop(int loopType, OdGePoint2dArray vertices, OdGeDoubleArray bulges) {
        List<Double> points = new ArrayList<>();
        for (int i = 0; i < vertices.size(); i++) {
            OdGePoint2d a = vertices.get(i);
            double bulge = i < bulges.size() ? bulges.get(i) : 0.0;
            if (bulge == 0.0) {
                points.add(a.getX());
                points.add(a.getY());
            } else {
                OdGePoint2d b = vertices.get((i + 1) % vertices.size());
                // A bulged segment becomes the points of an arc outline in this stub, while the
                // ODA kernel keeps the vertex and its bulge in a polyline loop.
                for (OdGePoint3d point : OdDbArc.fromBulge(a.getX(), a.getY(), b.getX(), b.getY(), bulge, 0.0).outline()) {
                    points.add(point.getX());
                    points.add(point.getY());
                }
            }
        }
        addLoop(loopType, points);
    }

    public int numLoops() {
        return loops.size();
    }

    public int loopTypeAt(int index) {
        return loopTypes.get(index);
    }

    public void setPattern(HatchPatternType patternType, String patternName) {
        this.patternType = patternType;
        this.patternName = patternName;
    }

    public HatchPatternType patternType() {
        return patternType;
    }

    public String patternName() {
        return patternName;
    }

    public HatchStyle hatchStyle() {
        return hatchStyle;
    }

    public void setHatchStyle(HatchStyle hatchStyle) {
        this.hatchStyle = hatchStyle;
    }

    public double elevation() {
        return elevation;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    public boolean associative() {
        return associative;
    }

    public void setAssociative(boolean associative) {
        this.associative = associative;
    }

    @Override
    public void transformBy(OdGeMatrix3d matrix) {
        for (double[] loop : loops) {
            for (int i = 0; i + 1 < loop.length; i += 2) {
                OdGePoint3d point = new OdGePoint3d(loop[i], loop[i + 1], elevation).transformBy(matrix);
                loop[i] = point.getX();
                loop[i + 1] = point.getY();
            }
        }
        elevation = new OdGePoint3d(0.0, 0.0, elevation).transformBy(matrix).getZ();
    }

    @Override
    List<OdGePoint3d> outline() {
        List<OdGePoint3d> points = new ArrayList<>();
        for (double[] loop : loops) {
            for (int i = 0; i + 1 < loop.length; i += 2) {
                points.add(new OdGePoint3d(loop[i], loop[i + 1], elevation));
            }
        }
        return points;
    }

    @Override
    void copyFields() {
        super.copyFields();
        List<double[]> copy = new ArrayList<>();
        loops.forEach(loop -> copy.add(loop.clone()));
        loops = copy;
        loopTypes = new ArrayList<>(loopTypes);
    }

    private void addLoop(int loopType, List<Double> points) {
        double[] loop = new double[points.size()];
        for (int i = 0; i < loop.length; i++) {
            loop[i] = points.get(i);
        }
        loops.add(loop);
        loopTypes.add(loopType);
    }
}
