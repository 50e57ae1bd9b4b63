// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.core.OdRxClass;

import java.util.List;

/** A multi-line text with inline format codes (\P new paragraph, \L underline on ...). */
public class OdDbMText extends OdDbEntity {

    /** Line spacing relative to the text height, for the extents. */
    private static final double LINE_SPACING = 1.667;

    private OdGePoint3d location = new OdGePoint3d();
    private String contents = "";
    private double textHeight = 1.0;
    private double width;
    private double rotation;
    private OdDbTextStyleTableRecord textStyle;
    private TextHorzMode horizontalMode = TextHorzMode.kTextLeft;
    private TextVertMode verticalMode = TextVertMode.kTextTop;

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbMText.class);
    }

    public static OdDbMText cast(Object object) {
        return object instanceof OdDbMText ? (OdDbMText) object : null;
    }

    public static OdDbMText createObject() {
        return new OdDbMText();
    }

    public static String underlineOn() {
        return "\\L";
    }

    public static String underlineOff() {
        return "\\l";
    }

    public String contents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents == null ? "" : contents;
    }

    /** The contents without format codes; paragraphs become line breaks. */
    public String text() {
        return contents.replace("\\P", "\n").replaceAll("\\\\[LlOoKk]", "").replaceAll("\\\\[A-Za-z][^;\\\\]*;", "")
                .replace("{", "").replace("}", "");
    }

    public OdGePoint3d location() {
        return new OdGePoint3d(location);
    }

    public void setLocation(OdGePoint3d location) {
        this.location = new OdGePoint3d(location);
    }

    public double textHeight() {
        return textHeight;
    }

    public void setTextHeight(double textHeight) {
        this.textHeight = textHeight;
    }

    /** The wrapping width; 0 means no wrapping. */
    public double width() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double rotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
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
        location.transformBy(matrix);
        rotation = Math.atan2(direction.getY(), direction.getX());
        textHeight *= up.length();
        width *= direction.length();
    }

    /**
     * The extents here come from a box estimated by character count, a fixed character width and a
     * fixed line spacing, with no font metrics, unlike the ODA kernel, which measures the text
     * with the font of its style.
     */
    @Override
    List<OdGePoint3d> outline() {
        String[] lines = text().split("\n", -1);
        int longest = 0;
        for (String line : lines) {
            longest = Math.max(longest, line.length());
        }
        double boxWidth = width > 0.0 ? width : longest * textHeight * OdDbText.CHARACTER_WIDTH;
        double boxHeight = textHeight + (lines.length - 1) * textHeight * LINE_SPACING;
        double dx = horizontalMode == TextHorzMode.kTextCenter || horizontalMode == TextHorzMode.kTextMid ? -boxWidth / 2.0
                : horizontalMode == TextHorzMode.kTextRight ? -boxWidth : 0.0;
        double dy = verticalMode == TextVertMode.kTextTop ? -boxHeight
                : verticalMode == TextVertMode.kTextVertMid ? -boxHeight / 2.0 : 0.0;
        return OdDbText.box(location, rotation, dx, dy, boxWidth, boxHeight);
    }

    @Override
    void copyFields() {
        super.copyFields();
        location = new OdGePoint3d(location);
    }

    @Override
    void remap(OdDbCloner cloner) {
        super.remap(cloner);
        textStyle = cloner.map(textStyle);
    }
}
