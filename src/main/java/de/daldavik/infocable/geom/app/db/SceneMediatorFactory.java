package de.daldavik.infocable.geom.app.db;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoader;
import de.daldavik.cafm.geom.scene.model.mediator.SceneMediator;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.j2d.db.net.J2DStructureMediator;
import de.daldavik.infocable.geom.j2d.model.net.loader.J2DNetUserModelLoader;
import de.daldavik.infocable.model.factory.IfcaFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Factory to create and cache instances of {@code SceneMediator}s
 * and of {@code UserModelLoader}s, respectively.
 * Creation is thread-safe, calls must wait till returned.
 * 
 */
class SceneMediatorFactory extends IfcaFactory {
    
    /**
     * Keyed by scene root identity as SceneObject defines equals. Entries stay until removed
     * explicitly or cleared.
     */
    private final Map<SceneObject, SceneMediator> mediatorMap = new HashMap<>(2);
    private final Map<J2DNode, UserModelLoader<J2DNode>> userModelLoaderMap2D = new HashMap<>(2);

    SceneMediatorFactory(final IfcaDatabase database) {
        super(database);
    }

    @Override
    protected void clear() {
        // The null filter covers clear() being called from the superclass constructor before these
        // fields are assigned.
        Stream.of(mediatorMap, userModelLoaderMap2D)
                .filter(Objects::nonNull)
                .forEach(Map::clear);
    }
    
    public SceneMediator getSceneGraphMediator(final SceneGraphNode userModelRoot) {
        // The lookup and the creation happen under one lock, so each root gets at most one
        // mediator.
        synchronized(mediatorMap) { // sync
            SceneMediator sceneGraphMediator = mediatorMap.get(userModelRoot);
            if(Objects.isNull(sceneGraphMediator)) {
                // A null result is cached too, so a root that is not a net J2DGroup yields null on
                // every later call.
                sceneGraphMediator = createDefaultMediator(userModelRoot, getDatabase());
                mediatorMap.put(userModelRoot, sceneGraphMediator);
            }
            return sceneGraphMediator;
         } // end sync
    }
    
    /** Creates a default mediator for update/persistence of ifca instances in a scene graph. */
	protected SceneMediator createDefaultMediator(final SceneGraphNode userModelRoot, final Database database) {
        // Only 2D net groups get a mediator. All other roots get null.
        if(userModelRoot.getSceneType() == SceneType.Net
                && userModelRoot instanceof J2DGroup) {
            return new J2DStructureMediator((J2DGroup)userModelRoot, database);
        }
        return null;
    }

    /** Removes the mediator for the specified scene root. */
    protected void removeSceneMediator(final SceneObject userModelData) {
        synchronized(mediatorMap) { // sync
            mediatorMap.remove(userModelData);
        } // end sync
    }
    
    /** Removes the cached user model loader for the specified scene root. */
    protected void removeUserModelLoader(final SceneObject sceneObject) {
        // Only 2D roots have cached loaders, so other types are ignored.
        if(sceneObject instanceof J2DNode) {
            removeUserModelLoader2D((J2DNode)sceneObject);
        }
    }

    /** Removes the cached 2D user model loader for the specified scene root. */
    private void removeUserModelLoader2D(final J2DNode j2DUserModelRoot) {
        synchronized(userModelLoaderMap2D) { // sync
            userModelLoaderMap2D.remove(j2DUserModelRoot);
        } // end sync
    }
    
    public UserModelLoader<J2DNode> getDefaultUserModelLoader2D(final J2DNode j2DUserModelRoot) {
        synchronized(userModelLoaderMap2D) { // sync
            // Created once per root under the lock and reused until removed.
            UserModelLoader<J2DNode> userModelLoader2D = userModelLoaderMap2D.get(j2DUserModelRoot);
            if(Objects.isNull(userModelLoader2D)) {
                userModelLoader2D = new J2DNetUserModelLoader(j2DUserModelRoot, getDatabase());
                userModelLoaderMap2D.put(j2DUserModelRoot, userModelLoader2D);
            }
            return userModelLoader2D;
         } // end sync
    }

}
