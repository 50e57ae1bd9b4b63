/*
 * Layout node for one instance in the column layout of the signal path merge, tagged with the left
 * or right side. It acts as its own node instance.
 */
package de.daldavik.infocable.modules.connections.signalpaths.layout.model;

import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.schema.layout.AbstractColumnLayoutNode;
import de.daldavik.infocable.modules.signalpath.model.RootInstance;

public class SpInstanceNode extends AbstractColumnLayoutNode<SpInstanceNode, SpPpvEdge> {

    /**
     * Fixed at construction; SpMergeLayout.streamNodes selects nodes by this flag.
     */
    private boolean left;

    public SpInstanceNode(Instance instance, RootInstance root, boolean left) {
        super(instance, root);
        this.left = left;
    }

    public boolean isLeft() {
        return left;
    }

    @Override
    public SpInstanceNode getNodeInstance() {
        return this;
    }

}
