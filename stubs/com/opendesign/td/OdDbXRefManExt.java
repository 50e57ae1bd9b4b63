// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

/** External reference management. */
public final class OdDbXRefManExt {

    private OdDbXRefManExt() {
    }

    /** Adds a block that refers to the drawing at the path; it stays unresolved (without entities). */
    public static OdDbBlockTableRecord addNewXRefDefBlock(OdDbDatabase db, String pathName, String blockName, boolean overlaid) {
        // overlaid is ignored, unlike ODA's overlay flag.
        OdDbBlockTableRecord block = new OdDbBlockTableRecord();
        block.setName(blockName);
        block.setPathName(pathName);
        db.blockTable().add(block);
        return block;
    }
}
