/*
 * Places a slot instance's front-view symbol at its mounting point and angle, and rebuilds its
 * drawing block when the object held in the slot changes. invalidate runs the three checks in one
 * memory transaction, and each reported change calls onModified, which also invalidates every
 * child symbol. Replacing the slot object erases the old block reference under the database write
 * lock and creates a new handle through the slot factory. That handle is then passed to the scene
 * category in place of the old one.
 */
package de.daldavik.infocable.geom.oda.model.object.slot;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.cafm.math.Math3D;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.geom.oda.model.factories.front.slot.OdaSlotInstanceFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.core.front.AbstractOdaFrontViewSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.front.OdaFrontSymbol;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class OdaSlotInstance extends AbstractOdaFrontViewSymbol<SlotInstance> {

    /**
     * Slot object the current block was built for; compared by equals with the model's current one
     * to decide whether the block must be rebuilt.
     */
    private Instance slotObject;

    public OdaSlotInstance(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, SlotInstance instance) {
        super(odaSceneCategory, odDbHandle, instance);
        this.slotObject = instance.getSlotObject();
    }

    public OdaSceneSymbol<?> getSlotObject() throws Exception {
        // The first child symbol is taken as the slot's contents, but only while the model
        // instance is visible; a hidden instance or one without children yields null.
        return getInstance().isVisible() ?
                getChildren().stream().findFirst().orElse(null) : null;
    }

    @Override
    public void invalidate() {
        if (isVisible()) {
            // All three updates share one memory transaction that is closed afterwards; any
            // failure, Errors included, is logged and not rethrown to the caller.
            try (OdaMemoryTransaction tx = new OdaMemoryTransaction()) {

                // Each setter reports whether its value changed, so onModified, and with it the
                // child invalidation, can run up to three times in one pass.
                if (setTranslation(getSlotInstanceLocation()))
                    onModified();

                if (setAngle(getSlotInstanceRotation()))
                    onModified();

                if (setSlotObject(tx))
                    onModified();

            } catch (Throwable ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
    }

    public Point3d getSlotInstanceLocation() {
        // The mounting point is scaled from millimetres to metres with SCALE_MILLI_TO_METER; a
        // missing mounting point yields the origin (0, 0, 0).
        return Optional.ofNullable(getInstance().getMountingPoint())
                .map(mountingPointMM -> Math3D.scale(mountingPointMM, SceneViewConstants.SCALE_MILLI_TO_METER))
                .orElseGet(Point3d::new);
    }

    public double getSlotInstanceRotation() {
        // The model stores the angle in degrees, so a mounting angle of 90 becomes about 1.5708
        // radians.
        return Math.toRadians(getInstance().getMountingAngle());
    }

    @Override
    public void onModified() {
        super.onModified();
        getChildren().forEach(Invalidatable::invalidate);
    }

    private boolean setSlotObject(OdaMemoryTransaction tx) throws Exception {
        if (!Objects.equals(slotObject, getInstance().getSlotObject())) {
            this.slotObject = getInstance().getSlotObject();
            updateSlotInstanceSymbol(tx);
            return true;
        }
        return false;
    }

    private void updateSlotInstanceSymbol(OdaMemoryTransaction tx) throws Exception {
        try (AutoCloseable ignored = OdaLock.writeLock(getOdDbDatabase())) {
            // The owner is opened for notify before the erase so the graphics model can be told
            // which owner lost the reference. The write lock is held across the erase and the
            // creation of the new handle.
            getOdDbBlockReference(OpenMode.kForWrite).ifPresent(ref -> {
                OdDbObject ownerOdDbObject = ref.ownerId().safeOpenObject(OpenMode.kForNotify);
                ref.erase();
                OdGsModelNotification.onErased(ref, ownerOdDbObject);
            });
            // If no block reference can be opened, nothing is erased, but a new handle is still
            // created and set.
            setOdDbHandle(createOdDbHandle(tx, getParent()));
        }
    }

    private OdDbHandle createOdDbHandle(OdaMemoryTransaction tx, OdaFrontSymbol<?> parent) throws SQLException, IOException {
        // The scene root is cast to OdaIfcaSceneRootObject, so any other root type throws
        // ClassCastException here.
        OdaSlotInstanceFactory factory = new OdaSlotInstanceFactory(tx, (OdaIfcaSceneRootObject) getOdaSceneRoot());
        return factory.createOdDbHandle(parent, getInstance());
    }

    @Override
    public void setOdDbHandle(OdDbHandle newOdDbHandle) {
        // The old handle is captured before the base setter replaces it, so the category can swap
        // its entry from the old handle to the new one.
        var oldOdDbHandle = getOdDbHandle();
        super.setOdDbHandle(newOdDbHandle);
        getOdaSceneCategory().updateOdDbHandle(oldOdDbHandle, newOdDbHandle);
    }
}
