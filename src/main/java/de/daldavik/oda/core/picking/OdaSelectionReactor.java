package de.daldavik.oda.core.picking;

import com.opendesign.core.OdGiPathNode;
import com.opendesign.core.OdGiViewport;
import com.opendesign.core.OdGsSelectionReactor;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import java.util.Objects;

/**
 * Selects the first entity drawn on a layer: either an entity of the layer itself or, for the
 * entities inside block references, one whose outermost block reference lies on the layer (e.g.
 * the entities of a drawing inserted on the reference layer).
 */
public class OdaSelectionReactor extends OdGsSelectionReactor {

    private final String layerName;

    private final boolean layerOfEntity;

    private OdGiPathNodeWrapper odGiPathNodeWrapper;

    /**
     * @param layerName the layer to select on
     * @param layerOfEntity true: the selected entity itself must lie on the layer; false: the
     *            outermost drawable of its path
     */
    public OdaSelectionReactor(String layerName, boolean layerOfEntity) {
        this.layerName = layerName;
        this.layerOfEntity = layerOfEntity;
    }

    @Override
    public long selected(OdGiPathNode pathNode, OdGiViewport viewport) {
        OdGiPathNode checked = pathNode;
        if (!layerOfEntity) {
            while (Objects.nonNull(checked.parent())) {
                checked = checked.parent();
            }
        }
        OdDbObjectId id = checked.persistentDrawableId();
        Object drawable = Objects.isNull(id) ? checked.transientDrawable() : id.safeOpenObject(OpenMode.kForRead);
        if (drawable instanceof OdDbEntity && Objects.equals(((OdDbEntity) drawable).layer(), layerName)) {
            odGiPathNodeWrapper = new OdGiPathNodeWrapper(pathNode);
            return kBreak;
        }
        return kContinue;
    }

    /**
     * @return the selected entity, {@code null} if none was found
     */
    public OdGiPathNodeWrapper getOdGiPathNodeWrapper() {
        return odGiPathNodeWrapper;
    }
}
