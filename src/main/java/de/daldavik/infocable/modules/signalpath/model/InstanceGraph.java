/*
 * Models connections at the instance level as a directed port graph. Each InstanceNode wraps one
 * Instance and owns an undirected transit graph whose nodes are that instance's ports.
 * InstancePpvEdge links ports of two different nodes and carries a Ppv. Both edge kinds inherit an
 * insertion-ordered collection of SignalPaths. findPort can only return ports that were added to
 * some node's transit graph, so ports must be registered there before lookups succeed.
 */
package de.daldavik.infocable.modules.signalpath.model;

import de.daldavik.cafm.math.graph.DirectedGraph;
import de.daldavik.cafm.math.graph.DirectedPortGraph;
import de.daldavik.cafm.math.graph.UndirectedGraph;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Schaltplan Klasse für die Verbindungen auf Instanz-Ebene.
 *
 */
public class InstanceGraph extends DirectedPortGraph<
    InstanceGraph.InstanceNode, InstanceGraph.InstanceNodePort, InstanceGraph.InstancePpvEdge> {
  
  /**
   * The start and end nodes are not stored. They are read from the parents of the two ports on
   * every call, so the edge always joins the nodes that own its ports.
   */
  public static class InstancePpvEdge extends InstanceSignalpathEdge
      implements PortEdge<InstanceNode, InstanceNodePort> {
    private Ppv ppv;

    public InstancePpvEdge(Ppv ppv, InstanceNodePort startPort, InstanceNodePort endPort) {
      super(startPort, endPort);
      this.ppv = ppv;
    }

    @Override
    public InstanceNode getStartNode() {
      return startPort.getParent();
    }

    @Override
    public InstanceNode getEndNode() {
      return endPort.getParent();
    }

    @Override
    public InstanceNodePort getStartPort() {
      return startPort;
    }

    @Override
    public InstanceNodePort getEndPort() {
      return endPort;
    }

    public Ppv getPpv() {
      return ppv;
    }
  }
  
  public static class InstanceTransitGraph extends UndirectedGraph<InstanceNodePort, InstanceTransitEdge> {

    public InstanceTransitGraph(Object core) {
      super(core);
    }

    /**
     * Collects the port, its direct neighbours, and the neighbours of those neighbours, so the
     * search reaches exactly two hops. The LinkedHashSet keeps first-seen order and drops repeats,
     * such as the port reappearing as its neighbour's neighbour. Example: in a chain a–b–c–d the
     * group of a is {a, b, c}, and d is not reached.
     */
    public Collection<InstanceNodePort> getTransitGroup(InstanceNodePort port) {
      Collection<InstanceNodePort> ports = new LinkedHashSet<>();
      Collection<InstanceNodePort> transit = getAdjacentNodes(port);

      ports.add(port);
      ports.addAll(transit);
      ports.addAll(transit.stream()
          .flatMap(n -> getAdjacentNodes(n).stream())
          .collect(Collectors.toList()));

      return ports;
    }

  }
  
  /**
   * Shared base for both edge kinds. The ports are package-visible so subclasses can expose them
   * through their own interfaces. Signal paths are held in a LinkedHashSet, so adding one that is
   * already equal to a stored path has no effect and iteration follows insertion order.
   */
  public static abstract class InstanceSignalpathEdge {
    InstanceNodePort startPort;
    InstanceNodePort endPort;

    private Collection<SignalPath> signalpaths;

    public InstanceSignalpathEdge(InstanceNodePort startPort, InstanceNodePort endPort) {
      this.signalpaths = new LinkedHashSet<>();

      this.startPort = startPort;
      this.endPort = endPort;
    }

    public void addSignalpath(SignalPath signalpath) {
      signalpaths.add(signalpath);
    }

    public Stream<SignalPath> streamSignalpaths() {
      return signalpaths.stream();
    }
  }
  
  /**
   * Edge between two ports inside the same instance. It satisfies both the directed and undirected
   * edge contracts, so it can be placed in the undirected transit graph while keeping a start and
   * end.
   */
  public static class InstanceTransitEdge extends InstanceSignalpathEdge
      implements DirectedGraph.DirectedEdge<InstanceNodePort>, UndirectedGraph.UndirectedEdge<InstanceNodePort> {

    public InstanceTransitEdge(InstanceNodePort startPort, InstanceNodePort endPort) {
      super(startPort, endPort);
    }

    @Override
    public InstanceNodePort getStartNode() {
      return startPort;
    }

    @Override
    public InstanceNodePort getEndNode() {
      return endPort;
    }

    /**
     * Returns a single element when start and end are the same port, because the set removes the
     * duplicate.
     */
    public Set<InstanceNodePort> getNodes() {
      Set<InstanceNodePort> portSet = new LinkedHashSet<>();

      portSet.add(startPort);
      portSet.add(endPort);

      return portSet;
    }
  }
  
  public static class InstanceNode {
    private Instance instance;
    private InstanceTransitGraph graph;

    public InstanceNode(Instance instance) {
      this.instance = instance;
      // Every node gets its own transit graph, built with the wrapped instance as its core object.
      this.graph = new InstanceTransitGraph(instance);
    }

    public Instance getInstance() {
      return instance;
    }

    public InstanceTransitGraph getGraph() {
      return graph;
    }
  }
  
  public static class InstanceNodePort implements NodePort<InstanceNode> {
    private PortInstance port;
    private InstanceNode parent;

    public InstanceNodePort(PortInstance port, InstanceNode parent) {
      this.port = port;
      this.parent = parent;
    }

    @Override
    public InstanceNode getParent() {
      return parent;
    }

    public PortInstance getPort() {
      return port;
    }
  }
  
  public InstanceGraph(Object core) {
    super(core);
  }

  /**
   * Searches every node's transit graph in node stream order and returns the first port whose
   * PortInstance is equal to the argument. The result is empty when no transit graph contains that
   * port.
   */
  public Optional<InstanceNodePort> findPort(PortInstance poi) {
    return streamNodes()
        .flatMap(n -> n.getGraph().getNodes().stream())
        .filter(p -> p.getPort().equals(poi))
        .findFirst();
  }

}
