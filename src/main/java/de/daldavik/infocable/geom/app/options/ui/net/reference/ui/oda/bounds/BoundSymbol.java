package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.bounds;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDb3dSolid;
import com.opendesign.td.OdDbLinetypeTable;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;
import de.daldavik.oda.core.db.constants.OdaDefaultDashes;
import de.daldavik.oda.core.db.constants.OdaLineWidth;

import java.awt.Color;
import java.util.List;

import javax.vecmath.Point3d;

/**
 * Create a Symbol for a bound of a dxf file
 */
public class BoundSymbol {

    private OdDb3dSolid boxBounds;

    /**
     * Slightly increase the calculated bounds from the dxf file to include all edge cases
     */
    private final static double TOLERANCE = 1.05;

    /**
     * Constructor of the {@code BoundSymbol} class
     *
     * @param odDbLinetypeTable
     * @param minMaxPoints
     * @param center
     * @param referenceTranslation
     * @param scale
     */
    public BoundSymbol(OdDbLinetypeTable odDbLinetypeTable, List<OdGePoint3d> minMaxPoints, OdGePoint3d center, Point3d referenceTranslation, double scale) {
        // The symbol is built once here; later changes to the passed points or translation do not
        // affect it.
        createSymbol(odDbLinetypeTable, minMaxPoints, center, referenceTranslation, scale);
    }

    /**
     * Creates a Symbol which graphically shows the boundaries of a drawing
     *
     * @param odDbLinetypeTable
     * @param minMaxPoints
     * @param center
     * @param referenceTranslation
     * @param scale
     */
    private void createSymbol(OdDbLinetypeTable odDbLinetypeTable, List<OdGePoint3d> minMaxPoints, OdGePoint3d center, Point3d referenceTranslation, double scale) {
        OdDb3dSolid currentBoxBounds = OdDb3dSolid.createObject();
        OdGePoint3d p1 = minMaxPoints.get(0);
        OdGePoint3d p2 = minMaxPoints.get(1);

        // The box is centred on the midpoint of the drawing shifted by the reference origin, e.g.
        // center (10,20,0) with translation (100,0,0) becomes (110,20,0).
        center = new OdGePoint3d(center.getX() + referenceTranslation.getX(), center.getY() + referenceTranslation.getY(), center.getZ() + referenceTranslation.getZ());
        // The box edge lengths are the absolute per-axis differences, so the order of the two
        // points does not matter; a flat drawing gives a zero depth.
        currentBoxBounds.createBox(Math.abs(p1.getX() - p2.getX()), Math.abs(p1.getY() - p2.getY()), Math.abs(p1.getZ() - p2.getZ()));

        //set the default line weight and line type
        currentBoxBounds.setLineWeight(OdaLineWidth.JAVA_LINE_WIDTH_4.getOdaLineWidth());
        OdDbObjectId lineTypeOdDbObjectId = odDbLinetypeTable.getAt(OdaDefaultDashes.getLineStyleName(5L));
        currentBoxBounds.setLinetype(lineTypeOdDbObjectId);
        // Linetype scale applies to the dash pattern only, not to the box geometry.
        currentBoxBounds.setLinetypeScale(8);
        OdGeMatrix3d scaleMatrix = OdGeMatrix3d.scaling(scale);

        // transform the bounds based on the scale
        currentBoxBounds.transformBy(scaleMatrix);
        // The tolerance is applied after the scale, so a 100 wide box at scale 2 ends up 210 wide;
        // scaling is about the origin, which is why it happens before the translation.
        OdGeMatrix3d tolerance = OdGeMatrix3d.scaling(TOLERANCE);
        currentBoxBounds.transformBy(tolerance);

        // translate the bounds based on a referenceTranslation.
        OdGeMatrix3d translationMatrix = OdGeMatrix3d.translation(center.asVector());
        // Translation comes last, otherwise the scaling steps would also scale the offset and move
        // the box away from the drawing.
        currentBoxBounds.transformBy(translationMatrix);

        currentBoxBounds.setColor(OdCmColorFactory.createOdCmColor(Color.GRAY));
        boxBounds = currentBoxBounds;
    }

    /**
     *
     * @return return the bounds of the dxf file
     */
    public OdDb3dSolid getBoxBounds() {
        return boxBounds;
    }
}
