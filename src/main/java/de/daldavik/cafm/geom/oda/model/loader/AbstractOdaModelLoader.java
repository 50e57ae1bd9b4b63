package de.daldavik.cafm.geom.oda.model.loader;

import de.daldavik.cafm.geom.oda.model.OdaSceneModel;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.scene.model.loader.AbstractLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoader;

import java.util.Objects;

/**
 * Loads the symbols of an ODA scene into its root, one loader task after the other.
 *
 * @param <T> the type of the scene root
 */
public abstract class AbstractOdaModelLoader<T extends OdaSceneRoot> extends UserModelLoader<T> {

    private final OdaSceneModel<T> odaSceneModel;

    protected AbstractOdaModelLoader(OdaSceneModel<T> odaSceneModel) {
        this.odaSceneModel = Objects.requireNonNull(odaSceneModel);
    }

    protected OdaSceneModel<T> getOdaSceneModel() {
        return odaSceneModel;
    }

    @Override
    public T getSceneRoot() {
        // The loader fills the model's own root, which is created on first use, so loader and
        // model always share one root.
        return odaSceneModel.getSceneRoot();
    }

    /**
     * Runs the tasks in their order; the load ends if it is interrupted.
     */
    protected void performLoad(AbstractLoader[] loaders) {
        // Tasks run on the calling thread in array order, each one after the previous one has
        // returned.
        for (AbstractLoader loader : loaders) {
            perform(loader);
        }
    }
}
