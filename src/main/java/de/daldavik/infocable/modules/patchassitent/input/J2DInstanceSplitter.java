package de.daldavik.infocable.modules.patchassitent.input;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.DXFDocumentSplitted;
import de.daldavik.dxf.core.section.entities.DXFEntitiesSplitted;
import de.daldavik.dxf.core.section.entities.DXFEntity;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.J2DSlotInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.j2d.J2DDXFDocumentSplitted;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * Diese Klasse repräsentiert den Splitter für J2DInstance in eine Vorder- und Rückansicht. Hierzu wird zuerst die Achse berechnet, 
 * die das Dokument teilt.
 *
 */
public class J2DInstanceSplitter {

	/**
	 * Dieser DXFEntitySplitter teilt die im Dokument enthaltenen DXFEntities in eine Vorder- und
	 * Rückansicht. Hierbei muss über den Parameter eine Zahl angegeben werden, bis zu der die DXFEntities der
	 * Vorderansicht zugeordnet werden. DXFEntities vor dieser Koordinate werden der Vorderansicht zugeordnet,
	 * DXFEntities hinter dieser Koordinate werden der Rückansicht zugeordnet.
	 */
	private DXFEntitySplitter dxfEntitySplitter;

	/** Hier werden die Paare von J2DInstances Vorderansicht und Rückansicht zugeordnet. */
	HashMap<J2DInstance, J2DInstanceHolder> vorderAndRueckansichten;

	public J2DInstanceSplitter() {
		vorderAndRueckansichten = new HashMap<J2DInstance, J2DInstanceHolder>();
	}

	/**
	 * Diese Methode kann genutzt werden, um ein J2DInstance in Vorder- und Rückansicht zu splitten. Das
	 * J2DInstance wird in einem J2DInstanceHolder gespeichert. Die jeweiligen Attribute erhalten eine
	 * Instanz oder null, wenn keine von ihnen vorhanden ist.
	 *
	 * @param j2dInstance, j2dInstance, welches in Vorder- und Rückansicht gesplittet werden soll
	 * @return J2DInstanceHolder mit Vorder- und ggf. Rückansicht
	 */
	public J2DInstanceHolder splitJ2DInstance(J2DInstance j2dInstance) {
		// Precondition: setDxfEntitySplitter must have been called, because the constructor leaves
		// dxfEntitySplitter unset. The holder always receives a front view; it receives a back
		// view only when the entity splitter returns a second list.
		J2DInstanceHolder j2dInstanceHolder = new J2DInstanceHolder();
		// The same bound is used for the DXF entities and for the child nodes, so graphics and
		// model children are divided along one axis.
		double rightBoundOfVorderansicht = calculateMaxXOfVorderansicht(j2dInstance);
		List<List<DXFEntity>> entitiesSplitted = dxfEntitySplitter.splitDXFEntities(
				j2dInstance.getJ2DDXFDocument().getDXFDocument().getDXFEntities(), rightBoundOfVorderansicht);
		// This step must run before addJ2DChildrenToJ2DInstances. It recursively splits every
		// nested J2DInstance and records the result in vorderAndRueckansichten, and addJ2DInstance
		// later reads that map.
		List<Instance> instances = calculateInstancesSplitted(j2dInstance, rightBoundOfVorderansicht);
		calculateJ2DInstanceVorderansicht(j2dInstance, j2dInstanceHolder, entitiesSplitted, instances);
		// The instances list always holds two entries, front and back. Whether a back view is
		// built depends only on the entity split, so back-side ports or slots are not turned into
		// a view when the splitter returns a single list.
		if (entitiesSplitted.size() > 1) {
			J2DInstance j2dInstanceSecond = calculateJ2DInstanceRueckansicht(j2dInstance, j2dInstanceHolder,
					entitiesSplitted, instances);
			j2dInstanceHolder.setJ2dinstanceRueckansicht(j2dInstanceSecond);
		}
		addJ2DChildrenToJ2DInstances(j2dInstanceHolder, j2dInstance);
		return j2dInstanceHolder;
	}

