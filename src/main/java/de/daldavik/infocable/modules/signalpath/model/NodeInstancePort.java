/*
 * Pairs a PortInstance with its parent node and accumulates the ports reachable in transit from
 * it. The LinkedHashSet keeps transit ports unique and in the order they were added, whether they
 * came one at a time or as a collection.
 */
package de.daldavik.infocable.modules.signalpath.model;

import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.stream.Stream;

public class NodeInstancePort<T extends NodeInstance> {
  private PortInstance port;
  private Collection<PortInstance> transitPorts;
  private T parent;

  public NodeInstancePort(PortInstance port, T parent) {
    this.port = port;
    this.parent = parent;

    transitPorts = new LinkedHashSet<>();
  }

  public PortInstance getPort() {
    return port;
  }

  public T getParent() {
    return parent;
  }

  public Stream<PortInstance> streamTransitPorts() {
    return transitPorts.stream();
  }

  public void addTransitPorts(Collection<PortInstance> tpois) {
    transitPorts.addAll(tpois);
  }

  public void addTransitPort(PortInstance tpoi) {
    transitPorts.add(tpoi);
  }

}
