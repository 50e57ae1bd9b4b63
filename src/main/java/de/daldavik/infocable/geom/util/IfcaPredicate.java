/*
 * Shared, stateless predicates and tkn-stream functions for classifying net objects, scene objects
 * and IfcaData entries. Most of them unwrap a scene object through SceneObjectWizard and test the
 * wrapped instance, path way, slot or tkn, so a scene object with no such content simply fails the
 * test. Later constants are built from earlier ones, such as IS_CABLE_ROOT or the IfcaData
 * variants, which apply the net-object test to getData(). Because they are static final fields of
 * an interface, each is initialized in declaration order, before any constant that builds on it.
 */
package de.daldavik.infocable.geom.util;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.infocable.app.data.IfcaData;
import de.daldavik.infocable.geom.app.NetObjectPredicate;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySection;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

public interface IfcaPredicate extends StructureConstants {

    /**
     * A net instance is any Instance that has a tkn assigned.
     */
    public static final Predicate<NetObject> IS_NET_INSTANCE = netObject -> netObject instanceof Instance
	    && Objects.nonNull(((Instance) netObject).getTkn());

    /**
     * Rack-type instances ("GESTELL" or "SCHRANK") count only when added through a tkn or having
     * no mounting point. This separates standing racks from racks mounted as installations.
     */
    public static final Predicate<NetObject> IS_RACK_INSTANCE = netObject -> {
	if (StructureConstants.testNetObject(netObject, "GESTELL", "SCHRANK")) {
	    return ((Instance) netObject).isTknAdded() || Objects.isNull(((Instance) netObject).getMountingPoint());
	}
	return false;
    };

    public static final Predicate<NetObject> IS_SCHACHT_INSTANCE = netObject -> StructureConstants.testNetObject(netObject, "SCHACHT");

    /**
     * A node with no instance gives null, which Optional turns into false.
     */
    public static final Predicate<SceneGraphNode> IS_RACK_NODE = sceneGraphNode -> Optional
	    .ofNullable(SceneObjectWizard.getInstance(sceneGraphNode))
	    .filter(IS_RACK_INSTANCE)
	    .isPresent();

    public static final Predicate<SceneObject> IS_INSTANCE_OBJECT = sceneObject -> Objects
	    .nonNull(SceneObjectWizard.getInstance(sceneObject));

    /**
     * Non-virtual path ways only; the "VTRASSE" structure type marks the virtual ones matched by
     * the next predicate.
     */
    public static final Predicate<SceneObject> IS_PATH_WAY_NODE = sceneObject -> {
	PathWay pathWay = SceneObjectWizard.getPathWay(sceneObject);
	return Objects.nonNull(pathWay) && !StructureConstants.testInstance(pathWay, "VTRASSE");
    };
    
    public static final Predicate<SceneObject> IS_VIRTUAL_PATH_WAY_NODE = sceneObject -> {
	PathWay pathWay = SceneObjectWizard.getPathWay(sceneObject);
	return Objects.nonNull(pathWay) && StructureConstants.testInstance(pathWay, "VTRASSE");
    };
    
    public static final Predicate<SceneObject> IS_NET_OBJECT = sceneObject -> sceneObject.getSceneType() == SceneType.Net;

    public static final Predicate<SceneObject> IS_INVENTAR = sceneObject -> Optional
	    .ofNullable(SceneObjectWizard.getInstance(sceneObject))
	    .filter(instance -> StructureConstants.testInstance(instance, "INVENTAR"))
	    .isPresent();

    /**
     * True when the object's instance is not a path way and its tkn equals the non-null tkn of any
     * given tkn object. An instance without a tkn never matches.
     */
    public static final BiPredicate<Collection<SceneObject>, SceneObject> CONTAINS_INSTANCE_OBJECT = (tknObjects,
	    instanceObject) -> Optional.ofNullable(SceneObjectWizard.getInstance(instanceObject))
		    .filter(instance -> !PathWay.class.isInstance(instance)
			    && tknObjects.stream().map(tknObject -> SceneObjectWizard.getTkn(tknObject))
				    .anyMatch(tkn -> Objects.nonNull(tkn) && Objects.equals(tkn, instance.getTkn())))
		    .isPresent();

    /**
     * Uses Objects.equals, so a null tkn matches any tkn object from which SceneObjectWizard
     * yields no tkn.
     */
    public static final BiPredicate<Collection<SceneObject>, Tkn> CONTAINS_TKN = (tknObjects, tkn) -> tknObjects
	    .stream()
	    .anyMatch(tknObject -> Objects.equals(SceneObjectWizard.getTkn(tknObject), tkn));

    /**
     * True when either endpoint tkn of any section of the object's path way is contained in
     * tknObjects; false when the object holds no path way.
     */
    public static final BiPredicate<Collection<SceneObject>, SceneObject> CONTAINS_PATH_WAY_SECTION_TKN = (
	    tknObjects, instanceObject) -> Optional.ofNullable(SceneObjectWizard.getPathWay(instanceObject))
		    .map(PathWay::getPathWaySections)
		    .filter(pathWaySections -> pathWaySections
			    .stream()
			    .flatMap(pathWaySection -> Stream.of(pathWaySection.getTkn1(), pathWaySection.getTkn2()))
			    .distinct()
			    .anyMatch(tkn -> CONTAINS_TKN.test(tknObjects, tkn)))
		    .isPresent();

