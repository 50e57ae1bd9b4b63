package de.daldavik.cafm.geom.oda.model.object.primitive;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.model.OdaSceneModel;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.oda.core.picking.OdGiPathNodeWrapper;

/**
 * An entity picked inside an inserted reference drawing: the drawing, its block and the path to
 * the entity.
 */
public class OdaReferenceSymbol implements SceneObject {

    /**
     * None of the arguments are checked for null; the getters below that dereference the root or
     * the path throw if they are null.
     */
    private final OdaSceneRoot odaSceneRoot;

    private final long referenceId;

    private final OdGiPathNodeWrapper odGiPathNodeWrapper;

    private final String blockTablerecordName;

    private final String drawingName;

    private final String logicalName;

    /**
     * @param referenceId the id of the reference drawing
     * @param odGiPathNodeWrapper the path to the picked entity
     * @param blockTablerecordName the block the drawing is inserted as
     * @param drawingName the name of the drawing
     * @param logicalName the name the drawing is shown under
     */
    public OdaReferenceSymbol(OdaSceneRoot odaSceneRoot, long referenceId, OdGiPathNodeWrapper odGiPathNodeWrapper,
            String blockTablerecordName, String drawingName, String logicalName) {
        this.odaSceneRoot = odaSceneRoot;
        this.referenceId = referenceId;
        this.odGiPathNodeWrapper = odGiPathNodeWrapper;
        this.blockTablerecordName = blockTablerecordName;
        this.drawingName = drawingName;
        this.logicalName = logicalName;
    }

    public long getReferenceId() {
        return referenceId;
    }

    public OdGiPathNodeWrapper getOdGiPathNodeWrapper() {
        return odGiPathNodeWrapper;
    }

    /**
     * @return the handle of the picked entity
     */
    public OdDbHandle getOdDbHandle() {
        // Taken from the picked path, not from a symbol of this scene.
        return odGiPathNodeWrapper.getOdDbHandle();
    }

    public String getBlockTablerecordName() {
        return blockTablerecordName;
    }

    public String getDrawingName() {
        return drawingName;
    }

    public String getLogicalName() {
        return logicalName;
    }

    /**
     * The database of the scene root the picked reference belongs to.
     */
    public OdDbDatabase getOdDbDatabase() {
        return odaSceneRoot.getOdDbDatabase();
    }

    public OdaSceneRoot getOdaSceneRoot() {
        return odaSceneRoot;
    }

    @Override
    public OdaSceneModel<?> getSceneModel() {
        return odaSceneRoot.getSceneModel();
    }

    @Override
    public SceneType getSceneType() {
        return odaSceneRoot.getSceneType();
    }

    @Override
    public String getName() {
        // A null or empty logical name falls back to the drawing name; for example "" and "A.dwg"
        // give "A.dwg". The drawing name may itself be null.
        return (logicalName == null || logicalName.isEmpty()) ? drawingName : logicalName;
    }
}
