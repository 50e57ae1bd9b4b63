/*
 * A node instance that also exposes its root instance.
 */
package de.daldavik.infocable.modules.signalpath.model;

public interface NetInstance extends NodeInstance {
  RootInstance getRootInstance();
}
