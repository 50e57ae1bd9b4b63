/*
 * Front-view scene symbol for a port instance that keeps its block reference, position, text
 * symbols and attachments in step with the model. invalidate first rebuilds the block when the
 * occupancy object has changed, then moves the symbol to the mounting point, then invalidates
 * texts and attachments. Each real change calls onModified, which invalidates the registered
 * children, such as connection lines attached to the port. Rebuilding erases the old block
 * reference under a write lock, creates a new one through the port factory and re-registers the
 * new handle in the scene category.
 */
package de.daldavik.infocable.geom.oda.model.object.port;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.properties.Pickable;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.geom.oda.model.factories.front.port.OdaPortInstanceFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.attachments.OdaAttachments;
import de.daldavik.infocable.geom.oda.model.object.core.front.AbstractOdaFrontViewSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.front.OdaFrontSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbolParent;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.db.util.OdaConverter;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

public class OdaPortInstance extends AbstractOdaFrontViewSymbol<PortInstance> implements OdaTextSymbolParent {

    /**
     * Created lazily by getTextSymbols and reset to null by removeAllTextSymbols.
     */
    private Collection<OdaTextSymbol> odaTextSceneSymbols;
    /**
     * Last occupancy applied to the block, compared by reference in setPortOccupy to detect a
     * change.
     */
    private PortOccupy portOccupy;

    public OdaPortInstance(OdaSceneCategory odaSceneCategory,
            OdDbHandle odDbHandle, PortInstance object) {
        super(odaSceneCategory, odDbHandle, object);
        this.portOccupy = object.getPortOccupy();
    }

    @Override
    public void invalidate() {
        if (this.isVisible()) {
            try (OdaMemoryTransaction transaction = new OdaMemoryTransaction()) {
                // Occupancy runs before positioning, so a rebuilt block reference is the one that
                // setPosition then checks and moves.
                if (setPortOccupy(transaction)) {
                    onModified();
                }
                if (setPosition(OdaConverter.cnvTo(getInstance().getMountingPointM()))) {
                    onModified();
                }
                getTextSymbols().forEach(Invalidatable::invalidate);
                getOdaAttachments().forEach(OdaAttachments::invalidate);
            } catch (Exception ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
    }

    @Override
    public void onModified() {
        super.onModified();
        // Children are invalidated after the base handling, so dependents such as connection lines
        // recompute against this symbol's updated state.
        getChildren().forEach(Invalidatable::invalidate);
    }

    @Override
    public void setPickable(boolean pickable) {
        try {
            // Only text symbols that implement Pickable are switched, then attachments and finally
            // the symbol itself; failures are logged, not thrown.
            getTextSymbols().stream().filter(Pickable.class::isInstance).map(Pickable.class::cast).forEach(p -> p.setPickable(pickable));;
            getOdaAttachments().forEach(a -> a.setPickable(pickable));
            super.setPickable(pickable);
        } catch (Exception ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    @Override
    public Collection<OdaTextSymbol> removeAllTextSymbols() {
        if (Objects.nonNull(odaTextSceneSymbols)) {
            // The caller gets a copy and the field is cleared, so a later getTextSymbols call
            // starts from a fresh empty list.
            Collection<OdaTextSymbol> odaTextSymbols = new ArrayList(odaTextSceneSymbols);
            odaTextSceneSymbols = null;
            return odaTextSymbols;
        }
        return Collections.<OdaTextSymbol>emptyList();
    }

    @Override
    public Collection<OdaTextSymbol> getTextSymbols() {
        if (Objects.isNull(odaTextSceneSymbols)) {
            odaTextSceneSymbols = new ArrayList(2);
        }
        // Returns the live list, so anything a caller adds becomes one of this symbol's text
        // symbols.
        return odaTextSceneSymbols;
    }

    @Override
    public TextNetObject getTextNetObject() {
        return getInstance();
    }

    private boolean setPortOccupy(OdaMemoryTransaction transaction) throws Exception {
        // Reference comparison: a new PortOccupy object counts as a change even if its content is
        // equal, while null against null counts as no change.
        if (getInstance().getPortOccupy() != portOccupy) {
            updatePortInstanceSymbol(transaction);
            portOccupy = getInstance().getPortOccupy();
            return true;
        }
        return false;
    }

    /**
     * Erases the current block reference and replaces it by a newly created one.
     */
    private void updatePortInstanceSymbol(OdaMemoryTransaction transaction) throws Exception {
        // The write lock covers both erasing and recreating the block. The owner record is opened
        // for notify before erase so the graphics model can be told which container the entity
        // left. If no block reference exists, a new one is still created.
        try (AutoCloseable writeLockRelease = OdaLock.writeLock(getOdDbDatabase())) {
            getOdDbBlockReference(OpenMode.kForWrite).ifPresent(blockReference -> {
                OdDbObject ownerBlockTableRecord = blockReference.ownerId().safeOpenObject(OpenMode.kForNotify);
                blockReference.erase();
                OdGsModelNotification.onErased(blockReference, ownerBlockTableRecord);
            });
            setOdDbHandle(createOdDbHandle(transaction, getParent()));
        }
    }


    private OdDbHandle createOdDbHandle(OdaMemoryTransaction transaction, OdaFrontSymbol<?> parent) throws SQLException, IOException {
        OdaPortInstanceFactory blockInsertCreator = new OdaPortInstanceFactory(transaction, (OdaIfcaSceneRootObject) getOdaSceneRoot());
        return blockInsertCreator.createOdDbHandle(parent, getInstance());
    }

    /**
     * sets/updates the handle attribute of this item in the collecting
     * category.
     *
     * @param odDbHandle the new handle.
     */
    @Override
    public void setOdDbHandle(OdDbHandle odDbHandle) {
        // The old handle is read before the base update so the category can replace the old key
        // with the new one.
        OdDbHandle oldOdDbHandle = getOdDbHandle();
        super.setOdDbHandle(odDbHandle);
        getOdaSceneCategory().updateOdDbHandle(oldOdDbHandle, odDbHandle);
    }

}
