/*
 * Static helpers that drive the rack view, taking the first J2DRackView the SceneViewObserver
 * reports. getOptionalRackView is the common entry: view-only helpers such as fitting, selection
 * clearing, repainting and node lookups do nothing or return empty when no rack view exists.
 * loadRackView, thinFactories, replaceRackUserData and replaceRacks call get() on that Optional
 * instead, so a rack view must be open or NoSuchElementException is thrown. The remaining methods
 * edit the instance model directly: they link or unlink installations under a parent instance or
 * slot, and classify instances by structure type.
 */
package de.daldavik.infocable.geom.util;

import de.daldavik.cafm.geom.app.util.SceneGraphNodeCollector;
import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.J2DUserModelLoader;
import de.daldavik.cafm.geom.j2d.model.loader.RackUserModelLoaderListener2D;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.geom.app.db.text.factory.RuleTextSymbolGroupFactory;
import de.daldavik.infocable.geom.app.view.FitToProperties;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfca;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.j2d.model.rack.J2DRackViewModel;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.factory.ConnectFactory;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

@Deprecated
public class DeprecatedRackViewUtil {
    
    public static void removeVisualizedPinGroup(PortInstance portInstance) {
	throw new UnsupportedOperationException("Not supported yet."); 
    }

    private DeprecatedRackViewUtil() {
    }

    /**
     * Any load still running is interrupted first, so the listener is attached only to the fresh
     * load started next.
     */
    @Deprecated
    public static void loadRackView(UserModelLoaderListener2D uml) {
	J2DUserModelLoader j2DUserModelLoader = (J2DUserModelLoader) getOptionalRackView().get().getUserModelLoader();
	if (j2DUserModelLoader.isLoading()) {
	    j2DUserModelLoader.interrupt();
	}
	
	j2DUserModelLoader.addUserModelLoaderListener(uml);
	j2DUserModelLoader.loadUserModel(true, null);
    }
	
    @Deprecated
    public static void fitToRackObjects(boolean addToSelection, NetObject... netObjects) {
	getOptionalRackView().ifPresent(j2DRackView -> {
	    Collection<J2DNode> j2DNodesCollection = collectRackNodes(j2DRackView, netObjects);
	    if (j2DNodesCollection.size() > 0) {
		Boolean isAddSelection = FitToProperties.getInstance().isAddSelection();
		FitToProperties.getInstance().addToSelection(addToSelection);
		j2DRackView.fitTo(j2DNodesCollection.stream());
		FitToProperties.getInstance().addToSelection(isAddSelection);
	    }
	});

    }

    @Deprecated
    public static void clearSelectedNodes() {
	getOptionalRackView()
		.ifPresent(j2DRackView -> j2DRackView.getSceneSelectionModel().clearSelectedObjects());
    }

    @Deprecated
    public static void clearHighlightNodes() {
	getOptionalRackView()
		.ifPresent(j2DRackView -> j2DRackView.getSceneSelectionModel().clearHighlightedObjects());
    }

    @Deprecated
    public static Collection<J2DNode> collectRackNodes(J2DRackView j2DRackView, NetObject... netObjects) {
	Predicate<SceneGraphNode> predicateIfcaNode = sceneGraphNode -> J2DIfca.class.isInstance(sceneGraphNode)
		&& Arrays.stream(netObjects).anyMatch(
			netObject -> Objects.equals(netObject, SceneObjectWizard.getNetObject(sceneGraphNode)));

	return NodeCollectorUtil
		.collectFromRoot((SceneGraphNode) j2DRackView.getSceneRoot(), NetObject.class::isInstance, true)
		.stream().filter(predicateIfcaNode).map(J2DNode.class::cast).collect(Collectors.toList());
    }

    @Deprecated
    public static void revalidateRepaint() {
	getOptionalRackView().ifPresent(JSceneViewPanel::revalidateRepaint);
    }

    @Deprecated
    public static boolean isOpenRackInstance(Instance instance) {
	if (isRackType(instance)) {
	    return getOptionalRackGroup()
		    .filter(rackGroup -> NodeCollectorUtil.collectIfcaNodes(rackGroup, instance).size() > 0)
		    .isPresent();
	}
	return false;
    }
	
    @Deprecated
    public static Optional<J2DGroup> getOptionalRackGroup() {
	// Empty when no rack view is open; otherwise the rack group of that view's scene model.
	return getOptionalRackView().map(J2DRackView::getSceneModel).map(J2DRackViewModel::getRackGroup);
    }

    @Deprecated
    public static Optional<J2DGroup> getOptionalPpvGroup() {
	// Same lookup as getOptionalRackGroup, but returns the scene model's patch group instead.
	return getOptionalRackView().map(J2DRackView::getSceneModel).map(J2DRackViewModel::getPatchGroup);
    }

    @Deprecated
    public static Optional<J2DRackView> getOptionalRackView() {
	// With several rack views registered, only the first in the observer's stream is used.
	return SceneViewObserver.getInstance().stream(J2DRackView.class).findFirst();
    }

    @Deprecated
    public static Optional<J2DInstance> getOptionalJ2DInstance(Instance instance) {
	J2DRackView operatorRackView = getOptionalRackView().orElse(null);
	if (Objects.nonNull(operatorRackView)) {
	    Predicate<SceneGraphNode> predicate = sceneGraphNode -> Objects
		    .equals(SceneObjectWizard.getInstance(sceneGraphNode), instance);
	    return SceneGraphNodeCollector.collect(predicate, (SceneGraphNode) operatorRackView.getSceneRoot())
		    .stream().findFirst().map(J2DInstance.class::cast);
	}
	return Optional.empty();
    }

