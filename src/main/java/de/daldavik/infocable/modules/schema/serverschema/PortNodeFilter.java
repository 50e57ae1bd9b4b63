/*
 * Returns a new LinkedList holding only the occupied port nodes, in input order; the given list is
 * left unchanged, and an empty input gives an empty result.
 */
package de.daldavik.infocable.modules.schema.serverschema;

import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;

import java.util.LinkedList;
import java.util.List;

public class PortNodeFilter {
	
	
	public static LinkedList<J2DServerPortNodeImpl> getOccupiedPortNodes(List<J2DServerPortNodeImpl> portNodes) {
		
		LinkedList<J2DServerPortNodeImpl> occupiedPortNodes = new LinkedList<>(); 
		
		for(J2DServerPortNodeImpl node : portNodes) {
			if(node.isOccupied()) {
				occupiedPortNodes.add(node);
			}
		}
		
		return occupiedPortNodes;
	}

}
