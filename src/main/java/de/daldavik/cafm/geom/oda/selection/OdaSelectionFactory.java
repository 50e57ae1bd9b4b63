/*
 * Draws a recolored second block reference over each selected or highlighted symbol and erases it
 * again. add takes one write lock and memory transaction for the whole batch; for each ODA symbol
 * it clones the symbol's block onto the given layer with the color and line weight, places a
 * reference to the clone exactly like the symbol's own reference in model space, and stores the
 * new handle on the symbol. remove finds the copies only through the handles add stored, clearing
 * them on the symbols before erasing the objects in one locked transaction.
 */
package de.daldavik.cafm.geom.oda.selection;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdCmColor;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;
import com.opendesign.td.Visibility;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;
import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdDbObjectEreaser;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.oda.core.db.constants.OdaLineWidth;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Draws selected and highlighted symbols a second time: a block reference placed like the
 * symbol's one, inserting a copy of its block whose entities lie on the selection or highlight
 * layer in the selection or highlight color.
 */
public class OdaSelectionFactory {

    /** Color of selected symbols. */
    public static final Color SELECTION_COLOR = Color.RED;

    /** Color of highlighted symbols. */
    public static final Color HIGHLIGHT_COLOR = Color.MAGENTA;

    /** Line width of the copies in pixels. */
    public static final int LINE_WIDTH = 3;

    /**
     * Draws copies of the symbols on the layer (the selection or the highlight layer).
     */
    public void add(OdDbDatabase odDbDatabase, OdaLayer odaLayer, Collection<SceneObject> sceneObjects) {
        // Any layer other than the selection layer gets the highlight color, so HighlightLayer
        // yields magenta.
        Color color = odaLayer == OdaLayer.SelectionLayer ? SELECTION_COLOR : HIGHLIGHT_COLOR;
        // Resources close in reverse order, so the transaction ends before the write lock is
        // released; all copies of the batch are made under this one lock.
        try (AutoCloseable lock = OdaLock.writeLock(odDbDatabase);
                OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            for (SceneObject sceneObject : sceneObjects) {
                // Scene objects that are not ODA symbols have no block reference to copy and are
                // skipped.
                if (sceneObject instanceof OdaSceneSymbol) {
                    setSelectionOrHighlightHandle((OdaSceneSymbol<?>) sceneObject, odaLayer, color, LINE_WIDTH);
                }
            }
        } catch (Exception ex) {
            // Failures are logged, not passed to the caller; copies made before the failure keep
            // their handles on their symbols.
            OdErrorLogger.logThrowable(ex);
        }
    }

    /**
     * Erases the copies of the symbols on the layer.
     */
    public void remove(OdDbDatabase odDbDatabase, OdaLayer odaLayer, Collection<SceneObject> sceneObjects) {
        // Handles are collected first so the lock is taken only when something is actually erased.
        List<OdDbHandle> odDbHandles = new ArrayList<>(sceneObjects.size());
        for (SceneObject sceneObject : sceneObjects) {
            if (sceneObject instanceof OdaSceneSymbol) {
                OdaSceneSymbol<?> odaSceneSymbol = (OdaSceneSymbol<?>) sceneObject;
                if (odaLayer == OdaLayer.SelectionLayer) {
                    odDbHandles.add(odaSceneSymbol.getSelectedOdDbHandle());
                    // The symbol forgets its copy even if the erase below fails.
                    odaSceneSymbol.setSelectionOdDbHandle(null);
                } else {
                    odDbHandles.add(odaSceneSymbol.getHighlightOdDbHandle());
                    odaSceneSymbol.setHighlightOdDbHandle(null);
                }
            }
        }
        // Symbols that had no copy give null handles; if only those remain, no lock is taken.
        odDbHandles.removeIf(Objects::isNull);
        if (!odDbHandles.isEmpty()) {
            try (AutoCloseable lock = OdaLock.writeLock(odDbDatabase);
                    OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                OdDbObjectEreaser.eraseOdDbHandlesWithOdGsModelNotification(odaMemoryTransaction, odDbDatabase, false,
                        odDbHandles);
            } catch (Exception ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
    }

    /**
     * Draws the copy of one symbol and keeps its handle in the symbol; a symbol without a block
     * reference gets none.
     */
    protected void setSelectionOrHighlightHandle(OdaSceneSymbol<?> odaSceneSymbol, OdaLayer odaLayer, Color color,
            int lineWidth) {
        // A symbol without a block reference gets no handle, so a later remove collects null for
        // it and skips it.
        OdDbBlockReference original = odaSceneSymbol.getOdDbBlockReference(OpenMode.kForRead).orElse(null);
        if (Objects.isNull(original)) {
            return;
        }
        // The copy goes into the database of the symbol's own reference.
        OdDbDatabase odDbDatabase = original.database();
        // The layer is named after the enum constant and created on first use.
        OdDbObjectId layerId = OdaLayerUtil.createLayerIdIfNeeded(odDbDatabase, odaLayer.name());
        OdDbBlockTableRecord block = OdDbBlockTableRecordUtil.getBlockTableRecord(original, OpenMode.kForRead);
        OdCmColor odCmColor = OdCmColorFactory.createOdCmColor(color);
        String name = OdDbBlockTableRecordUtil.createClonedBlockTableRecordName(block, layerId);
        // The pixel width (3 by default) is converted to an ODA line weight and given to the
        // clone's entities together with the color and the layer.
        OdDbBlockTableRecord copy = OdDbBlockTableRecordUtil.copyOdDbBlockTableRecord(block, name, layerId, odCmColor,
                OdaLineWidth.cnvToOdaLineWeight(lineWidth));
        OdDbBlockReference reference = OdDbBlockReferenceUtil.newOdDbBlockReference(copy);
        reference.setLayer(layerId);
        // Position, rotation and scale are taken from the original so the copy lies exactly over
        // the symbol.
        reference.setPosition(original.position());
        reference.setRotation(original.rotation());
        reference.setScaleFactors(original.scaleFactors());
        reference.setVisibility(Visibility.kVisible);
        OdDbBlockTableRecord modelSpace =
                OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(odDbDatabase, OpenMode.kForWrite);
        // The reference is appended to model space and then announced to the graphics model so the
        // view can draw it.
        modelSpace.appendOdDbEntity(reference);
        OdGsModelNotification.onAdded(odDbDatabase, reference, modelSpace);
        // The handle goes into the slot matching the layer; remove reads the same slot for the
        // same layer.
        if (odaLayer == OdaLayer.SelectionLayer) {
            odaSceneSymbol.setSelectionOdDbHandle(reference.getDbHandle());
        } else {
            odaSceneSymbol.setHighlightOdDbHandle(reference.getDbHandle());
        }
    }
}
