/*
 * Edge between two PortInstances that satisfies both the directed and undirected graph contracts.
 * Its start and end are the first and second constructor arguments.
 */
package de.daldavik.infocable.modules.signalpath.model;

import de.daldavik.cafm.math.graph.DirectedGraph;
import de.daldavik.cafm.math.graph.UndirectedGraph;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.LinkedHashSet;
import java.util.Set;

public class TransitEdge implements DirectedGraph.DirectedEdge<PortInstance>, UndirectedGraph.UndirectedEdge<PortInstance> {

  private PortInstance poi1;
  private PortInstance poi2;

  public TransitEdge(PortInstance poi1, PortInstance poi2) {
    this.poi1 = poi1;
    this.poi2 = poi2;
  }

  /**
   * Returns the ports in start, end order. It holds a single entry when both ends are the same
   * port.
   */
  public Set<PortInstance> getNodes() {
    LinkedHashSet<PortInstance> ports = new LinkedHashSet<PortInstance>();

    ports.add(poi1);
    ports.add(poi2);

    return ports;
  }

  @Override
  public PortInstance getStartNode() {
    return poi1;
  }

  @Override
  public PortInstance getEndNode() {
    return poi2;
  }

}
