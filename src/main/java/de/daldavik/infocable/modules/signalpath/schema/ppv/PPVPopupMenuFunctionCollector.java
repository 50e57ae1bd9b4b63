/*
 * Builds the context-menu content for a click in the PPV layout view, and marks the clicked
 * element there. The first picked scene node is walked upward through its scene-graph parents.
 * Each kind of node adds its model objects, and often related signal paths, locations and cables,
 * to one ordered set. Leading entries before the first NetObject are dropped, and the rest goes to
 * the inherited collector. In parallel, the nearest markable ancestor becomes the only marked node
 * of the view.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;
import de.daldavik.infocable.geom.j2d.view.schema.search.SearcherUtil;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.schema.j2d.J2DCableEdge;
import de.daldavik.infocable.modules.schema.j2d.J2DNodeInstanceFactory;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.GridGroups;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;
import de.daldavik.infocable.modules.signalpath.model.Localization;
import de.daldavik.infocable.modules.signalpath.model.NodeInstance;
import de.daldavik.infocable.modules.signalpath.model.RootInstance;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model.J2DPPVNode;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model.J2DRootNode;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view.PPVLayoutView;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVNode;
import de.daldavik.infocable.ui.popup.NetObjectPopupMenuFunctionCollector;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

public class PPVPopupMenuFunctionCollector extends NetObjectPopupMenuFunctionCollector
{

	@Override
	public List<Component> getPopupMenuComponents(Component mouseEventComponent, Point mouseEventPoint,
		Object[] pickedPopupData)
	{
//		Bestimme angeklicktes Objekt
		J2DNode clickedJ2DNode = Arrays.stream(pickedPopupData).filter(J2DNode.class::isInstance).findFirst().map(J2DNode.class::cast)
			.orElse(null);
		return super.getPopupMenuComponents(mouseEventComponent, mouseEventPoint, markPickedJ2DNode(mouseEventComponent, clickedJ2DNode));
	}

	private Object[] markPickedJ2DNode(Component mouseEventComponent, J2DNode clickedJ2DNode)
	{
		// The hierarchy is built before marking; the cast on the next line requires the event
		// component to be a PPVLayoutView.
		Object[] objects = getLayoutObjectHierarchy(clickedJ2DNode);
		mark((PPVLayoutView)mouseEventComponent, clickedJ2DNode);
		return objects;
	}

	/**
	 * Markiere den allernächsten markierbaren Elternknoten in {@link PPVLayoutView}
	 */
	protected void mark(PPVLayoutView view, J2DNode node)
	{

		// Climbs past nodes that are not markable, so a click on a label or a plain decoration
		// marks its enclosing instance node.
		while (node != null && !isMarkable(node))
			node = node.getSceneGraphParent();
		if (node != null)
		{
			// Existing marks are cleared only when a markable node was found; otherwise the
			// previous marking stays.
			view.clearMarkedNodes();
			view.markNode(node);
		}
	}

	protected boolean isMarkable(J2DNode node)
	{
		// Labels also supply instances but are excluded, so the node carrying the label gets
		// marked instead.
		return (node instanceof InstanceSupplier) && !(node instanceof J2DInstanceNodeLabel);
	}

	protected Object[] getLayoutObjectHierarchy(J2DNode clicked)
	{
		// The LinkedHashSet keeps the order in which the walk adds objects, innermost first, and
		// drops repeats such as the same floor reached twice.
		Collection<Object> objects = new LinkedHashSet<>(2);
		while (clicked != null)
			clicked = processObjects(clicked, objects);
		List<Object> filteredObjects = new ArrayList<>(2);
		filteredObjects.addAll(objects);
		int i;

//		entferne alle Objekte über der ersten NetObjekt Instanz
		for (i = 0; i<filteredObjects.size() && !(filteredObjects.get(i) instanceof NetObject); i++);
		for (; i>0; i--)
			filteredObjects.remove(0);

		return filteredObjects.toArray(new Object[filteredObjects.size()]);
	}

	protected J2DNode processObjects(J2DNode node, Collection<Object> objects)
	{
		// The parent is the default continuation of the walk; a port node returns null instead, so
		// the walk ends there.
		J2DNode next = node.getSceneGraphParent();
		if (node instanceof J2DRootNode)
		{
			List<J2DInstanceNodeLabel<?>> labels = new ArrayList<>(2);
			// The root node itself carries no object; its descendant labels supply the instances.
			// The parents returned for them are ignored, because only the objects are wanted.
			SearcherUtil.collect(node, n -> n instanceof J2DInstanceNodeLabel, labels);
			List<Object> labelObjects = new ArrayList<>(2);
			labels.forEach(l -> processObjects(l, labelObjects));
			// The floor of the root's location is added only when a zone is among the label
			// objects.
			if (labelObjects.stream().anyMatch(o -> (o instanceof Zone)))
			{
				GridGroups.Root root = ((J2DRootNode)node).getRoot();
				if (root.getLoc().getFloor() != null)
				{
					labelObjects.add(root.getLoc().getFloor());
					
				}
				
			}
			// Sorting places instances first, then zones, then floors; List.sort is stable, so
			// equal-ranked objects keep the label order.
			labelObjects.sort((o1, o2) -> compare(o1, o2));
			objects.addAll(labelObjects);
		}
		else if (node instanceof J2DPPVNode && ((J2DPPVNode)node).getInstance() instanceof PPVNode)
		{
			PPVNode instance = (PPVNode)((J2DPPVNode)node).getInstance();
			// The clicked node's instance comes first, followed by its root instance and the
			// location data of the root's first localization only.
			objects.add(normalizeObject(instance));
			
			RootInstance root = instance.getRootInstance();
			objects.add(root.getInstance());
			Localization loc = root.streamLocations().findFirst().orElse(null);
			if (loc != null)
			{
				if (loc.getZone() != null)
				{
					objects.add(loc.getZone());
				}
					
				if (loc.getFloor() != null)
				{
					objects.add(loc.getFloor());
					objects.add(loc.getFloor().getBuilding());
				}
				if (loc.getArea() != null)
					objects.add(loc.getArea());
			}
			// Every signal path running over any edge of this node is offered as well.
			objects.addAll(instance.streamEdges().flatMap(e -> e.streamSignalPaths()).collect(Collectors.toList()));
		}
		else if (node instanceof J2DCableEdge)
		{
			CableEdge<?> instance = ((J2DCableEdge)node).getInstance();
			objects.add(instance.getCable().getCableInstance());
			objects.addAll(instance.streamSignalPaths().collect(Collectors.toList()));
		}
		else if (node instanceof J2DNodeInstanceFactory.J2DPortNode)
		{
			PortInstance instance = ((J2DNodeInstanceFactory.J2DPortNode)node).getInstance();
			objects.add(instance);
			// Finds the PPV node that encloses the port, so that the owning instance and its
			// signal paths can be added.
			while (node != null && !(node instanceof J2DPPVNode))
				node = node.getSceneGraphParent();
			if (node != null && ((J2DPPVNode)node).getInstance() instanceof PPVNode)
			{
				PPVNode parent = (PPVNode)((J2DPPVNode)node).getInstance();
				objects.add(normalizeObject(parent));
				// Only edges whose incoming or outgoing port is this port contribute their signal
				// paths.
				objects.addAll(parent.streamEdges().filter(e -> e.getPoiIn().getPort().equals(instance) || e.getPoiOut().getPort().equals(instance)).flatMap(e -> e.streamSignalPaths()).collect(Collectors.toList()));
			}
			next = null;
			
		}
		else if (node instanceof J2DInstanceNodeLabel)
		{
			Object o = ((J2DInstanceNodeLabel)node).getInstance();
			if (o != null)
			objects.add(normalizeObject(o));
		}
		else if (node instanceof InstanceSupplier)
		{
			Object o = ((InstanceSupplier)node).getInstance();
			if (o != null)
			objects.add(normalizeObject(o));
		}

		return next;
	}

	private int compare(Object o1, Object o2)
	{
		// Ranks by kind: objects of the same class tie, an Instance precedes anything else, then a
		// Zone, then a Floor; other pairs tie.
		if (o1.getClass().equals(o2.getClass()))
			return 0;
		else if (o1 instanceof Instance)
			return -1;
		else if (o2 instanceof Instance)
			return 1;
		else if (o1 instanceof Zone)
			return -1;
		else if (o2 instanceof Zone)
			return 1;
		else if (o1 instanceof Floor)
			return -1;
		else 
			return 0;
	}

	/**
	 * Falls das Objekt eine {@link NodeInstance} ist, wird die innen liegende Instanz zurückgegeben
	 */
	protected Object normalizeObject(Object o)
	{
		// Unwraps a node instance into its model instance, so menus see model objects rather than
		// layout wrappers.
		if (o instanceof NodeInstance)
			o = ((NodeInstance)o).getInstance();
		return o;
	}

}
