/*
 * A set of net objects chosen for a PPV schema that can be frozen: once the set is closed,
 * addObject and removeObject do nothing. Equality compares only the contained objects, ignoring
 * their order and the closed flag.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.model;

import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.schema.Selection;
import de.daldavik.infocable.modules.schema.SchemaUtil;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PPVSelection implements Selection {

    /**
     * Menge der zugrunde gelegten NetObjekte
     */
    private Collection<NetObject> netObjects = new LinkedHashSet<>();
    /**
     * Merker, ob die Selektion noch aktiv ist oder bereits geschlossen wurde
     */
    private boolean closed = false;

    /**
     * Duplicates in the given list are kept once, in first-seen order, and the closed flag does
     * not apply here.
     */
    public PPVSelection(List<NetObject> filteredObjects) {
        netObjects.addAll(filteredObjects);
    }

    public Stream<NetObject> streamObjects() {
        return netObjects.stream();
    }
    
    public void addObject(NetObject object){
        if (!closed){
            netObjects.add(object);
        }
    }

    public void removeObject(NetObject object) {
        if (!closed){
            netObjects.remove(object);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        // Unlike close, this can also reopen the selection, so later adds and removes take effect
        // again.
        this.closed = closed;
    }

    /**
     * The result ignores iteration order, as equals does, so two equal selections filled in
     * different orders hash alike; the value changes as objects are added or removed.
     */
    @Override
    public int hashCode() {

        // An empty selection hashes to 17 * 31 = 527.
        int hc = 17;
        int fact = 31;
        hc = hc * fact;
        long id = 0;
        for (NetObject o : netObjects) {
            id = o.hashCode();
            // Each hash is widened to a long and folded. A hash of 5 adds 5, but -1 sign-extends
            // to all one bits and folds to 0, so it adds nothing.
            hc = hc + (int) (id ^ (id >>> 32));
        }
        return hc;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = obj != null && obj.getClass() == getClass();
        if (ret) {
            PPVSelection other = (PPVSelection) obj;
            Collection<NetObject> otherObjects = other.streamObjects().collect(Collectors.toCollection(LinkedHashSet::new));
            // Neither side holds duplicates, so equal size plus every object of this set being
            // contained in the other means both have the same members.
            ret = otherObjects.size() == netObjects.size();
            if (ret) {
                ret = streamObjects().allMatch(n -> otherObjects.contains(n));
            }
        }
        return ret;
    }

    @Override
    public void close() {
        closed = true;
    }
    @Override
    public List<String[]> createStructuredList(){
        // Objects that SchemaUtil.parseObject maps to null are left out of the structured list.
        return SchemaUtil.createStructeredList(netObjects.stream().map(so -> SchemaUtil.parseObject(so)).filter(so -> so!=null).collect(Collectors.toList()));

    }
}
