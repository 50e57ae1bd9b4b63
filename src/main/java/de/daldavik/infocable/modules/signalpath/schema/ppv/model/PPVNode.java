/*
 * A node of the PPV column layout that wraps an instance and gives access to the PPV edges
 * attached to it.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.model;

import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.schema.layout.AbstractColumnLayoutNode;
import de.daldavik.infocable.modules.signalpath.model.CablePPV;
import de.daldavik.infocable.modules.signalpath.model.RootInstance;

import java.util.Optional;

public class PPVNode extends AbstractColumnLayoutNode<PPVNode,PPVEdge> {
    /**
     * @param instance die korrespondierende Instanz
     */
    public PPVNode(Instance instance, RootInstance root) {
       super(instance,root);
    }

    public Optional<PPVEdge> getEdge(CablePPV cable){
        // If several edges share the cable, findAny may return any one of them; the result is
        // empty when none matches.
        return streamEdges().filter(e -> e.getCablePPV().equals(cable)).findAny();
    }

    @Override
    public PPVNode getNodeInstance() {
        return this;
    }
}
