/*
 * Models a point-to-point radio link between two wireless port instances, and narrows the base
 * connection's port getters to WirelessPortInstance. The name joins the parent instance names of
 * the access point side and the client side, in that order. Equality adds a check to the base
 * comparison that the two port pairs match regardless of order, while the hash uses only the id.
 */
package de.daldavik.infocable.model.wlan;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.WpoTyp;

import java.util.Objects;
import java.util.stream.Stream;

/**
 * Punkt zu Punkt-Funkverbindung zweier WirelessPortInstances.
 */
public class WlanPpv extends Ppv {

    public WlanPpv(long id, WirelessPortInstance wpoi1, WirelessPortInstance wpoi2) {
        super(id, wpoi1, wpoi2);
    }

    @Override
    public String getName() {
        Instance accessPointInstance = getInstance(WpoTyp.ACCESSPOINT);
        Instance clientInstance = getInstance(WpoTyp.CLIENT);
        // Example: an access point whose parent is named "AP1" and a client whose parent is named
        // "C7" give "AP1 C7".
        return String.format("%s %s", accessPointInstance.getName(), clientInstance.getName());
    }
    
    private Instance getInstance(WpoTyp wpoTyp) {
        // Port 1 is checked before port 2, so it wins when both have the same type; if no port has
        // the requested type, Optional.get throws NoSuchElementException.
        return Stream.of(getPortInstance1(), getPortInstance2())
            .filter(wpoi -> wpoi.getWpoTyp() == wpoTyp)
            .findFirst()
            .map(PortInstance::getParentInstance)
            .get();
    }    
    
    @Override
    public WirelessPortInstance getPortInstance1() {
        return (WirelessPortInstance) super.getPortInstance1();
    }
    
    @Override
    public WirelessPortInstance getPortInstance2() {
        return (WirelessPortInstance) super.getPortInstance2();
    }
    
    @Override
    public boolean equals(Object obj) {
        // The port check ignores order: each own port only needs an equal match among the other's
        // two, so (A,B) matches (B,A).
        return super.equals(obj) 
               &&
               (
                Stream.of(getPortInstance1(), getPortInstance2()).allMatch(wpoi -> Stream.of(((WlanPpv)obj).getPortInstance1(), ((WlanPpv)obj).getPortInstance2()).anyMatch(otherWpoi -> Objects.equals(wpoi, otherWpoi)))
               );
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XOR of its high and low halves; this agrees with
        // equals as long as equal links share an id.
        result = prime * result + (int) (getId() ^ (getId() >>> 32));
        return result;
    }

}
