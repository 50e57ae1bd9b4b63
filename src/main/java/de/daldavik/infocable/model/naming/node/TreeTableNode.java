/*
 * Node contract for the naming tree table, tying a node to its net object, parent and blocked
 * flag.
 */
package de.daldavik.infocable.model.naming.node;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.infocable.model.core.NetObject;

/**
 * Knoteninterface für die Baumtabelle der Namensvergabe.
 *
 */
public interface TreeTableNode {

  NetObject getNetObject();

  /**
   * No scene object by default.
   */
  default SceneObject getSceneObject() {
    return null;
  }

  String getName();

  TreeTableNode getParent();

  <T extends TreeTableNode> void setParent(T parentNode);

  void setBlocked(boolean flag);

  boolean isBlocked();
}
