/*
 * Picks out the scene objects that given signal paths or cable edges run through, for rack, net
 * and layout views. Rack and net views first gather candidates with an IfcaSceneObjectCollector,
 * whose object kinds depend on the view's scene type. Those candidates are then filtered by
 * predicates that match ids against the edges' end instances, cable path ways, PPVs and port
 * instances. The layout view instead walks the whole scene graph for objects carrying an instance.
 * There it keeps cable edges or port nodes whose cable edges carry one of the given signal paths.
 * The class holds no state and every method is static.
 */
package de.daldavik.infocable.modules.signalpath.util;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.cafm.geom.scene.view.SceneView;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;
import de.daldavik.infocable.geom.util.IfcaSceneObject;
import de.daldavik.infocable.geom.util.IfcaSceneObjectCollector;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.modules.schema.j2d.J2DCableEdge;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;
import de.daldavik.infocable.modules.signalpath.model.EdgeNode;
import de.daldavik.infocable.modules.signalpath.model.NetInstance;
import de.daldavik.infocable.modules.signalpath.model.NodeInstance;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SignalpathObjectCollector {
	/**
	 * Object kinds gathered in a net view; every other scene type gets RACK_OBJECTS, see
	 * getIfcaSceneObjects.
	 */
	private static final IfcaSceneObject[] NET_OBJECTS = {IfcaSceneObject.INSTANCE, IfcaSceneObject.OPENING, IfcaSceneObject.ZONE};
	private static final IfcaSceneObject[] RACK_OBJECTS = {IfcaSceneObject.INSTANCE, IfcaSceneObject.PORT_INSTANCE, IfcaSceneObject.PPV};

	// nur statische Methoden
	private SignalpathObjectCollector() {}

	/**
	 * Bezieht alle {@link SceneObject}s in der übergebenen RackView, auf denen Signalpfade mit den übergebenen
	 * {@link CableEdge}s verlaufen, und macht sie sichtbar.
	 */
	public static Stream<SceneObject> streamSignalpathSceneObjectsRackView(final SceneView<?, ?> rackView, final Collection<? extends CableEdge<?>> edges) {
		// Both end instances of every edge, deduplicated by the HashSet; scene objects are later
		// matched against them by id.
		Collection<Instance> instances = edges.stream().flatMap(edge -> Stream.of(edge.getNodeIn().getInstance(), edge.getNodeOut().getInstance())).collect(Collectors.toCollection(HashSet::new));
		// peek runs only as the stream is consumed, so objects become visible only when a terminal
		// operation pulls them, and only those passing the filter.
		return streamSceneObjects(rackView).filter(isFittingIfcaNodeRackView(instances, edges)).peek(sceneObject -> sceneObject.setVisible(true));
	}

	/**
	 * Bezieht alle {@link IfcaSceneObject}s in der übergebenen NetView, auf denen Signalpfade mit den übergebenen
	 * {@link CableEdge}s verlaufen.
	 */
	public static Stream<SceneObject> streamSignalpathObjectsNetView(final SceneView<?, ?> netView, final Collection<? extends CableEdge<?>> edges) {
		// Only NetInstance nodes contribute, each through the instance of its root instance; other
		// nodes are dropped here, though their edges can still match through cable path ways.
		Collection<Instance> rootInstances = edges.stream().flatMap(e -> Stream.<NodeInstance>of(e.getNodeIn(), e.getNodeOut())).filter(i -> i instanceof NetInstance).map(i -> ((NetInstance) i).getRootInstance().getInstance()).collect(Collectors
				.toCollection(HashSet::new));

		return streamSceneObjects(netView).filter(isFittingIfcaNodeNetView(rootInstances, edges));
	}

	/**
	 * Bezieht alle {@link SceneObject}s in der übergebenen LayoutView, auf denen die übergebenen {@link SignalPath}s verlaufen.
	 */
	public static Stream<SceneObject> streamSignalpathNodesLayoutView(final SceneView<?, ?> layoutView, final Collection<SignalPath> swgs) {
		// Candidates here are all objects in the graph that have an instance, not the
		// IfcaSceneObjectCollector set.
		return streamInstanceObjects(layoutView).filter(isFittingSceneObjectPPVLayoutView(swgs));
	}

	private static Stream<SceneObject> streamSceneObjects(SceneView<?, ?> sceneView) {
		IfcaSceneObject[] ifcaSceneObjects = getIfcaSceneObjects(sceneView);
		IfcaSceneObjectCollector ifcaSceneObjectCollector = new IfcaSceneObjectCollector(ifcaSceneObjects);
		// Collection starts at the scene root, so the whole scene model is searched.
		ifcaSceneObjectCollector.collect(sceneView.getSceneModel().getSceneRoot());

		return ifcaSceneObjectCollector.getAll().stream();
	}

	private static IfcaSceneObject[] getIfcaSceneObjects(SceneView<?, ?> sceneView) {
		// Any scene type other than Net, layout included, gets the rack object kinds.
		if (sceneView.getSceneType() == SceneType.Net) {
			return NET_OBJECTS;
		} else {
			return RACK_OBJECTS;
		}
	}

	public static Stream<SceneObject> streamInstanceObjects(SceneView<?, ?> sceneView) {
		List<SceneObject> instanceObjects = new ArrayList<>(2);
		collectInstanceHierarchy(sceneView.getSceneModel().getSceneRoot(), instanceObjects);
		return instanceObjects.stream();
	}

	private static void collectInstanceHierarchy(SceneObject sceneObject, List<SceneObject> instanceObjects) {
		// The object is kept when it has an instance, but its children are visited either way, so
		// nested instance objects are collected too.
		if (Objects.nonNull(SceneObjectWizard.getInstance(sceneObject))) {
			instanceObjects.add(sceneObject);
		}

		// An exception is logged rather than thrown; it stops only the walk over the affected
		// node's remaining children, and objects already added stay in the list.
		try {
			if (sceneObject instanceof SceneGraphNode) {
				Arrays.stream(((SceneGraphNode) sceneObject).getSceneGraphChildren()).forEach(childNode -> collectInstanceHierarchy(childNode, instanceObjects));
			}
		} catch (Exception ex) {
			OdErrorLogger.logThrowable(ex);
		}
	}

	private static Predicate<SceneObject> isFittingSceneObjectPPVLayoutView(Collection<SignalPath> signalPaths) {
		// A layout object matches as a cable edge carrying one of the paths, or as a port node
		// whose connected cable edges carry one.
		return sceneGraphNode -> isFittingCableEdge(sceneGraphNode, signalPaths) || isFittingPortNode(sceneGraphNode, signalPaths);
	}

	private static boolean isFittingCableEdge(SceneObject sceneObject, Collection<SignalPath> signalPaths) {
		return sceneObject instanceof J2DCableEdge && ((J2DCableEdge) sceneObject).getInstance().streamSignalPaths().anyMatch(s -> signalPaths.contains(s));
	}

	private static boolean isFittingPortNode(SceneObject sceneObject, Collection<SignalPath> signalPaths) {
		// Instance node labels are excluded even when they resolve to a port instance.
		boolean ret = !(sceneObject instanceof J2DInstanceNodeLabel) && Objects.nonNull(SceneObjectWizard.getPortInstance(sceneObject));

		if (ret) {
			EdgeNode<?, ?> edgeNode = getEdgeNode(sceneObject);

			// Without an EdgeNode in the object or an ancestor, the port cannot be tied to any
			// cable edge, so it does not match.
			ret = Objects.nonNull(edgeNode) && isFittingPort(signalPaths, edgeNode, SceneObjectWizard.getPortInstance(sceneObject));
		}

		return ret;
	}

	// sucht den nächsten EdgeNode im Objekt selbst oder bei seinen Eltern
	private static EdgeNode<?, ?> getEdgeNode(SceneObject sceneObject) {
		if (sceneObject instanceof InstanceSupplier && ((InstanceSupplier) sceneObject).getInstance() instanceof EdgeNode) {
			return (EdgeNode<?, ?>) ((InstanceSupplier) sceneObject).getInstance();
		} else if (sceneObject instanceof SceneGraphNode && Objects.nonNull(((SceneGraphNode) sceneObject).getSceneGraphParent())) {
			// Climbs parent by parent; reaching a node with no parent ends the search with null.
			return getEdgeNode(((SceneGraphNode) sceneObject).getSceneGraphParent());
		} else {
			return null;
		}
	}

	private static boolean isFittingPort(Collection<SignalPath> signalPathes, EdgeNode<?, ?> edgeNode, PortInstance portInstance) {
		// Only edges whose incoming or outgoing port id equals this port's id count; a port with
		// id 7 matches an edge whose in or out port has id 7.
		return edgeNode.streamEdges()
				.filter(cableEdge -> cableEdge.getPoiIn().getPort().getId() == portInstance.getId() || cableEdge.getPoiOut().getPort().getId() == portInstance.getId())
				.flatMap(cableEdge -> cableEdge.streamSignalPaths())
				.anyMatch(signalPath -> signalPathes.contains(signalPath));
	}

	private static Predicate<SceneObject> isFittingIfcaNodeNetView(final Collection<? extends Instance> rootInstances, final Collection<? extends CableEdge<?>> cableEdges) {
		// A net object matches as one of the root instances, or as a path way of any edge's cable.
		return sceneObject -> rootInstances.stream().anyMatch(isFittingInstance(sceneObject)) || cableEdges.stream().anyMatch(isFittingCableEdge(sceneObject));
	}

	private static Predicate<SceneObject> isFittingIfcaNodeRackView(final Collection<Instance> instances, final Collection<? extends CableEdge<?>> cableEdges) {
		// A rack object matches as an edge end instance, or through the edges' PPVs or cable
		// instances.
		return isFittingSceneObjectRackView(instances).or(isFittingCableRackView(cableEdges));
	}

	private static Predicate<CableEdge<?>> isFittingCableEdge(SceneObject sceneObject) {
		return edge -> edge.getCablePPV().getCable().streamPathWays().anyMatch(isFittingInstance(sceneObject));
	}

	private static Predicate<SceneObject> isFittingSceneObjectRackView(Collection<Instance> instances) {
		return sceneObject -> instances.stream().anyMatch(isFittingInstance(sceneObject));
	}

	private static Predicate<SceneObject> isFittingCableRackView(Collection<? extends CableEdge<?>> cableEdges) {
		// The first alternative tests each edge's PPV against the object as port, transit port or
		// PPV; the second matches the cable instance itself.
		return scenePObject -> cableEdges.stream().map(edge -> edge.getCablePPV().getPpv()).anyMatch(isFittingPortOrPPV(scenePObject))
				|| cableEdges.stream().map(e -> e.getCable().getCableInstance()).anyMatch(isFittingInstance(scenePObject));
	}

	private static Predicate<Instance> isFittingInstance(final SceneObject sceneObject) {
		// Objects without an instance never match; otherwise ids are compared, not object
		// identity.
		return instance -> Optional.ofNullable(SceneObjectWizard.getInstance(sceneObject)).filter(kti -> kti.getId() == instance.getId()).isPresent();
	}

	private static Predicate<Ppv> isFittingPortOrPPV(final SceneObject sceneObject) {
		return isFittingEdgePort(sceneObject).or(isFittingEdgePortTransit(sceneObject)).or(isFittingPpv(sceneObject));
	}

	private static Predicate<Ppv> isFittingEdgePort(final SceneObject sceneObject) {
		// Matches when the object's port is either end of the PPV.
		return ppv -> getOptionalPortInstance(sceneObject)
				.filter(portInstance -> portInstance.getId() == ppv.getPortInstance1().getId() || portInstance.getId() == ppv.getPortInstance2().getId()).isPresent();
	}

	private static Predicate<Ppv> isFittingEdgePortTransit(final SceneObject sceneObject) {
		// A PPV end that is not visible is resolved through its transit ports, so a visible port
		// reached that way can still match.
		return ppv -> getOptionalPortInstance(sceneObject).filter(visiblePortInstance -> !ppv.getPortInstance1().isVisible()
						&& ppv.getPortInstance1().streamTransitPorts().anyMatch(isFittingTransitPortInstance(visiblePortInstance)) ||
						!ppv.getPortInstance2().isVisible() && ppv.getPortInstance2().streamTransitPorts().anyMatch(isFittingTransitPortInstance(visiblePortInstance)))
				.isPresent();
	}

	private static Optional<PortInstance> getOptionalPortInstance(final SceneObject sceneObject) {
		return Optional.ofNullable(SceneObjectWizard.getPortInstance(sceneObject));
	}

	private static Predicate<PortInstance> isFittingTransitPortInstance(final PortInstance visiblePortInstance) {
		return transitPortInstance -> {
			// The transit port must be the visible port itself, and its occupancy must fit its
			// side.
			if (transitPortInstance.getId() == visiblePortInstance.getId()) {
				PortOccupy visiblePortOccupy = visiblePortInstance.getPortOccupy();
				// A FRONT port matches when occupied FREE_CONN or CONN_CONN, a BACK port only when
				// CONN_FREE; any other location never matches.
				if (visiblePortInstance.getLocation() == Location.FRONT) {
					return visiblePortOccupy == PortOccupy.FREE_CONN || visiblePortOccupy == PortOccupy.CONN_CONN;
				} else if (visiblePortInstance.getLocation() == Location.BACK) {
					return visiblePortOccupy == PortOccupy.CONN_FREE;
				}
			}

			return false;
		};
	}

	private static Predicate<Ppv> isFittingPpv(final SceneObject sceneObject) {
		// Matches when the object resolves to a PPV with the same id; objects without a PPV never
		// match.
		return ppv -> Optional.ofNullable(SceneObjectWizard.getPpv(sceneObject)).filter(p -> p.getId() == ppv.getId()).isPresent();
	}
}
