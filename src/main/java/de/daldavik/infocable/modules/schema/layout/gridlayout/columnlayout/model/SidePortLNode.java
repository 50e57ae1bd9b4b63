/*
 * Extends LNode with its own ordered set of side-tagged ports, kept apart from the node's in and
 * out ports. RegularGraphCreator reads this set to break ties when it places irregular ports.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model;

import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.infocable.modules.schema.layout.gridlayout.BigLPort;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.stream.Stream;

public class SidePortLNode extends LNode {

	/**
	 * BigLPort with a Side that can be changed later, as IrregularLPort does when it sets
	 * LEFT_RIGHT.
	 */
	public static class SideLPort extends BigLPort {
		// LEFT oder RIGHT separate Ports
		// LEFT_RIGHT --> irregular Port
		private Side side;

		public SideLPort(LNode parent, Side side, Object data) {
			super(parent, data);
			this.side = side;
		}

		public Side getSide() {
			return side;
		}

		public void setSide(Side side) {
			this.side = side;
		}

	}

	/**
	 * A LinkedHashSet ignores a port added twice and streams ports in insertion order.
	 */
	private Collection<SideLPort> ports = new LinkedHashSet<SidePortLNode.SideLPort>();

	public SidePortLNode(Object data) {
		super(data);
	}

	public void addLPort(SideLPort p) {
		ports.add(p);
	}

	public Stream<SideLPort> streamLPorts() {
		return ports.stream();
	}

}
