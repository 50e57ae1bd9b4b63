/*
 * Contract for graph nodes that wrap exactly one Instance.
 */
package de.daldavik.infocable.modules.signalpath.model;

import de.daldavik.infocable.model.instance.Instance;

public interface NodeInstance {
  Instance getInstance();
}
