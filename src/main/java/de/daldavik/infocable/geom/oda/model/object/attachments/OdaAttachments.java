/*
 * Shows an Attachments model object as a block-reference symbol that follows a parent net object.
 * Construction registers the symbol with its parent. invalidate then moves the block reference to
 * the position that OdaAttachmentsHandleFactory derives from that parent, and it does this inside
 * an ODA memory transaction. Equality and hashing depend on the wrapped Attachments instance, so
 * two symbols for the same attachments compare as equal.
 */
package de.daldavik.infocable.geom.oda.model.object.attachments;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.primitive.AbstractOdaSymbol;
import de.daldavik.cafm.geom.scene.properties.SelectableStatus;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.geom.oda.model.factories.attachments.OdaAttachmentsHandleFactory;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject;
import de.daldavik.infocable.model.document.Attachments;
import de.daldavik.oda.core.db.util.OdaGeomUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

import javax.vecmath.Point3d;

public class OdaAttachments extends AbstractOdaSymbol<Attachments> implements Invalidatable{
    
    /**
     * Starts at DEFAULT and changes only through setSelectableStatus.
     */
    private SelectableStatus selectableStatus = SelectableStatus.DEFAULT;
    private final AbstractOdaNetObject<?> parentOdaNetObject;
    
    /**
     * The parent must be non-null, because the constructor calls addOdaAttachments on it. This
     * object is registered with its parent before the constructor returns.
     */
    public OdaAttachments(OdaSceneCategory odaSceneModelCategory, AbstractOdaNetObject<?> parentOdaNetObjectInstance, OdDbHandle blockReferenceHandle, Attachments attachments) {
        super(odaSceneModelCategory, blockReferenceHandle, attachments);
        this.parentOdaNetObject = parentOdaNetObjectInstance;
        parentOdaNetObject.addOdaAttachments(this);
    }

    @Override
    public void invalidate() {
        if(Objects.nonNull(parentOdaNetObject)){
            // Try-with-resources closes the memory transaction even when the write fails. Any
            // Throwable, errors included, is logged and not rethrown.
            try (final AutoCloseable autoCloseable = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
                // Opens the block reference for writing; when it cannot be obtained, nothing is
                // moved.
                final OdDbBlockReference odDbAttachBlockReference =  getOdDbBlockReference(OpenMode.kForWrite).orElse(null);
                if(Objects.nonNull(odDbAttachBlockReference)){
                    final Point3d position = OdaAttachmentsHandleFactory.getPosition(parentOdaNetObject);
                    final OdGePoint3d odGePoint3d = OdaGeomUtil.cnvToOdGePoint3d(position);
                    
                    // Writes only when the position actually changed, so invalidating again with
                    // an unmoved parent causes no modification.
                    if(odDbAttachBlockReference.position().isNotEqual(odGePoint3d)){
                        odDbAttachBlockReference.setPosition(odGePoint3d);
                        
                        // Hidden symbols skip onModified, but their new position is still stored.
                        if(isVisible()){
                            onModified();
                        }
                    }
                }
            }catch(Throwable throwable) {
                OdErrorLogger.logThrowable(throwable);
            }
        }
    }
    
    public AbstractOdaNetObject<?> getParentOdaNetObject() {
        return parentOdaNetObject;
    }
    
    @Override
    public String getName() {
        return getInstance().getName();
    }

    /**
     * Setting the status it already has does nothing.
     */
    public void setSelectableStatus(SelectableStatus newSelectableStatus) {
        if(selectableStatus != newSelectableStatus) {
            this.selectableStatus = newSelectableStatus;
        }
    }
    
    public SelectableStatus getSelectableStatus() {
        return selectableStatus;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Besides the superclass test, two symbols wrapping equal Attachments are equal; hashCode
        // hashes only that instance.
        return super.equals(obj)
                || (obj instanceof OdaAttachments
                && Objects.equals(getInstance(), ((OdaAttachments) obj).getInstance()));
    }

    @Override
    public int hashCode() {
        // Example: a null instance gives 79 * 7 + 0 = 553.
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(getInstance());
        return hash;
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName()
                + " [instance=" + Objects.toString(getInstance(), "null")
                + ", owner=" + Objects.toString(parentOdaNetObject, "null") + "]";
    }
}
