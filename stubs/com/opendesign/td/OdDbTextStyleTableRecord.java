// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxClass;

/** A text style: font file or Windows font, fixed height (0 = free) and width factor. */
public class OdDbTextStyleTableRecord extends OdDbSymbolTableRecord {

    private String fileName = "txt";
    private String typeface = "";
    private boolean bold;
    private boolean italic;
    private int charset;
    private int pitchAndFamily;
    private boolean shapeFile;
    private double textSize;
    private double xScale = 1.0;

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbTextStyleTableRecord.class);
    }

    public static OdDbTextStyleTableRecord cast(Object object) {
        return object instanceof OdDbTextStyleTableRecord ? (OdDbTextStyleTableRecord) object : null;
    }

    public static OdDbTextStyleTableRecord createObject() {
        return new OdDbTextStyleTableRecord();
    }

    public void setFont(String typeface, boolean bold, boolean italic, int charset, int pitchAndFamily) {
        this.typeface = typeface == null ? "" : typeface;
        this.bold = bold;
        this.italic = italic;
        this.charset = charset;
        this.pitchAndFamily = pitchAndFamily;
    }

    /** Writes the Windows font settings into index 0 of each array. */
    public void font(String[] typeface, boolean[] bold, boolean[] italic, int[] charset, int[] pitchAndFamily) {
        typeface[0] = this.typeface;
        bold[0] = this.bold;
        italic[0] = this.italic;
        charset[0] = this.charset;
        pitchAndFamily[0] = this.pitchAndFamily;
    }

    public String fileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName == null ? "" : fileName;
    }

    public boolean isShapeFile() {
        return shapeFile;
    }

    public void setIsShapeFile(boolean shapeFile) {
        this.shapeFile = shapeFile;
    }

    public double textSize() {
        return textSize;
    }

    public void setTextSize(double textSize) {
        this.textSize = textSize;
    }

    public double xScale() {
        return xScale;
    }

    public void setXScale(double xScale) {
        this.xScale = xScale;
    }

    String typeface() {
        return typeface;
    }

    boolean bold() {
        return bold;
    }

    boolean italic() {
        return italic;
    }

    int charset() {
        return charset;
    }

    int pitchAndFamily() {
        return pitchAndFamily;
    }
}
