/*
 * Pairs each port text object with the POI id whose database rows decide its text, so that query
 * results can be mapped back to the objects they fill. The constructor keeps only objects whose
 * port instance passes the predicate. addPortTextDbObject files an extra pairing under another
 * POI's id. poiIds feeds the batched id queries, and getPortTextDbObjects finds the objects for
 * one returned row.
 */
package de.daldavik.infocable.geom.app.db.text.instance;

import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.geom.app.model.text.PortTextDbObject;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * Wraps a list of {@link PortTextDbObject} with POI ids
 */
class PortTextDbObjectWrapping {

    private final List<PortTextDbObjectWrapper> portTextDbObjectWrappers = new ArrayList<>(2);

    PortTextDbObjectWrapping(Collection<PortTextDbObject> portTextDbObjects, Predicate<PortInstance> predicatePortInstance) {
        // The cast assumes every text net object here is a PortInstance; any other type throws
        // ClassCastException.
        portTextDbObjects.stream()
                .filter(portTextElement -> predicatePortInstance.test((PortInstance) portTextElement.getTextNetObject()))
                .map(PortTextDbObjectWrapper::new)
                .forEach(portTextDbObjectWrappers::add);
    }

    void addPortTextDbObject(long poiId, PortTextDbObject portTextDbObject) {
        synchronized (portTextDbObjectWrappers) {
            PortTextDbObjectWrapper portTextDbObjectWrapper = new PortTextDbObjectWrapper(portTextDbObject);
            portTextDbObjectWrapper.setPoiId(poiId);
            portTextDbObjectWrappers.add(portTextDbObjectWrapper);
        }
    }

    IdIterator<Long> poiIds() {
        synchronized (portTextDbObjectWrappers) {
            // A wrapper whose POI id was never set reports its port instance's own id, so each id
            // here is the POI whose rows are read.
            return new IdIterator<>(portTextDbObjectWrappers.stream().map(PortTextDbObjectWrapper::getPoiId));
        }
    }

    Iterable<PortTextDbObject> getPortTextDbObjects(long poiId) {
        synchronized (portTextDbObjectWrappers) {
            // The Iterable streams the list again on every iteration, so each lookup scans all
            // wrappers and sees wrappers added after this call.
            return () -> portTextDbObjectWrappers.stream()
                    .filter(poiIdTxtObj -> poiIdTxtObj.getPoiId() == poiId)
                    .map(PortTextDbObjectWrapper::getPortTextDbObject)
                    .iterator();
        }
    }

    @Override public String toString() {
        return getClass().getSimpleName() + " [size=" + portTextDbObjectWrappers.size() + "]";
    }
}
