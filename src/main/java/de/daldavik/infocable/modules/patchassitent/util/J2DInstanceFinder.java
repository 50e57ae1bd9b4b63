/*
 * Searches a J2D scene graph depth first for the node bound to a given instance or port instance,
 * matching by id. Both methods check the group first and then its children in order. They return
 * the first match found, or null when the subtree has no match.
 */
package de.daldavik.infocable.modules.patchassitent.util;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.Objects;

public class J2DInstanceFinder {

	/**
	 * A group matches when it is a J2DInstance whose instance id equals the id searched for.
	 * Otherwise each child is searched in turn and the first non-null result is returned. Every
	 * child is cast to J2DGroup, so a child node that is not a group makes the cast fail.
	 */
	public static J2DInstance findJ2DInstance(J2DGroup j2dGroup,
			Instance instance) {
		J2DInstance j2dInstance = null;

		if (!(j2dGroup instanceof J2DInstance)
				|| ((J2DInstance) j2dGroup).getInstance().getId() != instance
						.getId()) {

			for (J2DNode child : j2dGroup.getSceneGraphChildren()) {
				j2dInstance = findJ2DInstance((J2DGroup) child, instance);
				if (Objects.nonNull(j2dInstance)) {
					return j2dInstance;
				}
			}

		} else {
			j2dInstance = (J2DInstance) j2dGroup;
		}

		return j2dInstance;
	}

	/**
	 * Works the same way as findJ2DInstance, but matches J2DPortInstance nodes by their port
	 * instance id.
	 */
	public static J2DPortInstance findJ2DPortInstance(J2DGroup j2dGroup,
			PortInstance instance) {
		J2DPortInstance j2dInstance = null;

		if (!(j2dGroup instanceof J2DPortInstance)
				|| ((J2DPortInstance) j2dGroup).getInstance().getId() != instance
						.getId()) {

			for (J2DNode child : j2dGroup.getSceneGraphChildren()) {
				j2dInstance = findJ2DPortInstance((J2DGroup) child, instance);
				if (Objects.nonNull(j2dInstance)) {
					return j2dInstance;
				}
			}

		} else {
			j2dInstance = (J2DPortInstance) j2dGroup;
		}

		return j2dInstance;
	}
}
