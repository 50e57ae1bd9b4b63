// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxClass;

import java.util.Arrays;

/** A linetype: description and dash pattern (positive dash, negative gap, 0 dot). */
public class OdDbLinetypeTableRecord extends OdDbSymbolTableRecord {

    private String comments = "";
    private double[] dashes = new double[0];
    private double patternLength;

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbLinetypeTableRecord.class);
    }

    public static OdDbLinetypeTableRecord cast(Object object) {
        return object instanceof OdDbLinetypeTableRecord ? (OdDbLinetypeTableRecord) object : null;
    }

    public static OdDbLinetypeTableRecord createObject() {
        return new OdDbLinetypeTableRecord();
    }

    public String comments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments == null ? "" : comments;
    }

    public int numDashes() {
        return dashes.length;
    }

    public void setNumDashes(int count) {
        dashes = Arrays.copyOf(dashes, count);
    }

    public double dashLengthAt(int index) {
        return dashes[index];
    }

    public void setDashLengthAt(int index, double length) {
        dashes[index] = length;
    }

    public double patternLength() {
        return patternLength;
    }

    public void setPatternLength(double patternLength) {
        this.patternLength = patternLength;
    }

    @Override
    boolean canBeErased() {
        return !getName().equalsIgnoreCase("ByLayer") && !getName().equalsIgnoreCase("ByBlock")
                && !getName().equalsIgnoreCase("Continuous");
    }

    @Override
    void copyFields() {
        dashes = dashes.clone();
    }
}
