/*
 * Pairs a Ppv with the port types at its two ends and a prId, and specialises that pairing for two
 * ways of connecting. WireConnectPpv adds a wire and its cable and is read by DBWirePatchData when
 * building a NewPpv. CableConnectPpv adds a patch cable with a catalog port and a port instance
 * per end, and DBCablePatchData collects these in a list. All fields are set in the constructors;
 * only the two cable port instances can change afterwards.
 */
package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;

public abstract class ConnectionPpv {

    private Ppv ppv;
    private PortType type1;
    private PortType type2;
    private long prId;
    
    public ConnectionPpv(Ppv ppv, PortType type1, PortType type2, long prId) {
        this.ppv = ppv;
        this.type1 = type1;
        this.type2 = type2;
        this.prId = prId;
    }

    public Ppv getPpv() {
        return ppv;
    }

    public PortType getType1() {
        return type1;
    }

    public PortType getType2() {
        return type2;
    }

    public long getPrId() {
        return prId;
    }

    public static class WireConnectPpv extends ConnectionPpv {

        private Wire wire;
        private Instance cable;

        public WireConnectPpv(Instance cable, Wire wire, Ppv ppv, PortType type1, PortType type2, long prId) {
            super(ppv, type1, type2, prId);
            this.wire = wire;
            this.cable = cable;
        }

        public Wire getWire() {
            return wire;
        }

        public Instance getCable() {
            return cable;
        }
    }

    public static class CableConnectPpv extends ConnectionPpv {

        private PatchCable patchCable;
        private PortInstance cablePortInstance1, cablePortInstance2;
        private Port cablePort1, cablePort2;

        /**
         * Ports come before port instances in the argument order; each end-1 value goes to a *1
         * field and each end-2 value to a *2 field.
         */
        public CableConnectPpv(PatchCable patchCable, Ppv ppv, PortType type1,
                PortType type2, long prId, Port cablePort1, Port cablePort2, PortInstance cablePoi1, PortInstance cablePoi2) {
            super(ppv, type1, type2, prId);
            this.patchCable = patchCable;
            this.cablePort1 = cablePort1;
            this.cablePort2 = cablePort2;
            this.cablePortInstance1 = cablePoi1;
            this.cablePortInstance2 = cablePoi2;
        }

        public PatchCable getPatchCable() {
            return patchCable;
        }

        public PortInstance getCablePortInstance1() {
            return cablePortInstance1;
        }

        public PortInstance getCablePortInstance2() {
            return cablePortInstance2;
        }

        public Port getCablePort1() {
            return cablePort1;
        }

        public Port getCablePort2() {
            return cablePort2;
        }

        /**
         * These setters let a port instance be supplied or replaced after construction, while the
         * catalog ports stay fixed.
         */
        public void setCablePortInstance1(PortInstance cablePortInstance1) {
            this.cablePortInstance1 = cablePortInstance1;
        }

        public void setCablePortInstance2(PortInstance cablePortInstance2) {
            this.cablePortInstance2 = cablePortInstance2;
        }

    }
}
