/*
 * Graph node for one instance and its root that sets AbstractNode's node and edge types to
 * BlinkNode and BlinkEdge.
 */
package de.daldavik.infocable.modules.signalpath.blink.model;

import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.signalpath.model.AbstractNode;
import de.daldavik.infocable.modules.signalpath.model.RootInstance;

public class BlinkNode extends AbstractNode<BlinkNode,BlinkEdge>{

	public BlinkNode(Instance instance, RootInstance root) {
		super(instance, root);
	}


}
