package de.daldavik.cafm.geom.oda.view.ucs;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdCmColor;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;
import com.opendesign.td.Visibility;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdGsModelNotification;

import java.awt.Color;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * The symbol of the coordinate system at the origin of a view: a block with an x axis (red) and a
 * y axis (green) of one meter, inserted in the model space.
 */
public final class OdaUCSSymbol {

    /** Name of the block of the symbol. */
    public static final String UCS_BLOCK_NAME = "ODA_UCS_SYMBOL";

    private OdaUCSSymbol() {
    }

    /**
     * Inserts the symbol into the model space if it is not there.
     */
    public static void add(OdDbDatabase odDbDatabase) {
        // Only a reference that is not erased counts. After remove, add inserts a new reference
        // rather than reviving the erased one.
        if (Objects.nonNull(findReference(odDbDatabase, false))) {
            return;
        }
        // An existing block is reused as it is. The two axes are only added to a block created
        // here.
        OdDbBlockTableRecord block =
                OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(odDbDatabase, UCS_BLOCK_NAME, OpenMode.kForWrite);
        if (Objects.isNull(block)) {
            block = OdDbBlockTableRecordUtil.createOdDbBlockTableRecord(odDbDatabase, UCS_BLOCK_NAME);
            // Each axis runs from the origin to length 1 along its own axis.
            block.appendOdDbEntity(axis(odDbDatabase, new OdGePoint3d(1.0, 0.0, 0.0), Color.RED));
            block.appendOdDbEntity(axis(odDbDatabase, new OdGePoint3d(0.0, 1.0, 0.0), Color.GREEN));
        }
        // The reference is inserted at the world origin.
        OdDbBlockReferenceUtil.addOdDbBlockReference(odDbDatabase, block, new Point3d());
    }

    private static OdDbLine axis(OdDbDatabase odDbDatabase, OdGePoint3d end, Color color) {
        OdDbLine line = OdDbLine.createObject();
        // Database defaults come first, so the color set below overrides the default color.
        line.setDatabaseDefaults(odDbDatabase);
        line.setStartPoint(new OdGePoint3d());
        line.setEndPoint(end);
        OdCmColor odCmColor = OdCmColorFactory.createOdCmColor(color);
        line.setColor(odCmColor);
        return line;
    }

    /**
     * @param erased whether an erased reference is looked for
     * @return the reference of the symbol in the model space, {@code null} if there is none
     */
    private static OdDbBlockReference findReference(OdDbDatabase odDbDatabase, boolean erased) {
        OdDbBlockTableRecord modelSpace =
                OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(odDbDatabase, OpenMode.kForRead);
        OdDbObjectIterator iterator = modelSpace.newIterator();
        // The second argument skips erased entities only while a live reference is searched. A
        // search for an erased reference walks over both kinds.
        for (iterator.start(true, !erased); !iterator.done(); iterator.step(true, !erased)) {
            // Opened for write so callers can change visibility or erase. Erased entities are
            // opened only when an erased reference is searched.
            OdDbBlockReference reference = OdDbBlockReference.cast(iterator.entity(OpenMode.kForWrite, erased));
            // isErased must match, because an erased search also meets live references.
            if (Objects.nonNull(reference) && reference.isErased() == erased && isUcsReference(reference)) {
                return reference;
            }
        }
        return null;
    }

    private static boolean isUcsReference(OdDbBlockReference reference) {
        // The block id is checked before the block is opened. References are matched by block name
        // only.
        return reference.blockTableRecord().isValid()
                && UCS_BLOCK_NAME.equals(OdDbBlockTableRecordUtil.getBlockTableRecord(reference, OpenMode.kForRead).getName());
    }

    /**
     * @return true if the drawing shows the symbol
     */
    public static boolean isVisible(OdDbDatabase odDbDatabase) {
        OdDbBlockReference reference = findReference(odDbDatabase, false);
        return Objects.nonNull(reference) && reference.visibility() == Visibility.kVisible;
    }

    public static void setVisible(OdDbDatabase odDbDatabase, boolean visible) {
        OdDbBlockReference reference = findReference(odDbDatabase, false);
        if (Objects.nonNull(reference)) {
            reference.setVisibility(visible ? Visibility.kVisible : Visibility.kInvisible);
            // The change is reported after it is made, so notified views get the new visibility.
            OdGsModelNotification.onModified(reference);
        }
    }

    /**
     * Erases the symbol from the drawing, e.g. before it is written to a file.
     */
    public static void remove(OdDbDatabase odDbDatabase) {
        OdDbBlockReference reference = findReference(odDbDatabase, false);
        if (Objects.nonNull(reference)) {
            // Erases without deleting. revertRemove finds the reference again through its erased
            // flag.
            reference.erase(true);
            OdGsModelNotification.onErased(reference,
                    OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(odDbDatabase, OpenMode.kForRead));
        }
    }

    /**
     * Brings back the symbol erased by {@link #remove(OdDbDatabase)}.
     */
    public static void revertRemove(OdDbDatabase odDbDatabase) {
        // Does nothing when no erased reference exists.
        OdDbBlockReference reference = findReference(odDbDatabase, true);
        if (Objects.nonNull(reference)) {
            reference.erase(false);
            OdGsModelNotification.onAdded(odDbDatabase, reference,
                    OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(odDbDatabase, OpenMode.kForRead));
        }
    }
}