    /**
     * Each section contributes both endpoint tkns, and duplicates are dropped: sections A–B and
     * B–C give A, B, C.
     */
    public static final Function<PathWay, Stream<Tkn>> PATH_WAY_SECTION_TKN_STREAM = pathWay -> pathWay
	    .getPathWaySections()
	    .stream()
	    .flatMap(pathWaySection -> Stream.of(pathWaySection.getTkn1(), pathWaySection.getTkn2()))
	    .distinct();

    public static final BiPredicate<PathWay, Tkn> IS_PATHWAY_TKN = (pathWay, tkn) -> PATH_WAY_SECTION_TKN_STREAM
	    .apply(pathWay)
	    .anyMatch(pathWayTkn -> Objects.equals(pathWayTkn, tkn));

    /**
     * Since && binds tighter than ||, this is (path way with an endpoint equal to tkn) or (an
     * Instance whose own tkn equals tkn).
     */
    public static final BiPredicate<SceneObject, Tkn> PATH_WAY_INSTANCE_TKN_OBJECT = (sceneObject, tkn) -> {
	NetObject netObject = SceneObjectWizard.getNetObject(sceneObject);
	return netObject instanceof PathWay
		&& PATH_WAY_SECTION_TKN_STREAM.apply((PathWay) netObject).anyMatch(tkn2 -> Objects.equals(tkn2, tkn))
		|| netObject instanceof Instance && Objects.equals(((Instance) netObject).getTkn(), tkn);
    };

    /**
     * Path ways yield their section endpoints; any other instance yields its single tkn, or an
     * empty stream when it has none.
     */
    public static final Function<Instance, Stream<Tkn>> INSTANCE_TKN_STREAM = instance -> {
	if (instance instanceof PathWay) {
	    return PATH_WAY_SECTION_TKN_STREAM.apply((PathWay) instance);
	}
	return Optional.ofNullable(instance.getTkn())
		.map(Stream::of)
		.orElse(Stream.empty());
    };

    static public final Predicate<SceneObject> PREDICATE_RACK_TYPE = sceneObject -> sceneObject
	    .getSceneType() == SceneType.Rack;

    /**
     * Tests whether the child's graph parent is in sceneObjects, stepping one level higher when
     * the direct parent holds a slot instance. For example, child → slot node → card node checks
     * the card node. A child that is not a SceneGraphNode, or has no parent, gives false.
     */
    static public final BiPredicate<Collection<SceneObject>, SceneObject> CONTAINS_PARENT = (sceneObjects,
	    childObject) -> {
	SceneGraphNode parentSceneGraphNode = null;
	if (childObject instanceof SceneGraphNode) {
	    parentSceneGraphNode = ((SceneGraphNode) childObject).getSceneGraphParent();
	}

	if (parentSceneGraphNode != null
		&& Objects.nonNull(SceneObjectWizard.getSlotInstance(parentSceneGraphNode))) {
	    parentSceneGraphNode = parentSceneGraphNode.getSceneGraphParent();
	}

	return Optional.ofNullable(parentSceneGraphNode).map(sceneObjects::contains).orElse(false);
    };

    static public final Predicate<NetObject> IS_PATH_WAY = netObject -> netObject instanceof PathWay;

    static public final Predicate<NetObject> IS_PATH_WAY_SECTION = netObject -> netObject instanceof PathWaySection;

    static public final Predicate<NetObject> IS_TKN = Tkn.class::isInstance;

    static public final Predicate<NetObject> IS_ZONE = Zone.class::isInstance;

    static public final NetObjectPredicate IS_PATH_WAY_OR_TKN = new NetObjectPredicate(IS_PATH_WAY.or(IS_TKN));

    static public final Predicate<IfcaData> IS_TKN_DATA = ifcaData -> IS_TKN.test(ifcaData.getData());

    static public final Predicate<IfcaData> IS_PATH_WAY_SECTION_DATA = ifcaData -> IS_PATH_WAY_SECTION
	    .test(ifcaData.getData());

    /**
     * Anything a cable can be routed from: a standing rack, an instance with a tkn, or a path way.
     */
    static public final Predicate<NetObject> IS_CABLE_ROOT = IS_RACK_INSTANCE.or(IS_NET_INSTANCE)
	    .or(IS_PATH_WAY);
    
    static public final Predicate<NetObject> IS_VIRTUAL_PATH_WAY = netObject -> StructureConstants.testNetObject(netObject, "VTRASSE");

    static public final Predicate<IfcaData> IS_ZONE_DATA = ifcaData -> IS_ZONE
	    .test(ifcaData.getData());

    static public final Predicate<NetObject> IS_SCHOTT = netObject -> StructureConstants.testNetObject(netObject, "SCHOTT");

    /**
     * An Opening qualifies only when at least one of its child installations has the "SCHOTT"
     * structure type.
     */
    static public final Predicate<NetObject> IS_SCHOTT_OPENING = netObject -> netObject instanceof Opening
	    && ((Opening)netObject).getChildren(child -> IS_SCHOTT.test(child.getInstallation())).size() > 0;
    
    static public final Predicate<IfcaData> IS_SCHOTT_OPENING_DATA = ifcaData -> IS_SCHOTT_OPENING
	    .test(ifcaData.getData());
}
