package de.daldavik.cafm.geom.oda.model.object.primitive;

import de.daldavik.cafm.geom.oda.model.OdaSceneModel;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;

import java.util.Objects;

/**
 * The root of an ODA scene that shows one model object (e.g. a locality) or a list of them.
 *
 * @param <T> the type of the shown model object
 */
public abstract class AbstractOdaRootObject<T> extends OdaSceneRoot implements InstanceSupplier<T> {

    /**
     * Fixed for the life of the root; unlike a symbol's instance it has no setter.
     */
    private final T instance;

    protected AbstractOdaRootObject(OdaSceneModel<?> odaSceneModel, T instance) {
        super(odaSceneModel);
        this.instance = instance;
    }

    @Override
    public T getInstance() {
        return instance;
    }

    /**
     * @return the shown model object
     */
    @Override
    public Object getUserData() {
        return instance;
    }

    @Override
    public String getName() {
        // A null instance gives an empty name, never the text "null".
        return Objects.toString(instance, "");
    }

    @Override
    public String toString() {
        // For example, a subclass RoomRoot showing an object whose toString is "A1" gives
        // "RoomRoot [A1]".
        return getClass().getSimpleName() + " [" + getName() + "]";
    }
}
