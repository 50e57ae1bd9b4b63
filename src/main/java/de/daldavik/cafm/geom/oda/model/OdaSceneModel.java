package de.daldavik.cafm.geom.oda.model;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.selection.OdaSelectionModel;
import de.daldavik.cafm.geom.scene.entity.SceneEntity;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.oda.core.OdDbDatabaseCompound;

import java.util.Objects;

/**
 * The model of a scene drawn from a database of the ODA kernel. The root and the selection model
 * are created on first use, so subclasses may set their own fields in the constructor first.
 *
 * @param <T> the type of the scene root
 */
public abstract class OdaSceneModel<T extends OdaSceneRoot> implements SceneModel<T>, SceneEntity, OdDbDatabaseCompound {

    private final SceneType sceneType;

    private final OdDbDatabase odDbDatabase;

    /**
     * The root is created on first use under the model's lock. After that, every caller gets the
     * same root.
     */
    private T sceneRoot;

    private OdaSelectionModel odaSelectionModel;

    /**
     * False until set, so views do not bypass the cache errors by default.
     */
    private boolean bypassLinetypeOdGsCacheErrors;

    protected OdaSceneModel(SceneType sceneType, OdDbDatabase odDbDatabase) {
        this.sceneType = Objects.requireNonNull(sceneType);
        // Unlike the scene type, the database is not checked for null. The root's eraseAll allows
        // for a model without one.
        this.odDbDatabase = odDbDatabase;
    }

    protected abstract T createOdaSceneRoot();

    protected abstract OdaSelectionModel createOdaSelectionModel();

    @Override
    public synchronized T getSceneRoot() {
        // The root is created here and not in the constructor, so the subclass factory already
        // sees the subclass's own fields set.
        if (Objects.isNull(sceneRoot)) {
            sceneRoot = createOdaSceneRoot();
        }
        return sceneRoot;
    }

    public synchronized OdaSelectionModel getOdaSelectionModel() {
        // Lazy for the same reason as the root. Synchronized, so two threads never create two
        // selection models.
        if (Objects.isNull(odaSelectionModel)) {
            odaSelectionModel = createOdaSelectionModel();
        }
        return odaSelectionModel;
    }

    @Override
    public SceneType getSceneType() {
        return sceneType;
    }

    @Override
    public OdDbDatabase getOdDbDatabase() {
        return odDbDatabase;
    }

    /**
     * @return true once the views of the model bypass the linetype errors of the graphics cache
     */
    public boolean isBypassLinetypeOdGsCacheErrors() {
        return bypassLinetypeOdGsCacheErrors;
    }

    public void setBypassLinetypeOdGsCacheErrors(boolean bypassLinetypeOdGsCacheErrors) {
        this.bypassLinetypeOdGsCacheErrors = bypassLinetypeOdGsCacheErrors;
    }
}
