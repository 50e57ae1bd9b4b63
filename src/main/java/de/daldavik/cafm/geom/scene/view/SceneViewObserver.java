package de.daldavik.cafm.geom.scene.view;

import de.daldavik.cafm.geom.scene.entity.SceneEntity;
import de.daldavik.cafm.geom.scene.entity.SceneEntityListener;
import de.daldavik.cafm.geom.scene.entity.SceneType;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Knows the open scene views: views register when they are shown and leave when they are
 * disposed; listeners hear both.
 */
public final class SceneViewObserver {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final SceneViewObserver INSTANCE = new SceneViewObserver();

    /**
     * Copy-on-write lists let views register or leave while a listener loop or a stream runs. That
     * loop keeps the list as it was when it began. Each change copies the whole list.
     */
    private final List<SceneEntity> sceneEntities = new CopyOnWriteArrayList<>();
    private final List<SceneEntityListener> listeners = new CopyOnWriteArrayList<>();

    private SceneViewObserver() {
    }

    public static SceneViewObserver getInstance() {
        return INSTANCE;
    }

    public void addSceneEntityListener(SceneEntityListener listener) {
        // Null and repeated listeners are ignored, so a listener added twice is told once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSceneEntityListener(SceneEntityListener listener) {
        listeners.remove(listener);
    }

    /**
     * Registers an entity; registering it again has no effect.
     */
    public void instantiated(SceneEntity sceneEntity) {
        if (sceneEntity != null && !sceneEntities.contains(sceneEntity)) {
            // The entity is added before listeners hear of it, so a listener calling contains sees
            // it.
            sceneEntities.add(sceneEntity);
            listeners.forEach(l -> l.instantiated(sceneEntity));
        }
    }

    /**
     * Removes an entity; listeners hear it only if it was registered.
     */
    public void disposed(SceneEntity sceneEntity) {
        // remove gives false for null or unknown entities, so listeners never hear of those.
        if (sceneEntities.remove(sceneEntity)) {
            listeners.forEach(l -> l.disposed(sceneEntity));
        }
    }

    public boolean contains(SceneEntity sceneEntity) {
        return sceneEntities.contains(sceneEntity);
    }

    /**
     * @param sceneTypes the scene types to keep; none keeps all
     * @return the registered entities of the class and scene types, in the order they registered
     */
    public <T> Stream<T> stream(Class<T> entityClass, SceneType... sceneTypes) {
        Objects.requireNonNull(entityClass);
        // A null array passed on purpose is treated like no types, which keeps all.
        List<SceneType> types = sceneTypes == null ? List.of() : Arrays.asList(sceneTypes);
        // The stream works on a snapshot, so entities added after it starts are not in it.
        return sceneEntities.stream()
                .filter(entityClass::isInstance)
                .filter(entity -> types.isEmpty() || types.contains(entity.getSceneType()))
                .map(entityClass::cast);
    }

    /**
     * @return the registered entities of the class and scene types the predicate accepts
     */
    public <T> List<T> iterable(Class<T> entityClass, Predicate<? super T> predicate, SceneType... sceneTypes) {
        return stream(entityClass, sceneTypes).filter(predicate).collect(Collectors.toList());
    }
}
