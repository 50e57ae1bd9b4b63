/*
 * Caches instance-id lists per structure id for PortAuswahlMethods, which reads an entry with
 * getKtiIds and stores a freshly queried list with putKtiIds on a miss; clear() drops all entries
 * so they are queried again.
 */
package de.daldavik.infocable.modules.portauswahl.database;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.factory.IfcaFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortAuswahlFactory extends IfcaFactory {

    /**
     * The key is a structure id and the value is its instance ids; reads and writes lock on this
     * map.
     */
    private final Map<Long, List<Long>> stIdKtiIdMap = new HashMap<>(2);

    public PortAuswahlFactory(IfcaDatabase database) {
        super(database);
    }

    @Override
    protected void clear() {
        stIdKtiIdMap.clear();
    }

    List<Long> getKtiIds(long stId) {
        synchronized (stIdKtiIdMap) {
            return stIdKtiIdMap.get(stId);
        }
    }

    void putKtiIds(long stId, List<Long> ktiIds) {
        synchronized (stIdKtiIdMap) {
            stIdKtiIdMap.put(stId, ktiIds);
        }
    }

}