	/**
	 * Diese Methode berechnet die J2DInstance der Rückansicht.
	 *
	 * @param j2dInstance
	 * @param j2dInstanceHolder
	 * @param entitiesSplitted
	 * @param instances
	 * @return J2DInstance der Rückansicht
	 */
	private J2DInstance calculateJ2DInstanceRueckansicht(J2DInstance j2dInstance,
			J2DInstanceHolder j2dInstanceHolder, List<List<DXFEntity>> entitiesSplitted,
			List<Instance> instances) {
		// Index 1 is the back view in both lists. Callers guarantee entitiesSplitted has at least
		// two entries.
		J2DInstance j2dInstanceRueckansicht = calculateSplittedJ2DInstance(instances.get(1),
				entitiesSplitted.get(1), j2dInstance.getJ2DDXFDocument().getScale());
		return j2dInstanceRueckansicht;
	}

	/**
	 * Diese Methode berechnet die J2DInstance der Vorderansicht und setzt sie im J2DInstanceHolder.
	 *
	 * @param j2dInstance
	 * @param j2dInstanceHolder
	 * @param entitiesSplitted
	 * @param instances
	 */
	private void calculateJ2DInstanceVorderansicht(J2DInstance j2dInstance,
			J2DInstanceHolder j2dInstanceHolder, List<List<DXFEntity>> entitiesSplitted,
			List<Instance> instances) {
		// Index 0 is the front view in both lists.
		J2DInstance j2dInstanceVorderansicht = calculateSplittedJ2DInstance(instances.get(0),
				entitiesSplitted.get(0), j2dInstance.getJ2DDXFDocument().getScale());
		j2dInstanceHolder.setJ2dinstanceVorderansicht(j2dInstanceVorderansicht);
	}

	/**
	 * In dieser Methode werden die Children des übergebenen J2DInstances den beiden zugeordnet.
	 * 
	 * @param j2dInstanceHolder
	 * @param j2dInstance
	 */
	private void addJ2DChildrenToJ2DInstances(J2DInstanceHolder j2dInstanceHolder, J2DInstance j2dInstance) {
		List<J2DNode> childrenVorderansicht = new LinkedList<>();
		List<J2DNode> childrenRueckansicht = new LinkedList<>();
		// These stay null when the matching view is missing, and the add methods then skip that
		// side.
		Instance instanceVorderansicht = null;
		Instance instanceRueckansicht = null;
		if (j2dInstanceHolder.hasVorderansicht()) {
			instanceVorderansicht = j2dInstanceHolder.getJ2dinstanceVorderansicht().getInstance();
		}
		if (j2dInstanceHolder.hasRueckansicht()) {
			instanceRueckansicht = j2dInstanceHolder.getJ2dinstanceRueckansicht().getInstance();
		}
		// Only port, J2DInstance and slot children are carried over. Any other node type is
		// dropped from both views.
		for (J2DNode child : j2dInstance.getSceneGraphChildren()) {
			if (child instanceof J2DPortInstance) {
				addJ2DPortInstance(childrenVorderansicht, childrenRueckansicht, instanceVorderansicht,
						instanceRueckansicht, child);
			} else if (child instanceof J2DInstance) {
				addJ2DInstance(childrenVorderansicht, childrenRueckansicht, instanceVorderansicht,
						instanceRueckansicht, child);
			} else if (child instanceof J2DSlotInstance) {
				addJ2DSlotInstance(childrenVorderansicht, childrenRueckansicht, instanceVorderansicht,
						instanceRueckansicht, child);
			}
		}
		// Children are collected first and attached afterwards, so nothing is added to a view
		// while the original children are still being iterated.
		if (j2dInstanceHolder.hasVorderansicht()) {
			childrenVorderansicht.forEach(child -> j2dInstanceHolder.getJ2dinstanceVorderansicht()
					.addChild(child));
		}
		if (j2dInstanceHolder.hasRueckansicht()) {
			childrenRueckansicht.forEach(child -> j2dInstanceHolder.getJ2dinstanceRueckansicht()
					.addChild(child));
		}
	}

