package de.daldavik.infocable.geom.app.view.popup;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.core.ui.popup.menu.PopupMenuFunction;
import de.daldavik.infocable.geom.util.IfcaPredicate;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.ui.popup.NetObjectPopupMenuFunction;

import java.awt.Component;
import java.awt.Point;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Base class for popup menu functions of the net and rack view.
 * One or more {@link NetObject NetObjects} for populating the popup menu are derived
 * from picked {@link SceneObject}s (popup data).
 * An optional {@link #setPredicateSceneObject predicate for scene objects} can be defined for a specific popup menu factory.
 */
public abstract class IfcaViewPopupMenuFunction implements PopupMenuFunction, NetObjectPopupMenuFunction {

    private Predicate<SceneObject> predicateSceneObject;


    /**
     * Creates popup menu components from picked popup data filtered with predicates.
     */
    @Override
    public List<Component> getPopupMenuComponents(Component mouseEventComponent, Point mouseEventPoint, Object[] pickedPopupData) {
        // getSelectedNetObjects never returns null here, so the empty-list fallback only guards
        // overrides; an empty array still reaches createPopupMenuComponents.
        return Optional.ofNullable(getSelectedNetObjects(pickedPopupData))
                .map(netObjects -> createPopupMenuComponents(mouseEventComponent, mouseEventPoint, netObjects, getLocality(mouseEventComponent)))
                .orElse(EMPTY_COMPONENT_LIST);

    }

    /**
     * Populate from SceneObjects to NetObjects for popup menu creation.
     * <ul>
     *     <li>Map all scene objects in argument pickedPopupData to net objects</li>
     *     <li>Sort virtual PathWays in ascending PathWay ID order</li>
     *     <li>Sort Tkn at the new end of the array for menu creation</li>
     * </ul>
     */
    protected NetObject[] getSelectedNetObjects(Object[] pickedPopupData) {
        List<NetObject> netObjects = getNetObjects(pickedPopupData);
        // allMatch is true for an empty list too, so no picks take this branch and yield an empty
        // array.
        if (netObjects.stream().allMatch(IfcaPredicate.IS_VIRTUAL_PATH_WAY)) { // Virtual PathWays in order from Left to Right!
            return netObjects.stream()
                    .sorted((n1, n2) -> Long.compare(n1.getId(), n2.getId())) // Low Id is left!
                    .toArray(NetObject[]::new);
        }
        if (netObjects.size() > 1) { // Sort Tkn at the new end of array for menu creation
            // This comparator is not consistent when both sides are Tkn (it returns 1 both ways);
            // the stable sort keeps other objects in pick order and moves Tkn behind them.
            return netObjects.stream().sorted((n1, n2) -> {
                if (n1 instanceof Tkn) {
                    return 1;
                }
                if (n2 instanceof Tkn) {
                    return -1;
                }
                return 0;
            }).toArray(NetObject[]::new);
        }
        return netObjects.toArray(new NetObject[netObjects.size()]);
    }

    /**
     * Map and filter SceneObjects to corresponding NetObjects.
     */
    private List<NetObject> getNetObjects(Object[] pickedPopupData) {
        // Substitution runs before filtering, so the predicate sees the parent PortInstance node
        // rather than the picked pin.
        return streamSceneObjects(pickedPopupData)
                .map(substituteGroupedPins()) // Substitute only rack scene objects by PortInstance parent
                .filter(getPredicateSceneObject())
                .map(SceneObjectWizard::getNetObject)
                .collect(Collectors.toList());
    }

    /**
     * Filter SceneObjects as single objects at first.
     */
    private Stream<SceneObject> streamSceneObjects(Object[] pickedPopupData) {
        return Arrays.stream(pickedPopupData)
                .filter(SceneObject.class::isInstance)
                .map(SceneObject.class::cast).distinct();
    }

    /**
     * Substitute rack view scene objects by grouped PortInstance scene objects.
     */
    private Function<SceneObject, SceneObject> substituteGroupedPins() {
        return sceneObject -> {
            // Only rack pins are replaced, and only when the graph parent carries a PortInstance;
            // otherwise the pick passes through unchanged.
            if (sceneObject.getSceneType() == SceneType.Rack && Objects.nonNull(SceneObjectWizard.getPin(sceneObject))) {
                if (Objects.nonNull(SceneObjectWizard.getPortInstance(((SceneGraphNode) sceneObject).getSceneGraphParent()))) {
                    return ((SceneGraphNode) sceneObject).getSceneGraphParent();
                }
            }
            return sceneObject;
        };
    }


    ///////////////
    // Predicate //
    ///////////////


    /**
     * Predicate for scene objects in popup menu creation.
     * The returned predicate is a concatenation of the mandatory predicate of mapped net objects,
     * and the optional predicate for composite mapping from scene objects to net objects.
     *
     * @return Concatenation of predicate for net objects and the predicate for composite mapping from scene objects to nets objects.
     */
    public Predicate<SceneObject> getPredicateSceneObject() {
        // Objects without a net object are always dropped, since the later mapping step would
        // otherwise collect nulls.
        Predicate<SceneObject> predicateNetObject = sceneObject -> Objects.nonNull(SceneObjectWizard.getNetObject(sceneObject));
        if (Objects.nonNull(predicateSceneObject)) {
            // The mandatory check runs first, so a custom predicate only sees objects that map to
            // a net object.
            return predicateNetObject.and(predicateSceneObject);
        }
        return predicateNetObject;
    }

    /**
     * Optional predicate for scene objects in popup menu creation.
     *
     * @param predicateSceneObject Scene objects which are not matching the predicate, are not listed for menu creation.
     */
    public void setPredicateSceneObject(Predicate<SceneObject> predicateSceneObject) {
        // Passing null removes the custom filter and leaves only the net object check.
        this.predicateSceneObject = predicateSceneObject;
    }


    ///////////
    // Utils //
    ///////////


    /**
     * Returns the view locality of the enclosing {@link JSceneViewPanel}, only for net scene types, otherwise null.
     */
    protected Locality getLocality(Component mouseEventComponent) {
        // Returns null when no enclosing panel is found or the panel is not a net scene, for
        // example in the rack view.
        return Optional.ofNullable(getJSceneViewPanel(mouseEventComponent))
                            .filter(jSceneGraphViewPanel -> jSceneGraphViewPanel.getSceneType() == SceneType.Net)
                            .map(LocalityUtil::getViewLocality)
                        .orElse(null);
    }

    /**
     * Returns the view scene graph panel from class hierarchy, starting with mouse event component.
     */
    protected JSceneViewPanel<?, ?> getJSceneViewPanel(Component component) {
        // Walks up the AWT parent chain; reaching the top without a panel ends in null.
        if (Objects.nonNull(component)) {
            if (component instanceof JSceneViewPanel) {
                return (JSceneViewPanel<?, ?>) component;
            }
            return getJSceneViewPanel(component.getParent());
        }
        return null;
    }

}
