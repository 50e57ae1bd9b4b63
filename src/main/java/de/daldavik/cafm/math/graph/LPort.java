package de.daldavik.cafm.math.graph;

/**
 * A port of an {@link LNode}: the place where edges attach. Its x is the offset from the centre of
 * the parent; NaN means it has not been placed yet.
 */
public class LPort implements DirectedPortGraph.NodePort<LNode> {

    /**
     * The port of a node that stands inside an inner graph for a port of the parent node. It sits
     * on its own dummy node and is joined to a port of a node of the inner graph.
     */
    public static class DummyPort extends LPort {

        private final LPort port;
        private final LPort parentPort;

        /**
         * @param parent     the dummy node carrying this port
         * @param port       the port inside the inner graph it is joined to
         * @param parentPort the port of the parent node it stands for
         */
        public DummyPort(LNode parent, LPort port, LPort parentPort) {
            // A dummy port starts with null data, like any port made without data.
            super(parent);
            this.port = port;
            this.parentPort = parentPort;
        }

        public LPort getPort() {
            return port;
        }

        public LPort getParentPort() {
            return parentPort;
        }
    }

    private final LNode parent;
    private Object data;
    /**
     * NaN stays the mark of an unplaced port. Since NaN equals nothing, not even itself, test for
     * it with Double.isNaN and never with ==.
     */
    private double x = Double.NaN;

    public LPort(LNode parent) {
        this(parent, null);
    }

    public LPort(LNode parent, Object data) {
        this.parent = parent;
        this.data = data;
    }

    @Override
    public LNode getParent() {
        return parent;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    /**
     * Forgets the placement.
     */
    public void reset() {
        // Only x goes back to NaN; the parent and the data are kept.
        x = Double.NaN;
    }
}
