// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.core.OdRxClass;

import java.util.ArrayList;
import java.util.List;

/** A single-line text: position, height, rotation, width factor and style. */
public class OdDbText extends OdDbEntity {

    /** Width of a character relative to the text height, for the extents. */
    static final double CHARACTER_WIDTH = 0.6;

    private OdGePoint3d position = new OdGePoint3d();
    private String textString = "";
    private double height = 1.0;
    private double rotation;
    private double widthFactor = 1.0;
    private OdDbTextStyleTableRecord textStyle;
    private TextHorzMode horizontalMode = TextHorzMode.kTextLeft;
    private TextVertMode verticalMode = TextVertMode.kTextBase;

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbText.class);
    }

    public static OdDbText cast(Object object) {
        return object instanceof OdDbText ? (OdDbText) object : null;
    }

    public static OdDbText createObject() {
        return new OdDbText();
    }

    public String textString() {
        return textString;
    }

    public void setTextString(String textString) {
        this.textString = textString == null ? "" : textString;
    }

    public OdGePoint3d position() {
        return new OdGePoint3d(position);
    }

    public void setPosition(OdGePoint3d position) {
        this.position = new OdGePoint3d(position);
    }

    public double height() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double rotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public double widthFactor() {
        return widthFactor;
    }

    public void setWidthFactor(double widthFactor) {
        this.widthFactor = widthFactor;
    }

    public OdDbObjectId textStyle() {
        return new OdDbObjectId(textStyle);
    }

    public void setTextStyle(OdDbObjectId textStyleId) {
        OdDbObject object = textStyleId.safeOpenObject();
        textStyle = object instanceof OdDbTextStyleTableRecord ? (OdDbTextStyleTableRecord) object : textStyle;
    }

    public TextHorzMode horizontalMode() {
        return horizontalMode;
    }

    public void setHorizontalMode(TextHorzMode horizontalMode) {
        this.horizontalMode = horizontalMode;
    }

    public TextVertMode verticalMode() {
        return verticalMode;
    }

    public void setVerticalMode(TextVertMode verticalMode) {
        this.verticalMode = verticalMode;
    }

    @Override
    public void transformBy(OdGeMatrix3d matrix) {
        OdGeVector3d direction = new OdGeVector3d(Math.cos(rotation), Math.sin(rotation), 0.0).transformBy(matrix);
        OdGeVector3d up = new OdGeVector3d(-Math.sin(rotation), Math.cos(rotation), 0.0).transformBy(matrix);
        position.transformBy(matrix);
        rotation = Math.atan2(direction.getY(), direction.getX());
        height *= up.length();
        widthFactor *= up.length() > 0.0 ? direction.length() / up.length() : 1.0;
    }

    @Override
    List<OdGePoint3d> outline() {
        // Width is estimated at 0.6 of the height per character, e.g. 5 characters at height 2
        // give 6; ODA measures the font's glyphs.
        double width = textString.length() * height * CHARACTER_WIDTH * widthFactor;
        double dx = horizontalMode == TextHorzMode.kTextCenter || horizontalMode == TextHorzMode.kTextMid ? -width / 2.0
                : horizontalMode == TextHorzMode.kTextRight ? -width : 0.0;
        double dy = verticalMode == TextVertMode.kTextTop ? -height : verticalMode == TextVertMode.kTextVertMid ? -height / 2.0 : 0.0;
        return box(position, rotation, dx, dy, width, height);
    }

    @Override
    void copyFields() {
        super.copyFields();
        position = new OdGePoint3d(position);
    }

    @Override
    void remap(OdDbCloner cloner) {
        super.remap(cloner);
        textStyle = cloner.map(textStyle);
    }

    /** The corners of a rectangle at (dx, dy) with the size, turned by rotation about the origin point. */
    static List<OdGePoint3d> box(OdGePoint3d origin, double rotation, double dx, double dy, double width, double height) {
        List<OdGePoint3d> corners = new ArrayList<>();
        double cos = Math.cos(rotation);
        double sin = Math.sin(rotation);
        for (double[] corner : new double[][] { { dx, dy }, { dx + width, dy }, { dx + width, dy + height }, { dx, dy + height } }) {
            corners.add(new OdGePoint3d(origin.getX() + corner[0] * cos - corner[1] * sin,
                    origin.getY() + corner[0] * sin + corner[1] * cos, origin.getZ()));
        }
        return corners;
    }
}
