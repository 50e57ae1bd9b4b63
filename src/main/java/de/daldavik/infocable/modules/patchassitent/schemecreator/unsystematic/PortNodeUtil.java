/*
 * Finds the port node that wraps a given J2D port instance by a linear scan with equals; it
 * returns the first match in list order, or null when no node matches.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator.unsystematic;

import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;

import java.util.List;

public class PortNodeUtil {
	
	public static J2DServerPortNodePatchAssistent findPatchAssistentNode(
			List<J2DServerPortNodePatchAssistent> portNodes, 
			J2DPortInstance portInstance) {
		for(J2DServerPortNodePatchAssistent node : portNodes) {
			if(node.getJ2DportInstance().equals(portInstance)) {
				return node;
			}
		}
		return null;
	}

}