	/**
	 * Diese Methode ordnet einen J2DSlotInstance nach den Bedingungen Vorder- und Rückansicht zu.
	 * 
	 * @param childrenVorderansicht
	 * @param childrenRueckansicht
	 * @param vorderansicht
	 * @param rueckansicht
	 * @param child
	 */
	private void addJ2DSlotInstance(List<J2DNode> childrenVorderansicht,
			List<J2DNode> childrenRueckansicht, Instance vorderansicht, Instance rueckansicht, J2DNode child) {
		SlotInstance toDistribute = ((J2DSlotInstance) child).getInstance();
		// A slot node goes to a view when that view's instance has a non-installation child whose
		// slot has the same id. If both views match, the same node is added to both.
		if (Objects.nonNull(vorderansicht) && vorderansicht.getAllChildren().stream()
				.filter(childInstance -> !childInstance.isInstalltion())
				.map(childInstance -> childInstance.getSlotInstance())
				.anyMatch(slotInstance -> slotInstance.getId() == toDistribute.getId())) {
			childrenVorderansicht.add(child);
		}
		if (Objects.nonNull(rueckansicht) && rueckansicht.getAllChildren().stream()
				.filter(childInstance -> !childInstance.isInstalltion())
				.map(childInstance -> childInstance.getSlotInstance())
				.anyMatch(slot -> slot.getId() == toDistribute.getId())) {
			childrenRueckansicht.add(child);
		}
	}

	/**
	 * Diese Methode ordnet ein J2DPortInstance der Ansicht zu, deren Instance den PortInstance erhalten hat.
	 * 
	 * @param childrenVorderansicht
	 * @param childrenRueckansicht
	 * @param vorderansicht
	 * @param rueckansicht
	 * @param child
	 */
	private void addJ2DPortInstance(List<J2DNode> childrenVorderansicht, List<J2DNode> childrenRueckansicht,
			Instance vorderansicht, Instance rueckansicht, J2DNode child) {
		PortInstance toDistribute = ((J2DPortInstance) child).getInstance();
		if (Objects.nonNull(vorderansicht) && vorderansicht.getPortInstances().stream()
				.anyMatch(portInstance -> portInstance.getId() == toDistribute.getId())) {
			childrenVorderansicht.add(child);
		}
		if (Objects.nonNull(rueckansicht) && rueckansicht.getPortInstances().stream()
				.anyMatch(portInstance -> portInstance.getId() == toDistribute.getId())) {
			childrenRueckansicht.add(child);
		}
	}

	/**
	 * Diese Methode ordnet ein J2DInstance nach den Bedingungen Vorder- und Rückansicht zu.
	 * 
	 * @param childrenVorderansicht
	 * @param childrenRueckansicht
	 * @param vorderansicht
	 * @param rueckansicht
	 * @param child
	 */
	private void addJ2DInstance(List<J2DNode> childrenVorderansicht, List<J2DNode> childrenRueckansicht,
			Instance vorderansicht, Instance rueckansicht, J2DNode child) {
		Instance toDistribute = ((J2DInstance) child).getInstance();
		// A nested J2DInstance is matched against installation children by instance id. The node
		// added is not the original child but its own split front or back view, taken from
		// vorderAndRueckansichten.
		if (Objects.nonNull(vorderansicht) && vorderansicht.getAllChildren().stream()
				.filter(childInstance -> childInstance.isInstalltion())
				.map(childInstance -> childInstance.getInstallation())
				.anyMatch(instance -> instance.getId() == toDistribute.getId())) {
			// The get returns null for a child that addInstance has not recorded, which is why
			// calculateInstancesSplitted has to run first.
			childrenVorderansicht.add(vorderAndRueckansichten.get(child).getJ2dinstanceVorderansicht());
		}
		if (Objects.nonNull(rueckansicht) && rueckansicht.getAllChildren().stream()
				.filter(childInstance -> childInstance.isInstalltion())
				.map(childInstance -> childInstance.getInstallation())
				.anyMatch(instance -> instance.getId() == toDistribute.getId())) {
			childrenRueckansicht.add(vorderAndRueckansichten.get(child).getJ2dinstanceRueckansicht());
		}
	}

