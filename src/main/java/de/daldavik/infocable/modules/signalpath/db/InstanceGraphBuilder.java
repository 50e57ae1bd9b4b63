/*
 * Turns a SignalpathGraph of ports, transit edges and PPV edges into an InstanceGraph. First, each
 * instance's ports are split into transit groups, which are sets of ports joined by transit edges.
 * The simple graph makes one node per group. The merged graph starts from groups with no incoming
 * PPV edge, grows reachable groups along PPV edges and forward transit edges, and emits nodes in
 * the order instances become fully reached. Both end by adding PPV edges between mapped ports, and
 * portMap ties groups, nodes and edges together.
 */
package de.daldavik.infocable.modules.signalpath.db;

import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.signalpath.db.model.SignalpathGraph;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class InstanceGraphBuilder {

	/**
	 * Uses a fresh portMap and makes every group a one-group node, so an instance whose ports form
	 * two separate transit groups yields two nodes.
	 */
	public  InstanceGraph createSimpleInstanceGraph(SignalpathGraph spGraph) {
		Map<Long, Collection<TransitGroup>> transitGroups = createTransitGroups(spGraph);
		return createInstanceGraph(spGraph,transitGroups.values().stream().
					flatMap(m -> m.stream()).
					map(g -> Arrays.asList(g)).
					collect(Collectors.toList()),new LinkedHashMap<>());
	}

	/**
	 * Fills the caller's portMap while building. Groups that never become reachable, for example a
	 * PPV cycle with no entry, get no node, and PPV edges touching them are dropped.
	 */
	public InstanceGraph createMergedInstanceGraph(SignalpathGraph spGraph,
									Map<SignalpathGraph.PortInstancePort, InstanceGraph.InstanceNodePort> portMap) {
		Map<Long, Collection<TransitGroup>> transitGroups = createTransitGroups(spGraph);
		Map<Long, Collection<TransitGroup>> reachable = getReachableGroups(spGraph, transitGroups);

		List<Collection<TransitGroup>> OrderdTransitGroups = new ArrayList<>(2);
		Collection<SignalpathGraph.PortInstancePort> reached = new HashSet<>();
		// Each pass moves the groups of one instance from pending to emitted, so the loop ends
		// when either map is empty or no match is left.
		while(!(reachable.isEmpty()||transitGroups.isEmpty())) {
			Collection<TransitGroup> nextGroup = new LinkedHashSet<>();
			long id = getNextGroups(nextGroup, reachable, transitGroups);
			// getNextGroups may return -1 when no reachable group matches a pending one. The loop
			// ends then, because the lines below depend on a valid id being found.
			if(id < 0L) {
				break;
			}

			OrderdTransitGroups.add(nextGroup);
			// Ports of emitted groups count as reached. gatherReachablePorts follows PPV edges
			// only from these ports.
			reached.addAll(nextGroup.stream().flatMap(g->g.streamPorts()).collect(Collectors.toSet()));
			reachable.get(id).removeAll(nextGroup);
			transitGroups.get(id).removeAll(nextGroup);
			gatherReachablePorts(nextGroup, reached, spGraph, reachable);
			// Removing empty entries is required. An instance left with empty reachable and
			// pending lists would compare equal in getNextGroups and be picked again and again
			// without progress.
			cleanUp(transitGroups);
			cleanUp(reachable);
		}

		return createInstanceGraph(spGraph,OrderdTransitGroups,portMap );
	}

	/**
	 * Builds the starting set: for each instance, the groups where no port is the end of a PPV
	 * edge. cleanUp drops instances that have no such group.
	 */
	private Map<Long, Collection<TransitGroup>> getReachableGroups(SignalpathGraph graph, Map<Long, Collection<TransitGroup>> transitGroups) {
		Map<Long, Collection<TransitGroup>> reachable = new LinkedHashMap<>();
		for (Map.Entry<Long, Collection<TransitGroup>> e : transitGroups.entrySet()) {
			reachable.put(e.getKey(), e.getValue().stream().
					filter(g -> g.streamPorts().
							allMatch(p -> graph.streamPpvEdgesEndingAt(p).
									count() == 0L)).collect(Collectors.toCollection(LinkedHashSet::new)));
		}
		cleanUp(reachable);
		return reachable;
	}

	/**
	 * Adds nodes in the given order and then PPV edges. The node step must fill portMap first,
	 * because addEdges links only ports found in it.
	 */
	private InstanceGraph createInstanceGraph(SignalpathGraph spGraph,
									Collection<Collection<TransitGroup>> groupedGroups,
									Map<SignalpathGraph.PortInstancePort, InstanceGraph.InstanceNodePort> portMap) {
		InstanceGraph graph = new InstanceGraph(spGraph);
		for (Collection<TransitGroup> group : groupedGroups) {
			graph.addNode(createInstanceNode(group, portMap));
		}

		addEdges(graph, spGraph, portMap);
		return graph;
	}

	private void addEdges(InstanceGraph graph, SignalpathGraph spGraph,
									Map<SignalpathGraph.PortInstancePort, InstanceGraph.InstanceNodePort> portMap) {
		for (SignalpathGraph.SignalpathEdge e : spGraph.getEdges()) {
			if (e instanceof SignalpathGraph.PpvEdge) {
				SignalpathGraph.PpvEdge model = (SignalpathGraph.PpvEdge) e;
				InstanceGraph.InstanceNodePort start = portMap.get(model.getStartNode());
				InstanceGraph.InstanceNodePort end = portMap.get(model.getEndNode());
				// Skips PPV edges whose end ports belong to groups that were never turned into
				// nodes.
				if(start == null || end == null) {
					continue;
				}
				InstanceGraph.InstancePpvEdge newEdge =
						new InstanceGraph.InstancePpvEdge(model.getObject(), start, end);

				e.streamSignalpaths().forEach(sp -> newEdge.addSignalpath(sp));
				graph.addEdge(newEdge);
			}

		}

	}

	/**
	 * Fills groups and returns the instance id, or -1 when nothing matches. It first looks for an
	 * instance whose reachable groups equal all of its pending groups, so the parts of an instance
	 * become one node once all are reachable. Failing that, it takes those reachable groups of an
	 * instance that equal a pending one.
	 */
	private long getNextGroups(Collection<TransitGroup> groups, Map<Long, Collection<TransitGroup>> reachable,
						 Map<Long, Collection<TransitGroup>> transitGroups) {
		long id = -1L;

		for(Map.Entry<Long,Collection<TransitGroup>> e : reachable.entrySet()) {
			Collection<TransitGroup> tgs = transitGroups.get(e.getKey());
			if(tgs != null) {
				if (equal(e.getValue(), tgs)) {
					id = e.getKey();
					groups.addAll(tgs);
					break;
				}
			}
		}

		if(id < 0L) {
			for(Map.Entry<Long,Collection<TransitGroup>> e : reachable.entrySet()) {
				if(id > 0L) {
					break;
				}

				Collection<TransitGroup> tgs = transitGroups.get(e.getKey());
				if(tgs != null) {
					Stream<TransitGroup> next =
							e.getValue().stream().filter(g -> tgs.stream().anyMatch(tg -> tg.equals(g)));
					List<TransitGroup> allGroups = next.collect(Collectors.toList());
					if(!allGroups.isEmpty()) {
						id = e.getKey();
						groups.addAll(allGroups);
					}
				}

			}
		}

		return id;
	}

	/**
	 * Compares without regard to order: the sizes must match and each group of the first
	 * collection must have an equal group in the second.
	 */
	private boolean equal(Collection<TransitGroup> groups1, Collection<TransitGroup> groups2) {
		boolean equal = groups1.size()==groups2.size();
		if(equal) {
			equal = groups1.stream().allMatch(g1 -> groups2.stream().anyMatch(g2 -> g1.equals(g2)));
		}
		return equal;
	}

	/**
	 * For each port of the emitted groups, follows PPV edges that start at a reached port to their
	 * end ports. At each end port it builds the forward transit group and adds it to the end
	 * instance's reachable list. That new group replaces any reachable groups it shares a port
	 * with and takes over their transit edges.
	 */
	private void gatherReachablePorts(Collection<TransitGroup> group,
						   Collection<SignalpathGraph.PortInstancePort> reached,
						   SignalpathGraph graph, Map<Long, Collection<TransitGroup>> reachable) {
		List<SignalpathGraph.PortInstancePort> ports = group.stream().flatMap(g -> g.streamPorts()).collect(Collectors.toList());
		for(SignalpathGraph.PortInstancePort gPort : ports) {
			List<SignalpathGraph.PortInstancePort> endPorts =
							graph.streamPpvEdges(gPort).filter(e1 -> reached.contains(e1.getStartNode())).
							map(e1 -> e1.getEndNode()).collect(Collectors.toList());
			for(SignalpathGraph.PortInstancePort e : endPorts) {
				Collection<TransitGroup> rg = reachable.get(e.getPortInstance().getParentInstance().getId());
				if(rg == null) {
					rg = new LinkedList<>();
					reachable.put(e.getPortInstance().getParentInstance().getId(), rg);
				}

				// Oriented walk: only transit edges leaving ports are followed, so the group
				// covers what this entry can reach. It can equal the full unoriented pending group
				// only after enough entries have merged in.
				TransitGroup newTg = getTransitGroup(e,graph,true);
				Collection<SignalpathGraph.PortInstancePort> transitPorts = newTg.streamPorts().collect(Collectors.toSet());
				Collection<TransitGroup> merge = rg.stream().filter(g -> g.streamPorts().anyMatch(gp -> transitPorts.contains(gp))).collect(Collectors.toList());
				rg.removeAll(merge);
				rg.add(newTg);
				// Merging edges keeps one growing group per connected part. transitEdges is a set,
				// so shared edges are kept only once.
				newTg.transitEdges.
						addAll(merge.stream().flatMap(tg -> tg.transitEdges.stream()).collect(Collectors.toList()));

			}
		}

	}

	/**
	 * Builds one node from groups of a single instance, using the instance of the first group. Any
	 * group with another instance id throws IllegalArgumentException. Each group adds its init
	 * port and its transit edges to the node's inner graph. An empty collection returns null.
	 */
	public InstanceGraph.InstanceNode createInstanceNode(Collection<TransitGroup> groups,
									Map<SignalpathGraph.PortInstancePort, InstanceGraph.InstanceNodePort> portMap) {
		InstanceGraph.InstanceNode node = null;

		for(TransitGroup g : groups) {

			if(node == null) {
				node = new InstanceGraph.InstanceNode(g.getInstance());
			}
			if(g.getInstance().getId() !=node.getInstance().getId()) {
				throw new IllegalArgumentException("Two different instances cannot be merged! " +
						g.getInstance().getId() +"!=" + node.getInstance().getId());
			}

			InstanceGraph.InstanceNodePort port = getInstanceNodePort(node, g.initPort, portMap);
			node.getGraph().addNode(port);
			for (SignalpathGraph.TransitEdge e : g.transitEdges) {


				InstanceGraph.InstanceNodePort start = getInstanceNodePort(node, e.getStartNode(), portMap);
				InstanceGraph.InstanceNodePort end = getInstanceNodePort(node, e.getEndNode(), portMap);

				InstanceGraph.InstanceTransitEdge newEdge =
						new InstanceGraph.InstanceTransitEdge(start, end);

				e.streamSignalpaths().forEach(sp -> newEdge.addSignalpath(sp));
				node.getGraph().addEdge(newEdge);
			}
		}
		return node;
	}

	/**
	 * A port already in portMap keeps the node it was created for. The parent argument applies
	 * only to new ports.
	 */
	private InstanceGraph.InstanceNodePort getInstanceNodePort(InstanceGraph.InstanceNode parent,
									SignalpathGraph.PortInstancePort model,
									Map<SignalpathGraph.PortInstancePort, InstanceGraph.InstanceNodePort> portMap) {
		InstanceGraph.InstanceNodePort port = portMap.get(model);
		if(port == null) {
			port = new InstanceGraph.InstanceNodePort(model.getPortInstance(),parent);
			portMap.put(model,port);
		}
		return port;
	}

	/**
	 * Groups graph nodes by parent instance id in graph order, then splits each instance's ports
	 * into transit groups.
	 */
	public Map<Long, Collection<TransitGroup>> createTransitGroups(SignalpathGraph graph) {
		Map<Long, Collection<SignalpathGraph.PortInstancePort>> instancePorts = graph.getNodes().stream().
				collect(Collectors.groupingBy(p -> p.getPortInstance().getParentInstance().getId(),
						LinkedHashMap::new, Collectors.mapping(p -> p, Collectors.toCollection(LinkedHashSet::new))));
		Map<Long, Collection<TransitGroup>> transitGroups = new LinkedHashMap<>();
		for(Map.Entry<Long,Collection<SignalpathGraph.PortInstancePort>> e : instancePorts.entrySet()) {
			transitGroups.put(e.getKey(),createTransitGroups(graph,e.getValue()));
		}
		return transitGroups;
	}

	private Collection<TransitGroup> createTransitGroups(SignalpathGraph graph,
														 Collection<SignalpathGraph.PortInstancePort> ports) {
		Collection<TransitGroup> transitGroups = new LinkedHashSet<>();
		LinkedList<SignalpathGraph.PortInstancePort> portQueue = new LinkedList<>();
		portQueue.addAll(ports);
		SignalpathGraph.PortInstancePort next = portQueue.pollFirst();
		while(next != null) {
			TransitGroup g = getTransitGroup(next, graph,false);
			transitGroups.add(g);
			// The queue drops every port the new group covers, so the same connected part is not
			// built again from another of its ports.
			portQueue.removeAll(g.streamPorts().collect(Collectors.toSet()));
			next = portQueue.pollFirst();
		}
		return transitGroups;
	}

	/**
	 * Breadth-first walk from initPort over transit edges. The unoriented walk follows edges both
	 * ways and yields the whole connected part. The oriented walk follows only edges leaving each
	 * port. A port with no transit edges yields a group with an empty edge set.
	 */
	private TransitGroup getTransitGroup(SignalpathGraph.PortInstancePort initPort,
										 SignalpathGraph graph, boolean oriented) {
		Collection<SignalpathGraph.TransitEdge> transitEdges = new LinkedHashSet<>();
		LinkedList<SignalpathGraph.PortInstancePort> nextPorts = new LinkedList<>();
		nextPorts.add(initPort);
		Collection<SignalpathGraph.PortInstancePort> visited = new HashSet<>();
		SignalpathGraph.PortInstancePort next = nextPorts.pollFirst();
		while(next != null) {
			visited.add(next);
			Collection<SignalpathGraph.TransitEdge> newEdges = new LinkedHashSet<>();
			collectTransitEdges(next,graph,transitEdges,newEdges,oriented);
			// A port may be queued more than once before it is visited. On the later visit,
			// collectTransitEdges finds no new edges, because all of its edges are already in
			// transitEdges.
			nextPorts.addAll(newEdges.stream().map(e -> e.getStartNode()).filter(p -> !visited.contains(p)).collect(Collectors.toList()));
			nextPorts.addAll(newEdges.stream().map(e -> e.getEndNode()).filter(p -> !visited.contains(p)).collect(Collectors.toList()));
			transitEdges.addAll(newEdges);
			next = nextPorts.pollFirst();
		}
		return new TransitGroup(initPort,transitEdges);
	}

	private void collectTransitEdges(SignalpathGraph.PortInstancePort port, SignalpathGraph graph,
									 Collection<SignalpathGraph.TransitEdge> visited,
									 Collection<SignalpathGraph.TransitEdge> transitEdges, boolean oriented) {
		transitEdges.addAll(graph.streamTransitEdges(port).filter(e -> !visited.contains(e)).collect(Collectors.toList()));
		if(!oriented) {
			transitEdges.addAll(graph.streamTransitEdgesEndingAt(port).filter(e -> !visited.contains(e)).collect(Collectors.toList()));
		}
	}

	/**
	 * One connected set of ports of an instance, given by its transit edges and the port the walk
	 * started from.
	 */
	private static class TransitGroup {

		private Collection<SignalpathGraph.TransitEdge> transitEdges;
		private SignalpathGraph.PortInstancePort initPort;

		public TransitGroup(SignalpathGraph.PortInstancePort initPort, Collection<SignalpathGraph.TransitEdge> transitEdges) {
			this.transitEdges = transitEdges;
			this.initPort = initPort;
		}

		public Instance getInstance() {
			return this.initPort.getPortInstance().getParentInstance();
		}

		/**
		 * Without edges, the init port is the only port. Otherwise the ports are the distinct ends
		 * of the edges.
		 */
		public Stream<SignalpathGraph.PortInstancePort> streamPorts() {
			if(transitEdges.isEmpty()) {
				return Stream.of(initPort);
			}
			return Stream.concat(transitEdges.stream().map(e -> e.getStartNode()),
								transitEdges.stream().map(e -> e.getEndNode())).distinct();
		}

		@Override
		public int hashCode() {
			return getInstance().hashCode();
		}

		/**
		 * Equal when the instance ids match and both edge sets hold the same edges. Only edgeless
		 * groups also compare init ports, so two walks of one part from different ports are equal.
		 */
		@Override
		public boolean equals(Object object) {
			boolean equal = object instanceof TransitGroup;
			if(equal) {
				TransitGroup other = (TransitGroup) object;
				equal = getInstance().getId() == other.getInstance().getId();
				if (equal) {
					equal = transitEdges.size() == other.transitEdges.size() &&
							transitEdges.containsAll(other.transitEdges);
				}

				if (equal && transitEdges.isEmpty()) {
					equal = initPort.equals(other.initPort);
				}
			}
			return equal;
		}
	}

	/**
	 * Removes instances whose list is empty. Keys are collected first, because removing entries
	 * while streaming the entry set would break the iteration.
	 */
	private void cleanUp(Map<Long, Collection<TransitGroup>> instancePorts ) {
		Collection<Long> remove =
				instancePorts.entrySet().stream().filter(e -> e.getValue().isEmpty()).map(e->e.getKey()).
						collect(Collectors.toSet());
		remove.forEach(l->instancePorts.remove(l));
	}


}
