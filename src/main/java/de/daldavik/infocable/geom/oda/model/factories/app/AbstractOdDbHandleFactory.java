package de.daldavik.infocable.geom.oda.model.factories.app;

import com.opendesign.core.OdDbHandle;

import de.daldavik.core.app.Application;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;
import java.util.Optional;

/**
 *
 * @param <T> any sub-type of {@link NetObject}
 * @param <O> the type of the owner of the net object
 */
public abstract class AbstractOdDbHandleFactory<T extends NetObject, O> implements IfcaDatabaseCompound {

    private final OdaMemoryTransaction odaMemoryTransaction;
    private IfcaDatabase ifcaDatabase;

    protected AbstractOdDbHandleFactory(final OdaMemoryTransaction odaMemoryTransaction) {
        // The transaction is required; a null argument fails here rather than at first use.
        this.odaMemoryTransaction = Objects.requireNonNull(odaMemoryTransaction);
    }

    /**
     *
     * @param odaIfcaRootObject i.e. an instance of {@link OdaIfcaSceneRootObject}
     * @param netObject an instance of {@link NetObject}
     *
     * @return a reference to the requested {@link OdDbHandle}
     *
     * @see #createTknLocationOdDbHandle(OdaIfcaSceneRootObject, NetObject, Object)
     */
    public OdDbHandle createLocalityOdDbHandle(final OdaIfcaSceneRootObject<?> odaIfcaRootObject, final T netObject) {
        // Delegates with a null owner, so implementations of the three argument form must accept a
        // null owner.
        return createTknLocationOdDbHandle(odaIfcaRootObject, netObject, null);
    }

    /**
     *
     * @param odaIfcaRootObject i.e. an instance of {@link OdaIfcaSceneRootObject}
     * @param netObject an instance of {@link NetObject}
     * @param netObjectsOwner the owner of {@code netObject}, may be <code>null</code>
     *
     * @return a reference to the requested {@link OdDbHandle}
     *
     * @see #getOdaMemoryTransaction()
     */
    public abstract OdDbHandle createTknLocationOdDbHandle(final OdaIfcaSceneRootObject<?> odaIfcaRootObject, final T netObject, final O netObjectsOwner);

    public final OdaMemoryTransaction getOdaMemoryTransaction() {
        return odaMemoryTransaction;
    }

    /**
     *
     * @return a reference to the requested {@link IfcaDatabase}
     */
    @Override
    public final IfcaDatabase getDatabase() {
        // Resolved lazily from the running application and cached once found. If the application
        // is absent or not an IfcaDatabaseCompound, null is returned and the lookup is repeated on
        // the next call.
        if (Objects.isNull(ifcaDatabase)) {
            ifcaDatabase = Optional.ofNullable(Application.getInstance())
                    .filter(IfcaDatabaseCompound.class::isInstance)
                    .map(IfcaDatabaseCompound.class::cast)
                    .map(IfcaDatabaseCompound::getDatabase)
                    .orElse(null);
        }
        return ifcaDatabase;
    }
}
