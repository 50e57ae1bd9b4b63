/*
 * Unwraps scene objects into the model objects they carry, walks scene hierarchies and groups
 * objects by scene model. Every typed getter funnels through getInstanceObject, which reads the
 * instance from an InstanceSupplier and returns it only if it has the requested class, otherwise
 * null. Parent, child and root navigation branch on whether an object is an ODA symbol or a
 * scene-graph hierarchy, testing the ODA type first. The class holds no state and its constructor
 * is private, so callers use only its static methods.
 */
package de.daldavik.infocable.geom.util;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.graph.SceneGraphHierarchy;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.graph.SceneObjectProxyFunction;
import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.selection.PredicateRackObject;
import de.daldavik.infocable.geom.j2d.model.rack.J2DRackTransformGroup;
import de.daldavik.infocable.geom.oda.model.object.core.front.OdaFrontSymbol;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.DrawingReference;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.HtrTr;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class SceneObjectWizard implements IfcaPredicate {

    private SceneObjectWizard() {

    }

    /**
     * Objects without a scene model are dropped first, because Collectors.groupingBy throws on a
     * null key. Each group is a new ArrayList in encounter order.
     */
    public static Map<SceneModel<?>, List<SceneObject>> mapByModel(final Collection<SceneObject> sceneObjects) {
        return sceneObjects.stream()
                .filter(sceneGraphNode -> Objects.nonNull(sceneGraphNode.getSceneModel()))
                .collect(Collectors.groupingBy(SceneObject::getSceneModel, Collectors.toCollection(ArrayList::new)));
    }

    /**
     * Keeps only models that are IfcaDatabaseCompound instances, each listed once in first-seen
     * order.
     */
    public static Collection<SceneModel<?>> getAllIfcaSceneModels(final Collection<SceneObject> sceneObjects) {
        return sceneObjects.stream()
                .map(SceneObject::getSceneModel)
                .filter(model -> Objects.nonNull(model) && model instanceof IfcaDatabaseCompound)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * PREDICATE_RACK_TYPE is inherited through IfcaPredicate. Each passing object goes through a
     * SceneObjectProxyFunction built with PredicateRackObject.IS_RACK_OBJECT. Objects it maps to
     * null are dropped, and objects mapping to the same result appear once.
     */
    public static Collection<SceneObject> getAllRackObjects(final Collection<SceneObject> sceneObjects) {
        final SceneObjectProxyFunction function = new SceneObjectProxyFunction(PredicateRackObject.IS_RACK_OBJECT);
        return sceneObjects.stream()
                .filter(PREDICATE_RACK_TYPE)
                .map(function)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Only scene-graph nodes have a path to search; the first J2DRackTransformGroup in the array
     * from getPathToUserModelRoot is taken. Any other object type gives an empty Optional.
     */
    public static Optional<J2DRackTransformGroup> getJ2DRackTransformGroup(SceneObject rackObject) {
        if (rackObject instanceof SceneGraphNode) return Arrays.stream(((SceneGraphNode) rackObject).getPathToUserModelRoot())
                .filter(J2DRackTransformGroup.class::isInstance)
                .findFirst()
                .map(J2DRackTransformGroup.class::cast);

        return Optional.empty();
    }

    /**
     * Matches by equals against the node's net object. With a null netObject, the predicate
     * accepts every node that carries no NetObject.
     */
    public static Predicate<SceneGraphNode> predicateNetObject(final NetObject netObject) {
        return sceneGraphNode -> Objects.equals(netObject, getNetObject(sceneGraphNode));
    }

    /**
     * A scene object without a NetObject never matches, and the given predicate is never called
     * with null.
     */
    public static Predicate<SceneObject> predicateSceneObject(final Predicate<NetObject> predicateNetObject) {
        return sceneGraphNode -> Optional.ofNullable(getNetObject(sceneGraphNode))
                .filter(predicateNetObject)
                .isPresent();
    }

    /**
     * ODA symbols answer with their ODA scene root, and scene-graph hierarchies with their user
     * model root. Any other object, including null, gives null.
     */
    public static SceneObject getSceneObjectRoot(SceneObject sceneObject) throws Exception {
        if (sceneObject instanceof OdaSceneSymbol)
            return ((OdaSceneSymbol) sceneObject).getOdaSceneRoot();

        else if (sceneObject instanceof SceneGraphHierarchy)
            return ((SceneGraphHierarchy) sceneObject).getUserModelRoot();

        return null;
    }

    /**
     * OdaFrontSymbol is tested before SceneGraphHierarchy. Null input and any other type give
     * null.
     */
    public static SceneObject getSceneObjectParent(SceneObject sceneObject) {
        if (Objects.nonNull(sceneObject)) {
            if (sceneObject instanceof OdaFrontSymbol)
                return ((OdaFrontSymbol) sceneObject).getParent();

            else if (sceneObject instanceof SceneGraphHierarchy)
                return ((SceneGraphHierarchy) sceneObject).getSceneGraphParent();

        }
        return null;
    }

    /**
     * The returned Iterable reads the child count or child array each time iterator() is called,
     * so later loops see children added or removed since. Null or unsupported objects give an
     * Iterable with no elements.
     */
    public static Iterable<SceneObject> getSceneObjectChildren(SceneObject sceneObject) {
        if (Objects.nonNull(sceneObject)) {
            if (sceneObject instanceof OdaFrontSymbol)
                return () -> IntStream.range(0, ((OdaFrontSymbol) sceneObject).getChildCount())
                        .<SceneObject>mapToObj(i -> ((OdaFrontSymbol) sceneObject).getChildAt(i))
                        .iterator();

            else if (sceneObject instanceof SceneGraphHierarchy)
                return () -> Arrays.stream(((SceneGraphHierarchy) sceneObject).getSceneGraphChildren())
                        .map(SceneObject.class::cast)
                        .iterator();
        }
        return () -> Collections.emptyIterator();
    }

    /**
     * Like every typed getter below, this returns null when the object carries nothing or carries
     * an object of another class.
     */
    public static NetObject getNetObject(final SceneObject sceneObject) {
        return getInstanceObject(sceneObject, NetObject.class);
    }

    public static TextNetObject getTextNetObject(final SceneObject sceneObject) {
        return getInstanceObject(sceneObject, TextNetObject.class);
    }

    public static TextDbObject getTextDbObject(final SceneObject sceneObject) {
        return getInstanceObject(sceneObject, TextDbObject.class);
    }

    public static DrawingReference getDrawingReference(final SceneObject sceneObject) {
        return getInstanceObject(sceneObject, DrawingReference.class);
    }

    public static Tkn getTkn(final SceneObject sceneObject) {
        return getInstanceObject(sceneObject, Tkn.class);
    }

    public static Instance getInstance(final SceneObject sceneObject) {
        return getInstanceObject(sceneObject, Instance.class);
    }

    public static Opening getOpening(final SceneObject sceneObject) {
        return getInstanceObject(sceneObject, Opening.class);
    }

    public static PathWay getPathWay(final SceneObject sceneObject) {
        return getInstanceObject(sceneObject, PathWay.class);
    }

    public static DoWi getDoWi(final SceneObject sceneObject) {
        return getInstanceObject(sceneObject, DoWi.class);
    }

    public static PortInstance getPortInstance(final SceneObject sceneObject) {
        return getInstanceObject(sceneObject, PortInstance.class);
    }

    public static Pin getPin(final SceneObject sceneObject) {
        return getInstanceObject(sceneObject, Pin.class);
    }

    public static SlotInstance getSlotInstance(final SceneObject sceneObject) {
        return getInstanceObject(sceneObject, SlotInstance.class);
    }

    public static Ppv getPpv(final SceneObject sceneObject) {
        return getInstanceObject(sceneObject, Ppv.class);
    }

    public static Zone getZone(final SceneObject sceneObject) {
        return getInstanceObject(sceneObject, Zone.class);
    }

    public static HtrTr getHtrTr(final SceneObject sceneObject) {
        return getInstanceObject(sceneObject, HtrTr.class);
    }

    /**
     * Objects whose instance is missing or of another class are left out, so the result may be
     * shorter than the input. For example, three objects of which one is not an InstanceSupplier
     * and one carries a different class give a one-element list.
     */
    public static <T> Collection<T> getInstanceObjects(final Collection<SceneObject> sceneObjects, final Class<T> classT) {
        return sceneObjects.stream()
                .map(sceneObject -> getInstanceObject(sceneObject, classT))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Returns null for a null object, a non-InstanceSupplier, a null instance, or an instance not
     * assignable to classT. isInstance also accepts subclasses, so asking for a supertype returns
     * the subclass instance.
     */
    public static <T> T getInstanceObject(final SceneObject sceneObject, final Class<T> classT) {
        return Optional.ofNullable(getInstanceSupplierObject(sceneObject))
                .filter(instanceObject -> Objects.nonNull(instanceObject) && classT.isInstance(instanceObject))
                .map(classT::cast)
                .orElse(null);
    }

    /**
     * Returns the raw, untyped instance of an InstanceSupplier, or null for null input or any
     * other object.
     */
    public static Object getInstanceSupplierObject(final SceneObject sceneObject) {
        return Optional.ofNullable(sceneObject)
                .filter(object -> object instanceof InstanceSupplier)
                .map(object -> ((InstanceSupplier) object).getInstance())
                .orElse(null);
    }
}
