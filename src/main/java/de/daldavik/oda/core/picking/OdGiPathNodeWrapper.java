package de.daldavik.oda.core.picking;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGiPathNode;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Keeps the path of a selected entity beyond the selection: the handle of the entity and the
 * handles of the block references that contain it, innermost first.
 */
public class OdGiPathNodeWrapper {

    private final OdDbHandle odDbHandle;

    private final List<OdDbHandle> containerHandles;

    public OdGiPathNodeWrapper(OdGiPathNode odGiPathNode) {
        this.odDbHandle = getHandle(odGiPathNode);
        // The path is walked from the selected node outwards, so the list is innermost first; a
        // node without a persistent id adds a null handle.
        List<OdDbHandle> containers = new ArrayList<>(2);
        for (OdGiPathNode node = odGiPathNode.parent(); node != null; node = node.parent()) {
            containers.add(getHandle(node));
        }
        // The list is unmodifiable, so getContainerHandles can hand it out as it is.
        this.containerHandles = Collections.unmodifiableList(containers);
    }

    private static OdDbHandle getHandle(OdGiPathNode odGiPathNode) {
        OdDbObjectId odDbObjectId = odGiPathNode.persistentDrawableId();
        // A drawable without a persistent id, e.g. a transient one, gives a null handle.
        return Objects.isNull(odDbObjectId) ? null : odDbObjectId.getHandle();
    }

    /**
     * @return the handle of the selected entity, {@code null} for a transient one
     */
    public OdDbHandle getOdDbHandle() {
        return odDbHandle;
    }

    /**
     * @return the handles of the block references around the entity, innermost first
     */
    public List<OdDbHandle> getContainerHandles() {
        return containerHandles;
    }

    /**
     * @return the block transforms of the block references around the entity, innermost first,
     *         so applying them in order takes a point of the entity to the world
     */
    public OdGeMatrix3d[] getTransformations(OdDbDatabase odDbDatabase) {
        return containerHandles.stream()
                .filter(Objects::nonNull)
                .map(handle -> odDbDatabase.getOdDbObjectId(handle).safeOpenObject(OpenMode.kForRead))
                .filter(OdDbBlockReference.class::isInstance)
                .map(odDbObject -> ((OdDbBlockReference) odDbObject).blockTransform())
                .toArray(OdGeMatrix3d[]::new);
    }

    /**
     * @return the layer of the selected entity, {@code null} if it is no entity of the database
     */
    public String layer(OdDbDatabase odDbDatabase) {
        if (Objects.isNull(odDbHandle)) {
            return null;
        }
        OdDbObject odDbObject = odDbDatabase.getOdDbObjectId(odDbHandle).safeOpenObject(OpenMode.kForRead);
        return odDbObject instanceof OdDbEntity ? ((OdDbEntity) odDbObject).layer() : null;
    }
}