    @Deprecated
    public static void addChildInstanceToParentNetObject(NetObject parentNetObject, Instance installation,
	    boolean visible) {
	if (parentNetObject instanceof Instance) {
	    ((Instance) parentNetObject)
		    .addChildInstance(new InstanceChildInstance((Instance) parentNetObject, installation, visible));
	} else if (parentNetObject instanceof SlotInstance) {
	    ((SlotInstance) parentNetObject).setSlotObject(installation);
	}
    }

    @Deprecated
    public static void removeChildInstanceFromParentNetObject(NetObject parentNetObject, Instance installation) {
	if (parentNetObject instanceof Instance) {
	    removeChildInstance((Instance) parentNetObject, installation);
	} else if (parentNetObject instanceof SlotInstance) {
	    removeFromSlotInstance((SlotInstance) parentNetObject, installation);
	}
    }

    @Deprecated
    public static void removeChildInstance(Instance parent, Instance installation) {
	Predicate<InstanceChildInstance> predicate = t -> t.isInstalltion()
		&& t.getInstallation().equals(installation);
	parent.getChildren(predicate)
		.forEach(child -> parent.removeChildInstance(child));
    }

    @Deprecated
    public static void removeFromSlotInstance(SlotInstance slotInstance, Instance slotObject) {
	if (slotInstance.getSlotObject() == slotObject) {
	    slotInstance.setSlotObject(null);
	}
    }

    @Deprecated
    public static boolean isRackType(Instance instance) {
	return StructureConstants.testInstance(instance, "GESTELL", "SCHRANK");
    }

    @Deprecated
    public static boolean isInstallation(Instance instance) {
	// An installation is mounted equipment: not a cable, not added through a tkn, and having a
	// mounting point. IfcaPredicate.IS_RACK_INSTANCE counts a rack only in the opposite case.
	return !isCableInstance(instance) && !instance.isTknAdded() && Objects.nonNull(instance.getMountingPoint());
    }

    @Deprecated
    public static boolean isCableInstance(Instance instance) {
	return StructureConstants.testInstance(instance, "KABEL", "KKABEL");
    }
    
    @Deprecated
    public static void thinFactories() {
	J2DRackView rackView = getOptionalRackView().get();
	IfcaDatabase database = rackView.getDatabase();

	InstanceFactory instanceFactory = InstanceFactory.getFactory(database, InstanceFactory.class);
	ConnectFactory connectFactory = ConnectFactory.getFactory(database, ConnectFactory.class);
	RuleTextSymbolGroupFactory.getFactory(database, RuleTextSymbolGroupFactory.class).removeAllRuleTextSymbolGroups(rackView);
	    
	Collection<Instance> loadedRacks = rackView.getInstances();
	Collection<SceneObject> sceneObjects = SceneObjectCollector
		.collectFromRoot(rackView.getSceneModel().getSceneRoot(), netObject -> true, true);

	// Each net object is removed only by the first branch whose type it matches, so the order of
	// the instanceof checks decides which factory removal runs.
	sceneObjects.stream().map(SceneObjectWizard::getNetObject).forEach(netObject -> {
	    if (netObject instanceof Instance) {
		instanceFactory.removeInstance(netObject.getId());
	    } else if (netObject instanceof PortInstance) {
		instanceFactory.removePortInstance(netObject.getId());
	    } else if (netObject instanceof SlotInstance) {
		instanceFactory.removeSlotInstance(netObject.getId());
	    } else if (netObject instanceof Ppv) {
		connectFactory.removePpv(netObject.getId());
	    } else if (netObject instanceof Pin) {
	    }
	});

	if (loadedRacks.size() > 0) {
	    replaceRackUserData(loadedRacks);
	}
    }

    @Deprecated
    private static void replaceRackUserData(Collection<Instance> loadedRacks) {
	J2DRackView rackView = getOptionalRackView().get();
	IfcaDatabase database = rackView.getDatabase();
	InstanceMethods instanceMethods = InstanceMethods.getInstance(database);

	try {

	    for (Instance loadedRack : loadedRacks) {
		Instance replacementRack = instanceMethods.getInstanceById(loadedRack.getId());
		J2DNode rackNode = rackView.getRackNode(loadedRack);
		rackNode.setUserData(replacementRack);
	    }

	} catch (SQLException ex) {
	    Logger.getLogger(DeprecatedRackViewUtil.class.getName()).log(Level.SEVERE, null, ex); 
	}
    }

    @Deprecated
    public static void replaceRacks(Collection<Instance> presentRacks) {
	if (presentRacks.size() > 0) {

	    J2DRackView rackView = getOptionalRackView()
		    .get();
	    
	    Collection<Instance> loadedRacks = rackView.getInstances();
	    // Narrows the collection returned by the view to the racks both loaded and present.
	    loadedRacks.retainAll(presentRacks);

	    if (loadedRacks.size() > 0) {
		replaceRackUserData(loadedRacks);
		loadRackView(new RackUserModelLoaderListener2D(rackView));
	    }
	}
    }

}
