/*
 * Gives a scene category a symbol drawn by one block reference, found by the handle this object
 * holds. The category is fixed, but the root, scene model and database are looked up through it on
 * every call. No block reference is kept: each getter and setter resolves the handle through
 * getOdDbObject again, so the result is empty whenever the handle is null or its object is invalid
 * or erased. Scene roots added with addOdaPickableListener are told on every handle change, with
 * the old handle. Selection and highlight handles are only stored here, and isHighlighted combines
 * the highlight handle with a separate flag.
 */
package de.daldavik.cafm.geom.oda.model.object.primitive;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGeScale3d;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;
import com.opendesign.td.Visibility;

import de.daldavik.cafm.geom.oda.model.OdaSceneModel;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.db.util.OdaGeomUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * A symbol of a scene category drawn by a block reference of the category's database.
 *
 * @param <T> the type of the object the symbol shows
 */
public abstract class AbstractOdaSymbol<T> implements OdaSceneSymbol<T> {

    /**
     * Never null, because getOdaSceneRoot, getSceneModel and getOdDbDatabase all dereference it.
     */
    private final OdaSceneCategory odaSceneCategory;

    /**
     * Set only through setHighlighted and independent of highlightOdDbHandle, so clearing one does
     * not clear the other.
     */
    private volatile boolean highlighted;

    /**
     * May be null, e.g. after setOdDbHandleNull; then every block-reference lookup is empty and
     * the inherited ToUInt64 returns 0.
     */
    private OdDbHandle odDbHandle;

    private T instance;

    private boolean pickable = true;

    private OdDbHandle selectionOdDbHandle;

    private OdDbHandle highlightOdDbHandle;

    /**
     * Guarded by synchronizing on the list itself; the scene roots told about handle changes.
     */
    private final List<OdaSceneRoot> odaPickableListeners = new ArrayList<>(1);

    protected AbstractOdaSymbol(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, T instance) {
        // A null category fails here rather than later in one of the lookups that depend on it.
        this.odaSceneCategory = Objects.requireNonNull(odaSceneCategory);
        this.odDbHandle = odDbHandle;
        this.instance = instance;
    }

    @Override
    public T getInstance() {
        return instance;
    }

    @Override
    public void setInstance(T instance) {
        this.instance = instance;
    }

    @Override
    public Object getUserData() {
        return getInstance();
    }

    @Override
    public OdaSceneCategory getOdaSceneCategory() {
        return odaSceneCategory;
    }

    @Override
    public OdaSceneRoot getOdaSceneRoot() {
        return odaSceneCategory.getOdaSceneRoot();
    }

    @Override
    public OdaSceneModel<?> getSceneModel() {
        return getOdaSceneRoot().getSceneModel();
    }

    @Override
    public OdDbDatabase getOdDbDatabase() {
        return getOdaSceneRoot().getOdDbDatabase();
    }

    @Override
    public OdDbHandle getOdDbHandle() {
        return odDbHandle;
    }

    @Override
    public void setOdDbHandle(OdDbHandle newOdDbHandle) {
        // The previous handle is kept so each root receives both the symbol, now carrying the new
        // handle, and the handle it had before.
        OdDbHandle oldOdDbHandle = this.odDbHandle;
        this.odDbHandle = newOdDbHandle;
        List<OdaSceneRoot> listeners;
        synchronized (odaPickableListeners) {
            // The listeners are copied under the lock and called outside it, so a root that adds
            // or removes listeners during the callback does not change the list being iterated.
            listeners = new ArrayList<>(odaPickableListeners);
        }
        listeners.forEach(root -> root.odDbHandleChanged(this, oldOdDbHandle));
    }

    /**
     * Forgets the handle, e.g. after the entity was erased.
     */
    protected void setOdDbHandleNull() {
        setOdDbHandle(null);
    }

    @Override
    public void addOdaPickableListener(OdaSceneRoot odaSceneRoot) {
        synchronized (odaPickableListeners) {
            // A root already in the list is not added twice, so it is told once per change, but
            // addOdaPickableSymbol below is still called on every add.
            if (!odaPickableListeners.contains(odaSceneRoot)) {
                odaPickableListeners.add(odaSceneRoot);
            }
        }
        odaSceneRoot.addOdaPickableSymbol(this);
    }

    @Override
    public void removeOdaPickableListener(OdaSceneRoot odaSceneRoot) {
        synchronized (odaPickableListeners) {
            odaPickableListeners.remove(odaSceneRoot);
        }
        odaSceneRoot.removeOdaPickableSymbol(this);
    }

    @Override
    public boolean isPickable() {
        return pickable;
    }

    @Override
    public void setPickable(boolean pickable) {
        this.pickable = pickable;
    }

