/*
 * Bundles four layout option groups (node, alignment, edge and port) for PPV layouts into one
 * options object. The constructor subscribes one listener to every group, and it re-fires each
 * group's property change under the same name, so a listener on the bundle hears every change.
 * Saving and loading hand the same AppData to each group in a fixed order. getCopy copies each
 * group and builds a new bundle, which wires its own forwarding to the copies.
 */
package de.daldavik.infocable.modules.signalpath.schema.options;

import de.daldavik.core.app.AppData;
import de.daldavik.core.options.Options;
import de.daldavik.core.options.app.AppDataOptions;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.DoubleColumnLayoutPreparator;

import java.beans.PropertyChangeListener;

/**
 * Verbindet Layout-Optionen für die PPVs zusammen (Knoten, ...).
 */
public class PPVLayoutOptions extends Options implements AppDataOptions {

    private NodeOptions nodeOptions;
    private AlignmentOptions alignmentOptions;
    private EdgeOptionsPPV edgeOptions;
    private PortOptions portOptions;


    /**
     * Holds whether ports are placed on two sides and which side heuristic picks a port's side. A
     * new instance starts with twoSided false and VARIABLE, but loading with no stored value sets
     * twoSided to true.
     */
    public static class PortOptions extends Options implements AppDataOptions {
        public static final String LAYOUTOPTION_PORTSIDE = "portSide";
        public static final String LAYOUTOPTION_TWOSIDED = "twoSided";

        private boolean twoSided;
        private DoubleColumnLayoutPreparator.SideHeuristic side = DoubleColumnLayoutPreparator.SideHeuristic.VARIABLE;

        public PortOptions() {}

        public PortOptions(boolean twoSided, DoubleColumnLayoutPreparator.SideHeuristic side) {
            this.twoSided = twoSided;
            this.side = side;
        }

        /**
         * Builds the copy through the constructor rather than the setters, so creating it fires no
         * property change events.
         */
        public PortOptions getCopy() {
            return new PortOptions(this.twoSided, this.side);
        }

        public boolean isTwoSided() {
            return twoSided;
        }

        public void setTwoSided(boolean b) {
            boolean old = this.twoSided;
            this.twoSided = b;
            this.firePropertyChange(LAYOUTOPTION_TWOSIDED, old, this.twoSided);
        }

        public DoubleColumnLayoutPreparator.SideHeuristic getSide() {
            return side;
        }

        public void setSide(DoubleColumnLayoutPreparator.SideHeuristic h) {
            var old = side;
            this.side = h;
            this.firePropertyChange(LAYOUTOPTION_PORTSIDE, old, this.side);
        }

        @Override
        public void saveOption(AppData appData) {
            // The enum is stored as an int, converted by
            // EdgeOptionsPPV.transformLabelSideHeuristic; loadOption uses the overload in the
            // other direction, so both must stay inverse to each other.
            appData.setInt(LAYOUTOPTION_PORTSIDE, EdgeOptionsPPV.transformLabelSideHeuristic(this.side));
            appData.setBoolean(LAYOUTOPTION_TWOSIDED, this.twoSided);
        }

        public void loadOption(AppData appData) {
            // Goes through the setters, so each loaded value fires a change event that a parent
            // bundle forwards. A missing side key is read as 1 before conversion.
            this.setSide(EdgeOptionsPPV.transformLabelSideHeuristic(appData.getInt(LAYOUTOPTION_PORTSIDE, 1)));
            this.setTwoSided(appData.getBoolean(LAYOUTOPTION_TWOSIDED, true));
        }
    }

    /**
     * Every argument must be non-null, because the constructor registers the forwarding listener
     * on each one.
     */
    public PPVLayoutOptions(NodeOptions nodeOptions, AlignmentOptions alignmentOptions, EdgeOptionsPPV edgeOptions, PortOptions portOptions) {
        this.nodeOptions = nodeOptions;
        this.alignmentOptions = alignmentOptions;
        this.edgeOptions = edgeOptions;
        this.portOptions = portOptions;

        // Keeps the child's property name, old value and new value unchanged, so bundle listeners
        // tell the groups apart by property name, for example "portSide".
        PropertyChangeListener pcl = l -> this.firePropertyChange(l.getPropertyName(), l.getOldValue(), l.getNewValue());
        nodeOptions.addPropertyChangeListener(pcl);
        alignmentOptions.addPropertyChangeListener(pcl);
        edgeOptions.addPropertyChangeListener(pcl);
        portOptions.addPropertyChangeListener(pcl);
    }

    /**
     * Each group is copied through its own getCopy, so later changes to the copy do not reach the
     * original or its listeners.
     */
    public PPVLayoutOptions getCopy() {
        return new PPVLayoutOptions(this.nodeOptions.getCopy(),
                this.alignmentOptions.getCopy(),
                this.edgeOptions.getCopy(),
                this.portOptions.getCopy());
    }

    public NodeOptions getNodeOptions() {
        return nodeOptions;
    }

    public AlignmentOptions getAlignmentOptions() {
        return alignmentOptions;
    }

    public EdgeOptionsPPV getEdgeOptions() {
        return edgeOptions;
    }

    public PortOptions getPortOptions() {
        return portOptions;
    }

    @Override
    public void saveOption(AppData appData) {
        this.getNodeOptions().saveOption(appData);
        this.getAlignmentOptions().saveOption(appData);
        this.getEdgeOptions().saveOption(appData);
        this.getPortOptions().saveOption(appData);
    }

    public void loadOption(AppData appData) {
        // Each group's load may fire events, which arrive at bundle listeners in this order: node,
        // alignment, edge, port.
        this.getNodeOptions().loadOption(appData);
        this.getAlignmentOptions().loadOption(appData);
        this.getEdgeOptions().loadOption(appData);
        this.getPortOptions().loadOption(appData);
    }
}