	/**
	 * Diese Methode splittet das übergebene Kind-J2DInstance selbst in Vorder- und Rückansicht und merkt
	 * sich das Ergebnis. Die Vorderansicht des Kindes wird dem linken Instance, eine vorhandene Rückansicht
	 * dem rechten Instance als Kind angehängt; beide erhalten den Mounting Point des Kindes.
	 * 
	 * @param bound
	 * @param instanceLeft
	 * @param instanceRight
	 * @param child
	 */
	private void addInstance(double bound, Instance instanceLeft, Instance instanceRight, J2DNode child) {
		// This recurses: the child is split with the same splitter and bound logic. Its own bound
		// is computed from its own entities.
		J2DInstanceHolder holder = splitJ2DInstance((J2DInstance) child);
		Instance instance = ((J2DInstance) child).getInstance();
		vorderAndRueckansichten.put((J2DInstance) child, holder);
		holder.getJ2dinstanceVorderansicht().getInstance().setMountingPoint(instance.getMountingPoint());
		// The mounting point is scaled by 100 to give the translation. For example, a mounting
		// point (3, 5) becomes a translation of (300, 500, 0).
		Point3d translationPoint = new Point3d(instance.getMountingPoint().getX() * 100.0,
				instance.getMountingPoint().getY() * 100.0, 0);
		holder.getJ2dinstanceVorderansicht().setTranslation(translationPoint);
		InstanceChildInstance childInstance = new InstanceChildInstance(instanceLeft,
				holder.getJ2dinstanceVorderansicht().getInstance(), true);
		instanceLeft.addChildInstance(childInstance);
		// A child without a back view contributes nothing to instanceRight.
		if (holder.hasRueckansicht()) {
			holder.getJ2dinstanceRueckansicht().setTranslation(translationPoint);
			holder.getJ2dinstanceRueckansicht().getInstance().setMountingPoint(instance.getMountingPoint());
			InstanceChildInstance childInstance2 = new InstanceChildInstance(instanceRight,
					holder.getJ2dinstanceRueckansicht().getInstance(), true);
			instanceRight.addChildInstance(childInstance2);
		}
	}

	/**
	 * Diese Methode fügt dem Instance eines J2DInstances nach den Bedingungen Vorder- und Rückansicht einen
	 * PortInstance hinzu. Befindet sich der PortInstance vor der X Koordinate bound, wird er der
	 * Vorderansicht zugeordnet, andernfalls der Rückansicht.
	 * 
	 * @param bound
	 * @param instanceLeft
	 * @param instanceRight
	 * @param child
	 **/
	private void addPortInstance(double bound, Instance instanceLeft, Instance instanceRight, J2DNode child) {
		double x = calculateX(child);
		PortInstance portInstance = ((J2DPortInstance) child).getInstance();
		// The comparison is strict: a port exactly on the bound goes to the back view.
		if (x < bound) {
			instanceLeft.addPortInstance(portInstance);
		} else {
			instanceRight.addPortInstance(portInstance);
		}
	}

	/**
	 * In dieser Methode wird die X Koordinate des Childs zurückgegeben.
	 * 
	 * @param child
	 * @return X Koordinate des Childs
	 */
	private double calculateX(J2DNode child) {
		if (child instanceof J2DPortInstance) {
			return ((J2DPortInstance) child).getTranslation().getX();
		}
		if (child instanceof J2DInstance) {
			return ((J2DInstance) child).getTranslation().getX();
		}
		if (child instanceof J2DSlotInstance) {
			return ((J2DSlotInstance) child).getTranslation().getX();
		}
		// Node types not listed here count as x = 0, which falls into the front view whenever the
		// bound is positive.
		return 0.0;
	}

	/**
	 * In dieser Methode wird die <code>maximale</code> X Koordinate der Vorderansicht festgestellt. Hierfür
	 * wird dann immer die minimalste X Koordinate der Bounds aller DXFEntities des J2DInstance berechnet.
	 * Wenn dieses Rechteck gefunden wurde, wird dieses um 51000 addiert und somit die X Koordinate des
	 * rechten Bounds der Vorderansicht gefunden.
	 * 
	 * @param j2dInstance
	 * @return double: X Koordinate des rechten Bounds der Vorderansicht
	 */
	private double calculateMaxXOfVorderansicht(J2DInstance j2dInstance) {
		// Man braucht immer die Entität mit der kleinsten X-Koordinate (und nicht die finale Vorderansicht!)
		List<Rectangle> rectanglesAroundBounds = this.createRectanglesAroundDXFEntities(j2dInstance);
		// Throws NoSuchElementException when no entity yields a shape, for example when the
		// document is empty.
		Rectangle minRectangle = rectanglesAroundBounds.stream().min(Comparator.comparing(Rectangle::getMinX))
				.orElseThrow(NoSuchElementException::new);
		double minX = minRectangle.getMinX();
		// The front view is taken to span a fixed width of 51000 from the leftmost entity. For
		// example, a minX of 2000 gives a right bound of 53000.
		double rightBound = minX + 51000.0;
		return rightBound;
	}