    /**
     * @return the database object of the handle, empty without a handle or for an erased object
     */
    private Optional<OdDbObject> getOdDbObject(OpenMode openMode) {
        OdDbDatabase odDbDatabase = getOdDbDatabase();
        // Both the handle and the database must be present before a handle can be turned into an
        // object id.
        if (Objects.isNull(odDbHandle) || Objects.isNull(odDbDatabase)) {
            return Optional.empty();
        }
        OdDbObjectId odDbObjectId = odDbDatabase.getOdDbObjectId(odDbHandle);
        // An id that is null, invalid or erased gives an empty result instead of being opened.
        if (Objects.isNull(odDbObjectId) || !odDbObjectId.isValid() || odDbObjectId.isErased()) {
            return Optional.empty();
        }
        // The object is opened in the caller's mode, so a kForWrite open here is what lets the
        // setters change it.
        return Optional.ofNullable(odDbObjectId.safeOpenObject(openMode));
    }

    @Override
    public Optional<OdDbBlockReference> getOdDbBlockReference(OpenMode openMode) {
        // Every object found is passed through OdDbBlockReference.cast.
        return getOdDbObject(openMode).map(OdDbBlockReference::cast);
    }

    /**
     * @return the record the block reference inserts
     */
    public Optional<OdDbBlockTableRecord> getOdDbBlockTableRecord(OpenMode openMode) {
        return getOdDbBlockReference(openMode)
                .map(blockReference -> OdDbBlockTableRecordUtil.getBlockTableRecord(blockReference, openMode));
    }

    /**
     * Tells the graphics model that the block reference changed.
     */
    public void onModified() {
        // Opened for write before the graphics model is told it changed.
        getOdDbBlockReference(OpenMode.kForWrite).ifPresent(OdGsModelNotification::onModified);
    }

    /**
     * @return true if the block reference is visible
     */
    @Override
    public boolean isVisible() {
        return getOdDbBlockReference(OpenMode.kForRead)
                .map(blockReference -> blockReference.visibility() == Visibility.kVisible).orElse(false);
    }

    /**
     * Shows or hides the block reference.
     */
    @Override
    public void setVisible(boolean visible) {
        Visibility visibility = visible ? Visibility.kVisible : Visibility.kInvisible;
        // The filter skips both the write and the notification when nothing changes, e.g.
        // setVisible(true) on a reference whose visibility is already kVisible.
        getOdDbBlockReference(OpenMode.kForWrite)
                .filter(blockReference -> blockReference.visibility() != visibility)
                .ifPresent(blockReference -> {
                    blockReference.setVisibility(visibility);
                    OdGsModelNotification.onModified(blockReference);
                });
    }

    /**
     * @return the transform from the block to the world, the identity without a block reference
     */
    public OdGeMatrix3d getTransform() {
        return getOdDbBlockReference(OpenMode.kForRead).map(OdDbBlockReference::blockTransform)
                .orElseGet(OdGeMatrix3d::new);
    }

    public Point3d getTranslation() {
        return OdaGeomUtil.cnvToPoint3d(position());
    }

    /**
     * Moves the block reference.
     *
     * @return true if the position changed
     */
    public boolean setTranslation(Point3d translation) {
        // An equal position gives false without calling setPosition; the point is converted once
        // for the comparison and again for the write.
        return getOdDbBlockReference(OpenMode.kForWrite)
                .filter(blockReference -> blockReference.position().isNotEqual(OdaGeomUtil.cnvToOdGePoint3d(translation)))
                .map(blockReference -> {
                    blockReference.setPosition(OdaGeomUtil.cnvToOdGePoint3d(translation));
                    return true;
                }).orElse(false);
    }

    public OdGeScale3d getScale() {
        return getOdDbBlockReference(OpenMode.kForRead).map(OdDbBlockReference::scaleFactors)
                .orElseGet(OdGeScale3d::new);
    }

    /**
     * Scales the block reference.
     *
     * @return true if the scale changed
     */
    public boolean setScale(OdGeScale3d scale) {
        // A null scale returns false before anything is opened for write.
        if (Objects.isNull(scale)) {
            return false;
        }
        return getOdDbBlockReference(OpenMode.kForWrite)
                .filter(blockReference -> blockReference.scaleFactors().isNotEqual(scale))
                .map(blockReference -> {
                    blockReference.setScaleFactors(scale);
                    return true;
                }).orElse(false);
    }

    @Override
    public OdDbHandle getSelectedOdDbHandle() {
        return selectionOdDbHandle;
    }

    @Override
    public void setSelectionOdDbHandle(OdDbHandle odDbHandle) {
        this.selectionOdDbHandle = odDbHandle;
    }

    @Override
    public OdDbHandle getHighlightOdDbHandle() {
        return highlightOdDbHandle;
    }

    @Override
    public void setHighlightOdDbHandle(OdDbHandle odDbHandle) {
        this.highlightOdDbHandle = odDbHandle;
    }

    /**
     * Marks the symbol as highlighted by itself, e.g. a symbol created only to be shown
     * highlighted; the highlight copy of the selection model stays independent of it.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * @return true if the symbol is marked highlighted or has a highlight copy
     */
    @Override
    public boolean isHighlighted() {
        // Either source is enough: flag false with a highlight handle set is true, flag true with
        // no handle is also true.
        return highlighted || OdaSceneSymbol.super.isHighlighted();
    }
}
