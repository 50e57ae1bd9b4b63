package de.daldavik.cafm.geom.oda.model.object.core;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeTol;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.model.object.properties.OdaPickable;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.cafm.geom.scene.properties.Pickable;
import de.daldavik.cafm.geom.scene.properties.Visibility;

import java.util.Objects;
import java.util.Optional;

/**
 * A symbol of a scene drawn by an entity (usually a block reference) of the scene's database. A
 * selected or highlighted symbol is drawn a second time on the selection or highlight layer; the
 * handles of these copies are kept by the symbol.
 *
 * @param <T> the type of the object the symbol shows
 */
public interface OdaSceneSymbol<T> extends InstanceSupplier<T>, Pickable, Visibility, OdaPickable {

    void setOdDbHandle(OdDbHandle odDbHandle);

    /**
     * @return the value of the handle, 0 without a handle
     */
    default long ToUInt64() {
        // A symbol without a handle yields 0 here instead of failing, so 0 also stands for "no
        // handle".
        return Optional.ofNullable(getOdDbHandle()).map(OdDbHandle::ToUInt64).orElse(0L);
    }

    OdDbDatabase getOdDbDatabase();

    OdaSceneCategory getOdaSceneCategory();

    OdaSceneRoot getOdaSceneRoot();

    /**
     * @return the block reference of the symbol, empty without a handle or for another entity
     */
    Optional<OdDbBlockReference> getOdDbBlockReference(OpenMode openMode);

    /**
     * @return the insertion point of the block reference, the origin without one
     */
    default OdGePoint3d position() {
        // Without a block reference the origin is returned, which callers cannot tell apart from a
        // symbol placed at the origin.
        return getOdDbBlockReference(OpenMode.kForRead).map(OdDbBlockReference::position).orElseGet(OdGePoint3d::new);
    }

    /**
     * @return the center of the extents of the block reference, its position if it has no extents
     */
    default OdGePoint3d center() {
        return getOdDbBlockReference(OpenMode.kForRead).map(blockReference -> {
            OdGeExtents3d extents = new OdGeExtents3d();
            blockReference.getGeomExtents(extents);
            // A block with no geometry has invalid extents, so its insertion point is used instead
            // of a meaningless center.
            return extents.isValidExtents() ? extents.center() : blockReference.position();
        }).orElseGet(OdGePoint3d::new);
    }

    /**
     * @return true if the extents of the block reference contain the point
     */
    default boolean contains(OdGePoint3d odGePoint3d, OdGeTol odGeTol) {
        return getOdDbBlockReference(OpenMode.kForRead).map(blockReference -> {
            OdGeExtents3d extents = new OdGeExtents3d();
            blockReference.getGeomExtents(extents);
            // Invalid extents never contain a point, so a symbol of an empty block is never hit
            // this way.
            return extents.isValidExtents() && extents.contains(odGePoint3d, odGeTol);
        }).orElse(false);
    }

    OdDbHandle getSelectedOdDbHandle();

    void setSelectionOdDbHandle(OdDbHandle odDbHandle);

    OdDbHandle getHighlightOdDbHandle();

    void setHighlightOdDbHandle(OdDbHandle odDbHandle);

    /**
     * @return true while the symbol is drawn highlighted
     */
    default boolean isHighlighted() {
        // Only the highlight copy counts here, not the selection copy; implementations may widen
        // this, as AbstractOdaSymbol does.
        return Objects.nonNull(getHighlightOdDbHandle());
    }

    /**
     * Lets the scene root know the handle and the pickability of this symbol.
     */
    void addOdaPickableListener(OdaSceneRoot odaSceneRoot);

    void removeOdaPickableListener(OdaSceneRoot odaSceneRoot);
}