	/**
	 * In dieser Methode werden die Bounds Vorder- und Rückansichten der DXFEntities des J2DInstances
	 * zurückgegeben.
	 * 
	 * @param j2dInstance
	 * @return List<List<Rectangle>> Liste aller Bounds der Vorderansicht Liste aller Bounds der Rückansicht
	 */
	public List<List<Rectangle>> getBoundsOfEntities(J2DInstance j2dInstance) {
		List<List<Rectangle>> rectangles = new LinkedList<>();
		List<Rectangle> boundsOfEntities = createRectanglesAroundDXFEntities(j2dInstance);
		double maxXOfVorderansicht = calculateMaxXOfVorderansicht(j2dInstance);
		List<Rectangle> boundsOfVorderansicht = new LinkedList<>();
		List<Rectangle> boundsOfRueckansicht = new LinkedList<>();
		for (Rectangle rectangle : boundsOfEntities) {
			// This uses the rectangle's max X with <=, so a rectangle ending exactly on the bound
			// counts as front. Ports and slots use their own x with a strict <.
			if (rectangle.getBounds().getMaxX() <= maxXOfVorderansicht) {
				boundsOfVorderansicht.add(rectangle);
			} else {
				boundsOfRueckansicht.add(rectangle);
			}
		}
		// The result always holds two lists, front first, even when one of them is empty.
		rectangles.add(boundsOfVorderansicht);
		rectangles.add(boundsOfRueckansicht);
		return rectangles;
	}

	/**
	 * In dieser Methode werden die Rectangles Bounds der einzelnen DXFEntities des übergebenen
	 * J2DInstances zurückgegeben.
	 * 
	 * @param j2dInstance, j2dInstance, aus welchem die Bounds erzeugt werden sollen
	 * @return List<Rectangle>.
	 */
	private List<Rectangle> createRectanglesAroundDXFEntities(J2DInstance j2dInstance) {
		List<Rectangle> rectangles = new LinkedList<>();
		DXFDocument dxfDocument = j2dInstance.getJ2DDXFDocument().getDXFDocument();
		Iterator<DXFEntity> iterator = dxfDocument.getDXFEntities().iterator();
		while (iterator.hasNext()) {
			DXFEntity dxfEntity = iterator.next();
			// Entities whose shape is null are left out and have no effect on the bound.
			Shape shape = dxfEntity.getShape(100000.0);
			if (!Objects.isNull(shape)) {
				Rectangle rectangle = shape.getBounds();
				rectangles.add(rectangle);
			}
		}
		return rectangles;
	}

