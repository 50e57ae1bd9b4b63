/*
 * Walks a scene from a start object and sorts every object it reaches into buckets, one bucket per
 * IfcaSceneObject kind requested at construction. Scene graph nodes are walked breadth-first
 * through their children. Any other start object is handled as an ODA root, an ODA category or a
 * single symbol. Each call to collect clears the buckets first, so the getters only report the
 * most recent walk.
 */
package de.daldavik.infocable.geom.util;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class IfcaSceneObjectCollector {

    /**
     * These kinds are used when the constructor gets null or no arguments: every constant except
     * TKN and ATTACHMENT. Those two buckets therefore stay empty unless they are requested
     * explicitly.
     */
    private static final IfcaSceneObject[] DEFAULT = Arrays.stream(IfcaSceneObject.values())
            .filter(ifcaSceneObject -> ifcaSceneObject != IfcaSceneObject.TKN && ifcaSceneObject != IfcaSceneObject.ATTACHMENT)
            .toArray(IfcaSceneObject[]::new);
    private final Map<IfcaSceneObject, Collection<SceneObject>> collectorMap;

    public IfcaSceneObjectCollector(final IfcaSceneObject... ifcaSceneObjects) {
        // Null entries are dropped. Passing the same kind twice makes toMap throw
        // IllegalStateException for the duplicate key. Only the kinds present as keys here are
        // ever filled.
        collectorMap = Arrays.stream(Optional.ofNullable(ifcaSceneObjects)
                .filter(cs -> cs.length > 0)
                .orElse(DEFAULT))
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(Function.identity(), t -> new ArrayList<>(2)));
    }

    public void collect(final SceneObject startSceneObject) {
        // The buckets are cleared in place. A collection returned earlier by one of the kind
        // getters is the bucket itself, so it is emptied too.
        collectorMap.values().forEach(Collection::clear);
        if (startSceneObject instanceof SceneGraphNode) {
            collectSceneGraphNodes((SceneGraphNode) startSceneObject);
        }
        else {
            collectOdaSceneSymbols(startSceneObject);
        }
    }

    // Breadth-first walk: children are appended while the list is being iterated
    private void collectSceneGraphNodes(final SceneGraphNode startSceneGraphNode) {
        final List<SceneGraphNode> sceneGraphNodes = new ArrayList<>(2);
        sceneGraphNodes.add(startSceneGraphNode);
        // The list size is read again on each pass, so children appended at the end are visited
        // after the rest of the current level. Example: start A with children B and C; the list
        // grows to [A, B, C], and B's children are appended after C. Null entries are skipped.
        for (int i = 0; i < sceneGraphNodes.size(); i++) {
            Optional.ofNullable(sceneGraphNodes.get(i))
                    .ifPresent(sceneGraphNode -> {
                        addSceneObject(sceneGraphNode);
                        sceneGraphNodes.addAll(Arrays.asList(sceneGraphNode.getSceneGraphChildren()));
                    });
        }
    }

    private void collectOdaSceneSymbols(final SceneObject startSceneObject) {
        if (startSceneObject instanceof OdaSceneRoot) {
            collectOdaSceneRootObjects(((OdaSceneRoot) startSceneObject));
        }
        else if (startSceneObject instanceof OdaSceneCategory) {
            collectOdaSceneCategoryObjects((OdaSceneCategory) startSceneObject);
        }
        else {
            addSceneObject(startSceneObject);
        }
    }

    private void collectOdaSceneRootObjects(final OdaSceneRoot odaSceneRoot) {
        // A root is flattened through each of its categories, and each category contributes its
        // symbols.
        odaSceneRoot.forEach(this::collectOdaSceneCategoryObjects);
    }

    private void collectOdaSceneCategoryObjects(final OdaSceneCategory odaSceneCategory) {
        odaSceneCategory.getOdaSceneSymbols().forEach(this::addSceneObject);
    }

    private void addSceneObject(final SceneObject sceneObject) {
        // An object is added to every bucket whose kind accepts it. One object can therefore land
        // in several buckets, and getAll then lists it once per bucket.
        collectorMap.keySet().stream()
                .filter(ifcaSceneObject -> ifcaSceneObject.test(sceneObject))
                .map(collectorMap::get)
                .forEach(sceneObjectList -> sceneObjectList.add(sceneObject));
    }

    public Collection<SceneObject> getInstanceSceneObjects() {
        return getSceneObjects(IfcaSceneObject.INSTANCE);
    }

    public Collection<SceneObject> getSlotSceneObjects() {
        return getSceneObjects(IfcaSceneObject.SLOT_INSTANCE);
    }

    public Collection<SceneObject> getOpeningSceneObjects() {
        return getSceneObjects(IfcaSceneObject.OPENING);
    }

    public Collection<SceneObject> getPortSceneObjects() {
        return getSceneObjects(IfcaSceneObject.PORT_INSTANCE);
    }

    public Collection<SceneObject> getPinSceneObjects() {
        return getSceneObjects(IfcaSceneObject.PIN);
    }

    public Collection<SceneObject> getZoneSceneObjects() {
        return getSceneObjects(IfcaSceneObject.ZONE);
    }

    public Collection<SceneObject> getPpvSceneObjects() {
        return getSceneObjects(IfcaSceneObject.PPV);
    }

    public Collection<SceneObject> getTknSceneObjects() {
        return getSceneObjects(IfcaSceneObject.TKN);
    }

    public Collection<SceneObject> getDocumentSceneObjects() {
        return getSceneObjects(IfcaSceneObject.ATTACHMENT);
    }

    /**
     * Builds a new list from all buckets. The order across kinds follows the key order of the
     * HashMap that toMap creates, which is not fixed.
     */
    public Collection<SceneObject> getAll() {
        return collectorMap.values().stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    private Collection<SceneObject> getSceneObjects(final IfcaSceneObject ifcaSceneObject) {
        // A kind that was not requested at construction has no bucket, so an empty immutable list
        // is returned instead of null.
        return Optional.ofNullable(collectorMap.get(ifcaSceneObject))
                .orElse(Collections.emptyList());
    }
}
