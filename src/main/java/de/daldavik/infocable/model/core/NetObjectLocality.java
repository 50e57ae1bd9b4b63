/*
 * Pairs one NetObject, fixed at construction, with a growing list of the Locality entries it lies
 * in.
 */
package de.daldavik.infocable.model.core;

import de.daldavik.infocable.model.infrastructure.Locality;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

/**
 * Ordnet einem NetObject die Lokalitäten zu, in denen es liegt.
 */
public class NetObjectLocality {

    private final NetObject netObject;
    private final Collection<Locality> localities = new ArrayList<>(2);

    public NetObjectLocality(NetObject netObject) {
        this.netObject = netObject;
    }

    public NetObject getNetObject() {
        return netObject;
    }

    public Collection<Locality> getLocalities() {
        return localities;
    }

    /**
     * Appends rather than replaces; null is ignored and duplicates are kept. getLocalities hands
     * out this live list.
     */
    public void setLocalities(Collection<Locality> localities) {
        synchronized (this.localities) {
            Optional.ofNullable(localities).ifPresent(this.localities::addAll);
        }
    }
}
