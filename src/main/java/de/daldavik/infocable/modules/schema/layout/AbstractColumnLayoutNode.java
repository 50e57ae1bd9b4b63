/*
 * Layout node that keeps its ports keyed by PortInstance, each wrapped in a NodeInstancePort tied
 * to getNodeInstance(), together with the transit ports recorded for each one. A clicked flag is
 * also stored. ColumnLayoutEdgeNodeGraphPreparator.createLNode uses these: a clicked node (or
 * allPorts) gets an LPort for every port in streamPorts, otherwise only for connected ports plus
 * their transit ports. Ports must be registered through addPortInstance before addTransitPorts has
 * any effect.
 */
package de.daldavik.infocable.modules.schema.layout;

import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.signalpath.model.AbstractNode;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;
import de.daldavik.infocable.modules.signalpath.model.NodeInstance;
import de.daldavik.infocable.modules.signalpath.model.NodeInstancePort;
import de.daldavik.infocable.modules.signalpath.model.RootInstance;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public abstract class AbstractColumnLayoutNode<T extends NodeInstance, S extends CableEdge<T>> extends AbstractNode<T, S>
                                     implements ColumnLayoutEdgeNodeGraphPreparator.PPVLayoutNode<T, S> {

    private boolean clicked;
    /**
     * Insertion order is kept, so streamPorts yields ports in the order they were added, which is
     * the order their LPorts are created.
     */
    private Map<PortInstance, NodeInstancePort<T>> portMap = new LinkedHashMap<>();

    public AbstractColumnLayoutNode(Instance instance, RootInstance root) {
        super(instance, root);
    }




    /**
     * A port already present is ignored entirely, including the transPorts passed with it; use
     * addTransitPorts to add more to an existing port.
     */
    public void addPortInstance(PortInstance portInstance, Collection<PortInstance> transPorts) {
        if(portMap.get(portInstance) == null) {
            portMap.put(portInstance, new NodeInstancePort<>(portInstance, getNodeInstance()));
            addTransitPorts(portInstance, transPorts);
        }
    }

    public void addTransitPorts(PortInstance portInstance, Collection<PortInstance> transPorts) {
        // For a port not yet registered this does nothing.
        NodeInstancePort<T> p = portMap.get(portInstance);
        if(p != null) {
            p.addTransitPorts(transPorts);
        }
    }

    @Override
    public Stream<PortInstance> streamTransitPorts(PortInstance poi) {
        NodeInstancePort<T> port = portMap.get(poi);
        // An unregistered port yields an empty stream instead of null.
        return port != null ? port.streamTransitPorts() : Stream.empty();
    }

    @Override
    public Stream<NodeInstancePort<T>> streamPorts() {
        return portMap.values().stream();
    }

    @Override
    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
