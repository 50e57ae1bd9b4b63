package de.daldavik.infocable.modules.connections.muxpatch.view;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.muxpatch.model.PoiMux;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch.view.PoiPatchSorter;

import java.util.Objects;

/**
 * Sortiert PoiConnect-Objekte wie PoiPatchSorter; bei Gleichheit werden
 * Objekte der Klasse PoiMux zusätzlich nach dem Namen des Ports getPoiH() sortiert.
 */
public class PoiMuxSorter extends PoiPatchSorter {

    public PoiMuxSorter(IfcaDatabase database) {
        super(database);
    }

    @Override
    public int compare(PoiConnect o1, PoiConnect o2) {
        // Falls back to the port name only when the patch order sees a tie.
        int rc = super.compare(o1, o2);
        if ((rc == 0) && (o1 instanceof PoiMux) && (o2 instanceof PoiMux)) {
            PortInstance ph1 = ((PoiMux) o1).getPoiH();
            PortInstance ph2 = ((PoiMux) o2).getPoiH();
            // If either port is null, the tie stays 0, so such entries keep patch order only.
            if (Objects.nonNull(ph1) && Objects.nonNull(ph2)) {
                // Plain String order, so it is case-sensitive and "P10" sorts before "P2".
                rc = ph1.getName().compareTo(ph2.getName());
            }
        }
        return rc;
    } // Methode compare()

} // class PoiMuxSorter