	/**
	 * In dieser Methode werden die Instances der Vorder- und Rückansicht berechnet. Dazu werden zunächst
	 * beide Instance-Objekte initialisiert. Anschließend wird für jeden Kindknoten verglichen, ob der linke
	 * Knoten (Vorderansicht) oder der rechte Knoten (Rückansicht) angepasst werden muss. In dieser Methode
	 * wird immer dann addInstance ausgeführt, wenn der Knoten ein J2DInstance ist.
	 * 
	 * @param j2dInstance, j2dInstance, welches gesplittet werden soll
	 * @param bound, Zahl, ab welcher das Instance der Rückansicht zugeordnet wird
	 * @return Liste mit dem Instance der Vorderansicht und dem Instance der Rückansicht
	 */
	private List<Instance> calculateInstancesSplitted(J2DInstance j2dInstance, double bound) {

		List<Instance> instances = new LinkedList<>();
		// Both view instances keep the id and catalog object of the original instance. Only the
		// name prefix tells them apart.
		Instance instanceVorderansicht = new Instance(j2dInstance.getInstance().getId(),
				SplitterConstants.NAME_FOR_VORDERANSICHT_OF_J2DINSTANCE + " " + j2dInstance.getName(),
				j2dInstance.getInstance().getCatalogObject());
		Instance instanceRueckansicht = new Instance(j2dInstance.getInstance().getId(),
				SplitterConstants.NAME_FOR_RUECKANSICHT_OF_J2DINSTANCE + " " + j2dInstance.getName(),
				j2dInstance.getInstance().getCatalogObject());
		// The checks are separate ifs rather than else-ifs. This works because a node matches at
		// most one of the three types.
		for (J2DNode child : j2dInstance.getSceneGraphChildren()) {
			if (child instanceof J2DPortInstance) {
				addPortInstance(bound, instanceVorderansicht, instanceRueckansicht, child);
			}
			if (child instanceof J2DInstance) {
				addInstance(bound, instanceVorderansicht, instanceRueckansicht, child);
			}
			if (child instanceof J2DSlotInstance) {
				addSlotInstance(bound, instanceVorderansicht, instanceRueckansicht, child);
			}
		}
		instances.add(instanceVorderansicht);
		instances.add(instanceRueckansicht);
		return instances;
	}

	/**
	 * Diese Methode fügt dem Instance der Vorder- bzw. Rückansicht das SlotInstance eines
	 * J2DSlotInstance als Kind hinzu. Zuerst wird die X Koordinate bestimmt. Liegt sie vor bound, wird das
	 * SlotInstance der Vorderansicht angehangen, andernfalls der Rückansicht.
	 * 
	 * @param bound, Zahl, ab welcher X Koordinate das Teil sich in Rückansicht befindet
	 * @param instanceLeft, Instance für die Vorderansicht
	 * @param instanceRight, Instance für die Rückansicht
	 * @param child, J2DSlotInstance, das zugeordnet werden soll
	 */
	private void addSlotInstance(double bound, Instance instanceLeft, Instance instanceRight, J2DNode child) {
		double x = calculateX(child);
		SlotInstance slotInstance = ((J2DSlotInstance) child).getInstance();
		// The comparison is strict, as for ports: a slot exactly on the bound goes to the back
		// view.
		if (x < bound) {
			InstanceChildInstance childInstance = new InstanceChildInstance(instanceLeft, slotInstance, true);
			instanceLeft.addChildInstance(childInstance);
		} else {
			InstanceChildInstance childInstance = new InstanceChildInstance(instanceRight, slotInstance, true);
			instanceRight.addChildInstance(childInstance);
		}
	}

	/**
	 * Diese Methode berechnet vollständige Objekte der Klasse J2DInstance, dessen Children zugeordnet werden
	 * sollen.
	 * 
	 * @param instance, Child des splittedj2dInstances
	 * @param entitiesInput, Liste an zugeordneten DXFEntities des Children
	 * @param scale, Maßstab des Dokuments
	 * @return Vollständiges J2DInstance mit allen zugeordneten Attributen
	 */
	private J2DInstance calculateSplittedJ2DInstance(Instance instance, List<DXFEntity> entitiesInput,
			double scale) {
		// The given list is set into the new document as is, not copied.
		List<DXFEntity> dxfEntitiesCopied = entitiesInput;
		DXFDocumentSplitted dxfDocument = new DXFDocumentSplitted();
		DXFEntitiesSplitted entities = new DXFEntitiesSplitted(dxfDocument);
		entities.setDxfEntities(dxfEntitiesCopied);
		dxfDocument.setDxfEntities(entities);
		// The scale of the source document is reused so the split views are drawn at the same
		// size.
		J2DDXFDocumentSplitted j2DDXFDocumentSplit = new J2DDXFDocumentSplitted(dxfDocument, scale);
		J2DInstance j2dInstance = new J2DInstance(instance, j2DDXFDocumentSplit);
		j2dInstance.setName(instance.getName());
		return j2dInstance;
	}

	public DXFEntitySplitter getDxfEntitySplitter() {
		return dxfEntitySplitter;
	}

	public void setDxfEntitySplitter(DXFEntitySplitter dxfEntitySplitter) {
		this.dxfEntitySplitter = dxfEntitySplitter;
	}

}
