package de.daldavik.infocable.geom.app.db;

import de.daldavik.cafm.geom.app.util.SceneGraphNodeCollector;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.reference.DXFReferenceFactory;
import de.daldavik.infocable.geom.app.model.symbol.DXFReferenceNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Cache to store and reuse instances of {@code SceneGraphNode}-derived user models.
 * Creation and storing of model data is thread-safe, calls must wait till returned.
 * 
 */
public class SceneUserModelDataFactory extends SceneMediatorFactory {
    
    /**
     * Scene roots grouped by scene type. The lists are created on demand and only accessed under
     * this map's lock.
     */
    private final Map<SceneType, Collection<SceneObject>> userModelDataMap = new HashMap<>(2);
    
    public SceneUserModelDataFactory(final IfcaDatabase database) {
        super(database);
        // The observer is a process-wide singleton and this factory is never deregistered, so the
        // listener holds this factory for the whole run.
        UserModelDataObserver.getInstance().addUserModelRootListener(this::removeIdleUserModelData);
    }

    /** Removes the cached user model data of the specified net scene root once no view panel shows it any more. */
    private void removeIdleUserModelData(final SceneObject userModelRoot, final long numOpenViewPanels) {
        synchronized(userModelDataMap) { // sync
            // Only net roots are evicted, and only when the last view panel showing them has
            // closed.
            if(numOpenViewPanels == 0 && userModelRoot.getSceneType() == SceneType.Net) {
                final Collection<SceneObject> sceneObjects = userModelDataMap.get(userModelRoot.getSceneType());
                if(Objects.nonNull(sceneObjects)
                        && userModelRoot instanceof SceneGraphNode) {
                    // Removes by identity, so an equal but distinct root in the list stays.
                    sceneObjects.removeAll(sceneObjects.stream()
                        .filter(sceneGraphNode -> sceneGraphNode == userModelRoot)
                        .collect(Collectors.toList()));
                    // The mediator, loader and DXF references for the root are dropped in the same
                    // step, so nothing stays cached for a root that is gone.
                    removeSceneMediator(userModelRoot);
                    removeUserModelLoader(userModelRoot);
                    removeDXFReferenceNode(userModelRoot);
                }
            }
        } // end sync
    }

    private void removeDXFReferenceNode(final SceneObject userModelRoot) {
        if(Objects.nonNull(userModelRoot)
                && userModelRoot instanceof SceneGraphNode) {
            SceneGraphNodeCollector.collect(DXFReferenceNode.class::isInstance, (SceneGraphNode)userModelRoot)
                    .forEach(graphNode -> {
                // Each DXF reference node found under the root is unregistered from the database's
                // reference factory.
                final DXFReferenceFactory referenceFactory = DXFReferenceFactory.getFactory(getDatabase(), DXFReferenceFactory.class);
                referenceFactory.removeDXFReferenceNode((DXFReferenceNode)graphNode);
            });
        }
    }
    
    @Override
    protected void clear() {
        // Mediators and loaders are cleared before the roots are disposed.
        super.clear();
        synchronized(userModelDataMap) { // sync
            try {
                userModelDataMap.values().forEach(sceneGraphNodes -> {
                    // Iterates a copy, because dispose may change the collection.
                    final SceneObject[] sceneObjects = sceneGraphNodes.toArray(new SceneObject[sceneGraphNodes.size()]);
                    for(final SceneObject sceneObject : sceneObjects) {
                        sceneObject.dispose();
                    }
                });
            } catch(final Throwable ex) {
                Logger.getLogger(SceneMediatorFactory.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            } finally {
                userModelDataMap.clear();
            }
         } // end sync
    }

    /** @param userModelRoot Scene root to register if none of its class and user data is registered yet. */
    public void addUserModelRoot(SceneType sceneEntityType, final SceneObject userModelRoot) {
        // A null type is stored under SceneType.Default, the same type the lookup uses.
        if(Objects.isNull(sceneEntityType)) {
            sceneEntityType = SceneType.Default;
        }
        final Class<? extends SceneObject> rootClass = userModelRoot.getClass();
        // A root counts as already present when a root of the same class with equal user data
        // exists. The check and the add run under the map lock.
        synchronized(userModelDataMap) { // sync
            final SceneObject existingObject = getUserModelRootNodes(rootClass, sceneEntityType, userModelRoot.getUserData());
            if(Objects.isNull(existingObject)) {
                getUserModelTypeSceneObjects(sceneEntityType).add(userModelRoot);
            }
        } // end sync
    }

    /** @return User model root data of the specified type. */
    public <T extends SceneObject> T getUserModelRoot(final Class<T> nodeClass, final SceneType sceneEntityType, final Object rootUserData) {
        // Null type maps to Default here, matching addUserModelRoot.
        return getUserModelRootNodes(nodeClass, Optional.ofNullable(sceneEntityType)
                .orElse(SceneType.Default), rootUserData);
        
    }

    /** @return User model root data of the specified type. */
    public <T extends SceneObject> T getUserModelRootNodes(final Class<T> nodeClass, final SceneType sceneEntityType, final Object rootUserData) {
        final Predicate<SceneObject> predicate = sceneGraphNode -> Objects.equals(sceneGraphNode.getUserData(), rootUserData)
                && nodeClass.isInstance(sceneGraphNode);
        // The returned list is the live cached one and is streamed under the map lock. Returns
        // null when nothing matches.
        synchronized(userModelDataMap) { // sync
            return getUserModelTypeSceneObjects(sceneEntityType).stream()
                    .filter(predicate)
                    .findFirst().map(nodeClass::cast).orElse(null);
        } // end sync
    }

    /** @return User model data of the specified scene type. */
    public Collection<SceneObject> getUserModelTypeSceneObjects(final SceneType sceneEntityType) {
        synchronized(userModelDataMap) { // sync
            Collection<SceneObject> sceneObjects = userModelDataMap.get(sceneEntityType);
            if(Objects.isNull(sceneObjects)) {
                sceneObjects = new ArrayList<>(2);
                userModelDataMap.put(sceneEntityType, sceneObjects);
            }
            return sceneObjects;
         } // end sync
    }

    /** @return User model data of the specified class. */
    public <T extends SceneObject> Collection<T> getUserModelClassSceneObjects(final Class<T> classT) {
        synchronized(userModelDataMap) { // sync
            // Returns a new list taken under the lock, so callers may change it freely.
            return userModelDataMap.values().stream()
                .flatMap(Collection::stream)
                .filter(classT::isInstance) 
                .map(classT::cast)
                .collect(Collectors.toList());
         } // end sync
    }

}
