/*
 * Cable object keyed by its Instance: name, id, hash and equality all come from that instance.
 * Path ways and free ports are supplied later through setters. Null means not yet loaded, which
 * havePathWaysBeenAdded and haveFreeCablePoisBeenAdded tell apart from an empty collection, while
 * the getters and stream methods return empty in that case.
 */
package de.daldavik.infocable.modules.signalpath.model;

import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Stream;

public class Cable extends AbstractNetObject {

    private final Instance cableInstance;
    /**
     * Stays null until setPathWays is called; an empty collection set here still counts as added.
     */
    private Collection<PathWay> pathWays;
    private Collection<PortInstance> freeCablePois;

    public Cable(Instance cableInstance) {
        this.cableInstance = cableInstance;
    }

    @Override
    public String getName() {
        return cableInstance.getName();
    }

    @Override
    public long getId() {
        return cableInstance.getId();
    }

    public Instance getCableInstance() {
        return cableInstance;
    }

    public boolean havePathWaysBeenAdded() {
        return pathWays != null;
    }

    public Collection<PathWay> getPathWays() {
        return Optional.ofNullable(pathWays).orElse(Collections.emptyList());
    }

    public Stream<PathWay> streamPathWays() {
        return Optional.ofNullable(this.pathWays)
                .map(Collection::stream)
                .orElse(Stream.empty());
    }

    public void setPathWays(Collection<PathWay> pathWays) {
        this.pathWays = pathWays;
    }

    public boolean haveFreeCablePoisBeenAdded() {
        return freeCablePois != null;
    }

    public void setFreeCablePois(Collection<PortInstance> freePois) {
        this.freeCablePois = freePois;
    }

    public Stream<PortInstance> streamFreeCablePois() {
        return this.freeCablePois != null
                ? this.freeCablePois.stream()
                : Stream.empty();
    }

    @Override
    public int hashCode() {
        return this.cableInstance.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so a subclass instance never equals a plain Cable with
        // the same instance.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        return ((Cable) obj).getCableInstance().equals(this.getCableInstance());
    }
}
