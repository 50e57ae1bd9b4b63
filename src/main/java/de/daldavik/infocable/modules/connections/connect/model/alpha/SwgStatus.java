package de.daldavik.infocable.modules.connections.connect.model.alpha;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.core.NetObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hilfklasse um den Status eines Ports bei (un)maskierten Verkabelungen zu führen
 *
 *
 */
public class SwgStatus extends PpvStatus {

    /**
     * Separate from any list in PpvStatus; it is created empty on first access.
     */
    private List<NetObject> swgList; //Liste der am POI angeschlossenen Signalpfade

    /**
     * Constriktor
     * @param ppv Das PPV mit dem gearbeitet werden soll
     * @param side Die Seite
     */
    public SwgStatus(Ppv ppv, int side) {
        // Status starts as null, as in PpvStatus.
        super(ppv, side);
    }

    public List<NetObject> getSwgList() {
        if (swgList == null) {
            swgList = new ArrayList<>();
        }
        return swgList;
    }

}
