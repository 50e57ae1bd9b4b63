package de.daldavik.infocable.geom.oda.model.factories.app;

import com.opendesign.core.OdDbHandle;

import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

/**
 *
 * @param <T> the class type of the net object
 * @param <K> the class type of the {@link AbstractOdaNetObject}
 * @param <O> the class type of the owner of the net object
 */
public abstract class AbstractOdaSymolFactory<T extends NetObject, K extends AbstractOdaNetObject<T>, O> {

    private final OdaMemoryTransaction odaMemoryTransaction;
    /**
     * Created lazily by createOdDbHandleFactory on first use and then reused for all handles built
     * by this symbol factory.
     */
    private AbstractOdDbHandleFactory<T, O> odDbHandleFactory;

    public AbstractOdaSymolFactory(final OdaMemoryTransaction odaMemoryTransaction) {
        this.odaMemoryTransaction = Objects.requireNonNull(odaMemoryTransaction);
    }

    public OdaMemoryTransaction getOdaMemoryTransaction() {
        return odaMemoryTransaction;
    }

    /**
     *
     * @param odaIfcaRootObject i.e. an instance of {@link OdaIfcaSceneRootObject}
     * @param netObject an instance of {@code T}
     *
     * @return a reference to the requested {@code K}
     *
     * @see #createOdaNetObject(OdaIfcaSceneRootObject, NetObject, Object) for details
     */
    public K createOdaNetObject(final OdaIfcaSceneRootObject<?> odaIfcaRootObject, final T netObject) {
        // Passes a null owner, so subclasses must handle a null owner in the three argument form.
        return createOdaNetObject(odaIfcaRootObject, netObject, null);
    }

    /**
     *
     * @param odaIfcaRootObject i.e. an instance of {@link OdaIfcaSceneRootObject}
     * @param netObject an instance of {@code T}
     * @param netObjectsOwner the owner of {@code netObject}, may be <code>null</code>
     *
     * @return a reference to the requested {@code K}
     *
     * @see AbstractOdaNetObject
     * @see #createOdDbHandleFactory()
     */
    public abstract K createOdaNetObject(final OdaIfcaSceneRootObject<?> odaIfcaRootObject, final T netObject, final O netObjectsOwner);

    protected final OdDbHandle createOdDbHandle(final OdaIfcaSceneRootObject<?> odaIfcaRootObject, final T netObject) {
        return getOdDbHandleFactory().createLocalityOdDbHandle(odaIfcaRootObject, netObject);
    }

    protected final OdDbHandle createOdDbHandle(final OdaIfcaSceneRootObject<?> odaIfcaRootObject, final T netObject, final O netObjectsOwner) {
        return getOdDbHandleFactory().createTknLocationOdDbHandle(odaIfcaRootObject, netObject, netObjectsOwner);
    }

    /**
     * Not synchronized; concurrent first calls may each create a handle factory.
     */
    private AbstractOdDbHandleFactory<T, O> getOdDbHandleFactory() {
        if (Objects.isNull(odDbHandleFactory)) {
            odDbHandleFactory = createOdDbHandleFactory();
        }
        return odDbHandleFactory;
    }

    /**
     *
     * @return a reference to the requested {@link AbstractOdDbHandleFactory}
     */
    protected abstract AbstractOdDbHandleFactory<T, O> createOdDbHandleFactory();
}
