/*
 * Describes a patch cable: its instance, installation type, optional free length, manufacturer,
 * supplier and the cable ports on its left and right sides. The first constructor takes a given
 * type and leaves free length unset and companies null; the second always marks the cable NEW and
 * records length and companies. Port lists are kept as passed and read only through streams.
 */
package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.organisation.Company;

import java.util.List;
import java.util.stream.Stream;

public class PatchCable {
    private Instance instance;
    private InstType type;
    /**
     * -1 marks no free length; isFreeLength is true for any value from 0 up, so 0 counts as a set
     * length.
     */
    private double freeLength = -1;
    private Company manufacturer = null;
    private Company supplier = null;
    private List<CablePort> left, right;

    public PatchCable(Instance instance, InstType type, List<CablePort> left, List<CablePort> right) {
        this.instance = instance;
        this.type = type;
        this.left = left;
        this.right = right;
    }

    public PatchCable(Instance instance, double freeLength, Company manufacturer, Company supplier, List<CablePort> left, List<CablePort> right) {
        this.instance = instance;
        this.type = InstType.NEW;
        this.freeLength = freeLength;
        this.manufacturer = manufacturer;
        this.supplier = supplier;
        this.left = left;
        this.right = right;
    }

    public Instance getInstance() {
        return instance;
    }

    public InstType getType() {
        return type;
    }

    public double getFreeLength() {
        return freeLength;
    }

    public Company getManufacturer() {
        return manufacturer;
    }

    public Company getSupplier() {
        return supplier;
    }

    public boolean isFreeLength() {
        return this.freeLength >= 0;
    }

    public Stream<CablePort> streamLeftPorts() {
        // Streams the list given to the constructor, so a null list fails here rather than giving
        // an empty stream.
        return left.stream();
    }

    public Stream<CablePort> streamRightPorts() {
        return right.stream();
    }

    public static class CablePort {

        public static enum State {
            FREE, // cable weiselektor 0:n not yet connected
            CONNECTED, // cable weiselektor 0:n connected via connect cable
            SELECTED
        };

        private Port port;
        private State state;

        /**
         * A port built from a catalog Port starts FREE; the PortInstance constructor takes the
         * port from poi.getPort() and then replaces that state with the given one.
         */
        public CablePort(Port port) {
            this.port = port;
            this.state = State.FREE;
        }

        public CablePort(PortInstance poi, State state) {
            this(poi.getPort());
            this.state = state;
        }

        
        public Port getPort() {
            return port;
        }

        public State getState() {
            return state;
        }

        public void setState(State state) {
            this.state = state;
        }

        
    }
}
