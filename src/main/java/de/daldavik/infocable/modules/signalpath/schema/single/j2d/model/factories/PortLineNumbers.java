package de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories;

import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.Collection;
import java.util.stream.Stream;

/**
 * This class combines a list of port instances with some line number information.
 */
public class PortLineNumbers
{

    // -------------- inner classes ------------------

    /**
     * The classification of ports, used for distributing ports on a node consequently.
     */
    public static enum PortType
    {
        IN(),
        OUT(),
        IN_OUT();
    }

    /**
     * This class describes a port combined with line offset information and a
     * PortType.
     */
    public static class NumberedPort
    {
        private PortInstance port;
        private int number;
        private PortType type;
        /**
         * Ports start out distinct until set otherwise.
         */
        private boolean distinct=true;

        /**
         * Constructor
         *
         * @param port   The wrapped port instance.
         * @param number The line number this port should be vertically aligned on.
         * @param type   The PortType.
         */
        public NumberedPort(PortInstance port, int number, PortType type)
        {
            this.port = port;
            this.number = number;
            this.type = type;
        }

        public boolean isDistinct()
        {
            return distinct;
        }

        public void setDistinct(boolean distinct)
        {
            this.distinct = distinct;
        }

        public PortInstance getPort()
        {
            return port;
        }

        public int getNumber()
        {
            return number;
        }

        public PortType getType()
        {
            return type;
        }

        /**
         * The number can be changed after construction, which moves the port's label line the next
         * time labels are built.
         */
        public void setNumber(int number) {this.number = number;}

        public void setType(PortType type) {this.type = type;}
    }

    // -------------- attributes -------------------

    private Collection<NumberedPort> ports;

    /**
     * Constructor
     *
     * @param ports List of {@link NumberedPort} instances.
     */
    public PortLineNumbers(Collection<NumberedPort> ports)
    {
        // The collection is kept as given, not copied, so later changes to it show up in
        // streamPorts.
        this.ports = ports;
    }

    public Stream<NumberedPort> streamPorts() {return ports.stream();}
}
