/*
 * Tests scene objects by the NetObject that SceneObjectWizard finds for them: an object with no
 * NetObject always fails, otherwise the inner NetObject predicate decides.
 */
package de.daldavik.infocable.geom.app;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.core.NetObject;

import java.util.Optional;
import java.util.function.Predicate;

public class NetObjectPredicate implements Predicate<SceneObject> {

    /**
     * Fails every scene object, whatever it holds.
     */
    public final static Predicate<SceneObject> REJECT_ALL = sceneObject -> Boolean.FALSE;

    private final Predicate<NetObject> predicateNetObject;

    public NetObjectPredicate(final Predicate<NetObject> predicateNetObject) {
        // A null predicate becomes one that accepts every NetObject, so test never has to check
        // for null.
        this.predicateNetObject = Optional.ofNullable(predicateNetObject)
                .orElse(netObject -> true);
    }

    /** Applies this predicate to the specified scene object. */
    @Override
    public boolean test(SceneObject sceneObject) {
        return Optional.ofNullable(SceneObjectWizard.getNetObject(sceneObject))
                .filter(netObject -> predicateNetObject.test(netObject)).isPresent();
    }

    public Predicate<NetObject> getPredicateNetObject() {
        return predicateNetObject;
    }
}
