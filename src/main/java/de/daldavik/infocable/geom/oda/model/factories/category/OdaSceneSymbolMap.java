/*
 * Keeps the scene symbols of one scene root in a concurrent map keyed by each symbol's ToUInt64
 * handle value. Adding a symbol subscribes the root as its pickable listener, and removing it
 * unsubscribes the root and detaches front symbols from their parent. Lookups and re-keying go
 * through OdDbHandle values.
 */
package de.daldavik.infocable.geom.oda.model.factories.category;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.front.OdaFrontSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import static java.util.Objects.nonNull;
import static java.util.Objects.requireNonNull;

class OdaSceneSymbolMap extends ConcurrentHashMap<Long, OdaSceneSymbol<?>>
{
    private static final long serialVersionUID = -5350936252914422416L;

    /**
     * Transient, so the root is not written when the map is serialized.
     */
    private final transient OdaSceneRoot odaSceneRoot;

    OdaSceneSymbolMap(OdaSceneRoot odaSceneRoot)
    {
        super(2);
        this.odaSceneRoot = requireNonNull(odaSceneRoot);
    }

    void addAll(Collection<OdaSceneSymbol<?>> odaSceneSymbols)
    {
        // A symbol whose handle is already a key is skipped. The first symbol added for a handle
        // stays, and no second listener is attached.
        odaSceneSymbols.stream().filter(odaSceneSymbol -> !this.containsKey(odaSceneSymbol.ToUInt64())).forEach(odaSceneSymbol ->
        {
            odaSceneSymbol.addOdaPickableListener(this.odaSceneRoot);
            this.put(odaSceneSymbol.ToUInt64(), odaSceneSymbol);
        });
    }

    void addOdaSceneSymbol(OdaSceneSymbol<?> odaSceneSymbol)
    {
        if (nonNull(odaSceneSymbol) && !this.containsKey(odaSceneSymbol.ToUInt64()))
        {
            odaSceneSymbol.addOdaPickableListener(this.odaSceneRoot);
            this.put(odaSceneSymbol.ToUInt64(), odaSceneSymbol);
        }
    }

    List<OdaSceneSymbol<?>> removeAll()
    {
        // Removal works on a copied list. The same list is returned, so callers get every symbol
        // that was taken out.
        List<OdaSceneSymbol<?>> odaSceneSymbols = new ArrayList<>(this.values());
        odaSceneSymbols.forEach(this::removeOdaSceneSymbol);
        return odaSceneSymbols;
    }

    boolean removeOdaSceneSymbol(OdaSceneSymbol<?> odaSceneSymbol)
    {
        if (odaSceneSymbol instanceof OdaFrontSymbol)
        {
            // Front symbols are unlinked from their parent first. The listener is removed even
            // when the handle is not a key, and the return value tells whether an entry was
            // actually removed.
            Optional.ofNullable(((OdaFrontSymbol<?>) odaSceneSymbol).getParent()).ifPresent(parent -> parent.removeChild((OdaFrontSymbol<?>) odaSceneSymbol));
        }
        odaSceneSymbol.removeOdaPickableListener(this.odaSceneRoot);
        return nonNull(this.remove(odaSceneSymbol.ToUInt64()));
    }

    OdaSceneSymbol<?>[] toArray()
    {
        Collection<OdaSceneSymbol<?>> symbols = getOdaSceneSymbols();
        return symbols.toArray(new OdaSceneSymbol<?>[symbols.size()]);
    }

    OdaSceneSymbol<?> getOdaSceneSymbol(OdDbHandle odDbHandle)
    {
        return Optional.ofNullable(odDbHandle).map(OdDbHandle::ToUInt64).map(this::get).orElse(null);
    }

    void updateOdDbHandle(OdDbHandle oldOdDbHandle, OdDbHandle newOdDbHandle)
    {
        if (nonNull(oldOdDbHandle))
        {
            // Moves the symbol from the old key to the new one, for example from 10 to 25. A null
            // new handle leaves the symbol removed, and a null old handle changes nothing.
            Optional.ofNullable(this.remove(oldOdDbHandle.ToUInt64())).filter(odaSceneSymbol -> nonNull(odaSceneSymbol) && nonNull(newOdDbHandle)).ifPresent(odaSceneSymbol -> this.put(newOdDbHandle.ToUInt64(), odaSceneSymbol));
        }
    }

    Collection<OdaSceneSymbol<?>> getOdaSceneSymbols()
    {
        // Returns a copy, so callers may add or remove symbols while iterating over it.
        return new ArrayList<>(this.values());
    }
}
